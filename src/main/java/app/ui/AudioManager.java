/*
 * Plays looping menu music, one of three looping level tracks, and one-shot sound effects, all
 * taken from the AssetManager reached through the running GameApp. The music and sound switches
 * are read from the Clock store in loadSettings and written back by the toggle methods. Effect
 * paths live in a map built by initEffectPaths, and Sound objects are cached lazily in a second
 * map that getEffect fills and plays from. switchMusic picks the level track by level kind, stops
 * the old one, then hands off to updateMusic, which starts or stops the music for the given scene.
 */
package app.ui;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import app.game.assets.GameConfig;
import app.game.level.Clock;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.Gdx;
import com.cyrira.fruitwonderland.GameApp;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * Plays menu and level music and sound effects through the game's AssetManager and keeps the music
 * and sound switches in the Clock store.
 */
public final class AudioManager {

	/**
	 * False until loadSettings reads the "Music" key, which defaults to true, and flipped by
	 * toggleMusic; updateMusic starts nothing while it is false.
	 */
	private boolean musicEnabled;

	/**
	 * Checked on every getEffect call, so toggling it silences effects at once; false until
	 * loadSettings runs.
	 */
	private boolean soundEnabled;

	/**
	 * Null before loadSettings, after releaseAll, or when loading failed; the Menu branch of
	 * updateMusic reloads it on demand.
	 */
	private Music menuMusic;

	/**
	 * Index into playTrackPaths, so with initPlayTracks' order 0 is the normal track, 1 the boat
	 * track and 2 the monster track; switchMusic sets it and loadSettings resets it to 0.
	 */
	private int trackIndex;

	/**
	 * Sound cache keyed by effect, filled by loadSettings with sounds that have already finished
	 * loading and by getEffect on first use.
	 */
	private Hashtable<EffectType, Sound> loadedEffects;

	/**
	 * Built once by initEffectPaths; None, TargetCompleteBg and GameOverVoice get no entry, so
	 * getEffect returns null for them without playing anything.
	 */
	private Hashtable<EffectType, String> effectPaths; //map from EffectType->resource path

	/**
	 * Chooses whether updateMusic acts on the menu music or on the current level track.
	 */
	public enum Scene {
		Menu, Play
	}
	public enum EffectType {
		None, Select,
		MatchJewels, Explostion, Hammer, Thunder,
		TargetCompleteBg,ShowLevelMissions,
		Good, GameOverVoice, GameOverBg, WinDialogBg,
		RefreshBoard,RefreshBoardComplete,
		MagicRingFlyOut,DialogMissionOut,
		CharacterAutoMoveAppear,FruitBabySmile,OutOfMoveBuyMore,MagicBugFly,

		GetBackplane,IceBreaker,ChocolateBreaker,LockBreaker,
		ColorPop, Firework,
		MakeSpecial,BreakSuperChain,MakeSpecialLong,CreateBoomFruit,CreateThunderFruit,
		TrayFruitCollect,GetFruitFromTray,CageFruitCollect,
		GetCoin,StretchGoldCell,BreakToxic,ToxicStretch,ToxicExpanding,GetGold,GetKey,FiveMoveRemainAlert,
		FireOn,KillMummy,
		GotOneMission,DoorClose,DoorOpen,CollectTomato,CollectCarot,KillAnt,
		MoveRemain,BreakRockBackplane,BreakPottery,MatchFail,
		DailyReward,WinMissions,
		BreakBoxWood,GetJewelMission,

		SkeletonAppear, SkeletonDie,SkeletonThrowIce, SkeletonThrowVoice,
		BoatRockAppear, BoatRockCollect, BoatRockGoHome,
		MonkeyAppear, MonkeyClimbTop,
		BuildPyramid, BuildPyramidFinish, BuildBigPyramidFinish,
		BuildBigPyramid
	}

	//load the music asset, finishing the load immediately if needed; null on failure
	private Music loadMusic(String path) {
		// Every method here reaches the asset manager the same way, by casting the application
		// listener to GameApp.
		AssetManager assets = ((GameApp)Gdx.app.getApplicationListener()).getAssetManager();
		try {
			// An asset that is already loaded comes back as the manager's shared instance, so a
			// track started here can be stopped through assets.get in updateMusic.
			if (!assets.isLoaded(path)) {
				assets.load(path, Music.class);
				// Blocks until this one asset has loaded, so the method can return it right away;
				// other queued assets are not finished here.
				assets.finishLoadingAsset(path);
			}
			return assets.get(path, Music.class);
		}
		catch(Exception ex)
		{
			// Any exception, such as a missing file, gives null, and every caller checks for null
			// before playing.
			return null;
		}
	}

	/**
	 * The order of this list is what gives trackIndex its meaning, so reordering it changes which
	 * track switchMusic picks.
	 */
	private ArrayList<String> playTrackPaths;

	private void initPlayTracks()
	{
		// A fresh list each call; updateMusic and switchMusic call this lazily after releaseAll
		// has nulled the field.
		playTrackPaths = new ArrayList<String>();
		playTrackPaths.add("sounds/background_play_normal" + GameConfig.audioExtension);
		playTrackPaths.add("sounds/background_play_boat" + GameConfig.audioExtension);
		playTrackPaths.add("sounds/background_play_monster" + GameConfig.audioExtension);
	}

	private void loadMenuMusic()
	{
		// Loads synchronously through loadMusic, so this can stall while the file loads, and
		// leaves null on failure.
		menuMusic = loadMusic("sounds/background_menu"+ GameConfig.audioExtension);
	}

	public void initEffectPaths()
	{
		// The map is only built when missing or empty, so repeat calls keep it but still queue the
		// preloads and menu music below; after releaseAll empties it, this refills it.
		if(effectPaths==null || effectPaths.size()==0)
		{
			effectPaths = new Hashtable<EffectType, String>();
			//load assets paths
			effectPaths.put(EffectType.Select, "sounds/select_click" + GameConfig.audioExtension);
			effectPaths.put(EffectType.GetCoin, "sounds/get_coin" + GameConfig.audioExtension);
			effectPaths.put(EffectType.DailyReward, "sounds/daily_reward" + GameConfig.audioExtension);
            effectPaths.put(EffectType.GetGold, "sounds/eff_getgold" + GameConfig.audioExtension);
            effectPaths.put(EffectType.CollectTomato, "sounds/eff_collect_tomato" + GameConfig.audioExtension);
            effectPaths.put(EffectType.CollectCarot, "sounds/eff_collect_carot" + GameConfig.audioExtension);
            effectPaths.put(EffectType.GetKey, "sounds/eff_getkey" + GameConfig.audioExtension);
            effectPaths.put(EffectType.MatchFail, "sounds/eff_matchfail" + GameConfig.audioExtension);
            effectPaths.put(EffectType.GetJewelMission, "sounds/eff_getjewel_mission" + GameConfig.audioExtension);
            effectPaths.put(EffectType.MatchJewels, "sounds/eff_matchjewels" + GameConfig.audioExtension);
			effectPaths.put(EffectType.ShowLevelMissions, "sounds/eff_show_levelmissions" + GameConfig.audioExtension);
            effectPaths.put(EffectType.StretchGoldCell, "sounds/eff_match" + GameConfig.audioExtension);
            effectPaths.put(EffectType.GetBackplane, "sounds/eff_getbackplane" + GameConfig.audioExtension);
            effectPaths.put(EffectType.CreateBoomFruit, "sounds/eff_createboomfruit" + GameConfig.audioExtension);
            effectPaths.put(EffectType.CreateThunderFruit, "sounds/eff_createthunderfruit" + GameConfig.audioExtension);
            effectPaths.put(EffectType.BreakRockBackplane, "sounds/eff_rockbackplane" + GameConfig.audioExtension);
			effectPaths.put(EffectType.IceBreaker, "sounds/ice_breaker" + GameConfig.audioExtension);
			effectPaths.put(EffectType.ChocolateBreaker, "sounds/chocolate_breaker" + GameConfig.audioExtension);
            effectPaths.put(EffectType.LockBreaker, "sounds/lock_breaker" + GameConfig.audioExtension);
			effectPaths.put(EffectType.MoveRemain, "sounds/eff_moveremain" + GameConfig.audioExtension);
            effectPaths.put(EffectType.MakeSpecial, "sounds/eff_makespecial" + GameConfig.audioExtension);
            effectPaths.put(EffectType.MakeSpecialLong, "sounds/eff_makespecial_long" + GameConfig.audioExtension);
            effectPaths.put(EffectType.BreakSuperChain, "sounds/eff_breaksuperchain" + GameConfig.audioExtension);
            effectPaths.put(EffectType.TrayFruitCollect, "sounds/eff_trayfruit_collect" + GameConfig.audioExtension);
            effectPaths.put(EffectType.GetFruitFromTray, "sounds/eff_getfruitfromtray" + GameConfig.audioExtension);
            effectPaths.put(EffectType.CageFruitCollect, "sounds/eff_cagefruit_collect" + GameConfig.audioExtension);
            effectPaths.put(EffectType.BreakToxic, "sounds/eff_breaktoxic" + GameConfig.audioExtension);
            effectPaths.put(EffectType.ToxicStretch, "sounds/eff_toxic_stretch" + GameConfig.audioExtension);
            effectPaths.put(EffectType.ToxicExpanding, "sounds/eff_toxic_expanding" + GameConfig.audioExtension);
            effectPaths.put(EffectType.BreakBoxWood, "sounds/eff_break_boxwood" + GameConfig.audioExtension);
            effectPaths.put(EffectType.BreakPottery, "sounds/eff_breakpottery" + GameConfig.audioExtension);
            effectPaths.put(EffectType.FiveMoveRemainAlert, "sounds/eff_fivemoveremain" + GameConfig.audioExtension);
            effectPaths.put(EffectType.FireOn, "sounds/eff_fireon" + GameConfig.audioExtension);
            effectPaths.put(EffectType.KillMummy, "sounds/eff_killmummy" + GameConfig.audioExtension);
            effectPaths.put(EffectType.GotOneMission, "sounds/eff_got_onemission" + GameConfig.audioExtension);
            effectPaths.put(EffectType.DoorClose, "sounds/eff_door_close" + GameConfig.audioExtension);
            effectPaths.put(EffectType.DoorOpen, "sounds/eff_door_open" + GameConfig.audioExtension);
            effectPaths.put(EffectType.KillAnt, "sounds/eff_killant" + GameConfig.audioExtension);
            effectPaths.put(EffectType.Explostion, "sounds/booster_boom" + GameConfig.audioExtension);
            effectPaths.put(EffectType.Hammer, "sounds/booster_hammer" + GameConfig.audioExtension);
            effectPaths.put(EffectType.Thunder, "sounds/booster_thunder" + GameConfig.audioExtension);
            effectPaths.put(EffectType.ColorPop, "sounds/eff_colorpop" + GameConfig.audioExtension);
            effectPaths.put(EffectType.Good, "sounds/voice_good" + GameConfig.audioExtension);
            effectPaths.put(EffectType.Firework, "sounds/firework" + GameConfig.audioExtension);
            effectPaths.put(EffectType.WinMissions, "sounds/eff_win_missions" + GameConfig.audioExtension);
            effectPaths.put(EffectType.WinDialogBg, "sounds/eff_windialog_bg" + GameConfig.audioExtension);
			effectPaths.put(EffectType.BoatRockAppear, "sounds/eff_boatappear"+ GameConfig.audioExtension);
			effectPaths.put(EffectType.BoatRockCollect, "sounds/eff_boatgetrock"+ GameConfig.audioExtension);
			effectPaths.put(EffectType.BoatRockGoHome, "sounds/eff_boatgohome"+ GameConfig.audioExtension);
			effectPaths.put(EffectType.SkeletonAppear, "sounds/eff_skeleton_appear" + GameConfig.audioExtension);
			effectPaths.put(EffectType.SkeletonDie, "sounds/eff_skeleton_die" + GameConfig.audioExtension);
			effectPaths.put(EffectType.SkeletonThrowIce, "sounds/eff_throw_ice" + GameConfig.audioExtension);
			effectPaths.put(EffectType.SkeletonThrowVoice, "sounds/eff_skeletonthrow_voice" + GameConfig.audioExtension);
			effectPaths.put(EffectType.MonkeyAppear, "sounds/eff_monkeyappear" + GameConfig.audioExtension);
			effectPaths.put(EffectType.MonkeyClimbTop, "sounds/eff_monkeyclimbtop" + GameConfig.audioExtension);
			effectPaths.put(EffectType.BuildPyramid, "sounds/eff_buildpyramid" + GameConfig.audioExtension);
			effectPaths.put(EffectType.BuildPyramidFinish, "sounds/eff_buildpyramid_finish" + GameConfig.audioExtension);
            effectPaths.put(EffectType.BuildBigPyramidFinish, "sounds/eff_buildpyramidbig_finish" + GameConfig.audioExtension);
            effectPaths.put(EffectType.BuildBigPyramid, "sounds/eff_buildbigpyramid" + GameConfig.audioExtension);
			effectPaths.put(EffectType.GameOverBg, "sounds/game_over_bg" + GameConfig.audioExtension);
            effectPaths.put(EffectType.RefreshBoard, "sounds/eff_refreshboard" + GameConfig.audioExtension);
            effectPaths.put(EffectType.RefreshBoardComplete, "sounds/eff_refreshboard_complete" + GameConfig.audioExtension);
			effectPaths.put(EffectType.MagicRingFlyOut, "sounds/eff_magicring_flyout" + GameConfig.audioExtension);
			effectPaths.put(EffectType.DialogMissionOut, "sounds/eff_dialogmission_out" + GameConfig.audioExtension);
            effectPaths.put(EffectType.CharacterAutoMoveAppear, "sounds/eff_character_automove_appear" + GameConfig.audioExtension);
            effectPaths.put(EffectType.FruitBabySmile, "sounds/eff_fruitbaby_smile" + GameConfig.audioExtension);
            effectPaths.put(EffectType.OutOfMoveBuyMore, "sounds/eff_outofmoves_buymore" + GameConfig.audioExtension);
            effectPaths.put(EffectType.MagicBugFly, "sounds/eff_magicbug_fly" + GameConfig.audioExtension);
		}

		// load only queues these assets; they become usable once the manager has finished loading
		// them, and until then getEffect loads on demand.
		AssetManager assets = ((GameApp)Gdx.app.getApplicationListener()).getAssetManager();
		//pre load some support sound effects
		ArrayList<EffectType> preload = new ArrayList<EffectType>(6);
		preload.add(EffectType.Select);
		preload.add(EffectType.GetCoin);
		preload.add(EffectType.DailyReward);

		// effectPaths is non-null at this point, so preloadEffects does not call back into this
		// method.
		preloadEffects(preload);

		// Rebuilds the play track list alongside the effect map.
		initPlayTracks();
		// The menu music is only queued here; loadMusic later finishes it synchronously if it is
		// still pending, and a failure here is ignored because loadMenuMusic retries.
		try {
			//queue the menu music for loading
			if (!assets.isLoaded("sounds/background_menu" + GameConfig.audioExtension))
				assets.load("sounds/background_menu" + GameConfig.audioExtension, Music.class);
		}
		catch(Exception ex)
		{

		}
	}

	//queue the given sound effects for loading
	public void preloadEffects(ArrayList<EffectType> effects)
	{
		// When the map is missing it is created empty and initEffectPaths fills it; that method
		// calls back here with a non-null map, so the recursion stops after one level.
		if(effectPaths==null)
		{
			effectPaths = new Hashtable<EffectType, String>();
			initEffectPaths();
		}

		AssetManager assets = ((GameApp)Gdx.app.getApplicationListener()).getAssetManager();
		for(EffectType eff : effects)
		{
			// Gives null for an effect with no path entry.
			String path =  effectPaths.get(eff);
			// Skipping loaded assets keeps an effect from being queued a second time.
			if (!assets.isLoaded(path)) {
				assets.load(path, Sound.class);
			}
		}
	}

	//queue all the audio assets for loading
	public void preloadAll()
	{
		// Queues the three level tracks and every mapped effect without waiting; if effectPaths is
		// still null, only the music is queued.
		AssetManager assets = ((GameApp)Gdx.app.getApplicationListener()).getAssetManager();
		//initialize the music load
		if (!assets.isLoaded("sounds/background_play_boat" + GameConfig.audioExtension))
			assets.load("sounds/background_play_boat" + GameConfig.audioExtension, Music.class);
		if (!assets.isLoaded("sounds/background_play_normal" + GameConfig.audioExtension))
			assets.load("sounds/background_play_normal" + GameConfig.audioExtension, Music.class);
		if (!assets.isLoaded("sounds/background_play_monster" + GameConfig.audioExtension))
			assets.load("sounds/background_play_monster" + GameConfig.audioExtension, Music.class);

		//initialize the sound effects
		if(effectPaths!=null)
		{
			//queue every effect not loaded yet
			for(String path : effectPaths.values())
			{
				if (!assets.isLoaded(path)) {
					assets.load(path, Sound.class);
				}
			}
		}
	}

	/**
	 * Flips the flag and flushes it to the Clock store at once, but starts or stops no music; a
	 * caller must follow with updateMusic.
	 */
	public void toggleMusic() {
		musicEnabled = !musicEnabled;
		Clock clock = ((GameApp)Gdx.app.getApplicationListener()).getClock();
		clock.putBoolean("Music", musicEnabled);
		clock.flush();
	}

	/**
	 * Flips and saves the flag; later getEffect calls obey it at once, and sounds already playing
	 * go on.
	 */
	public void toggleSound() {
		soundEnabled = !soundEnabled;
		Clock clock = ((GameApp)Gdx.app.getApplicationListener()).getClock();
		clock.putBoolean("Sound", soundEnabled);
		clock.flush();
	}

	/**
	 * The maps are emptied, not set to null, so the null checks in getEffect do not rebuild them;
	 * getEffect returns null until initEffectPaths refills effectPaths. The menu music is stopped
	 * before its reference is dropped. Assets stay in the AssetManager.
	 */
	public void releaseAll() {
		if(loadedEffects!=null)
			loadedEffects.clear();
		if(effectPaths!=null)
			effectPaths.clear();
		if(menuMusic!=null)
			menuMusic.stop();
		menuMusic = null;
		// The track list is rebuilt lazily by updateMusic or switchMusic, so it needs no refill
		// here.
		playTrackPaths = null;
	}

	public boolean isMusicEnabled() {
		return musicEnabled;
	}

	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	/**
	 * Must run before music or effects are expected to follow the saved switches, since the flags
	 * stay false until it does.
	 */
	public void loadSettings() {
		AssetManager assets = ((GameApp)Gdx.app.getApplicationListener()).getAssetManager();
		Clock clock = ((GameApp)Gdx.app.getApplicationListener()).getClock();
		// The keys match those written by toggleMusic and toggleSound, and a missing key means on.
		musicEnabled = clock.getBoolean("Music", true);
		soundEnabled = clock.getBoolean("Sound", true);

		loadMenuMusic();

		trackIndex = 0;

		// Replacing the cache drops any sounds cached earlier; they are found again in the loop
		// below or in getEffect.
		loadedEffects = new Hashtable<EffectType, Sound>();

		//preload the select effect
		ArrayList<EffectType> effectTypes = new ArrayList<EffectType>();
		effectTypes.add(EffectType.Select);

		preloadEffects(effectTypes);

		// Caches only effects the manager has already finished loading; ones still queued are
		// picked up by getEffect on first use.
		for (Map.Entry<EffectType, String> pair : effectPaths.entrySet()) {
			if(assets.isLoaded(pair.getValue()))
				loadedEffects.put(pair.getKey(), assets.get(pair.getValue(), Sound.class));
		}
	}

	/**
	 * Plays the effect as well as returning it; the result is null when sound is off or the type
	 * has no path.
	 */
	public Sound getEffect(EffectType effectType) {
		if (!soundEnabled)
			return null;

		// A null cache means loadSettings has not run, so the cache is created and the paths built
		// here.
		if(loadedEffects == null)
		{
			loadedEffects = new Hashtable<EffectType, Sound>();
			initEffectPaths();
		}

		// Covers a cache that exists while the path map does not.
		if(effectPaths==null)
		{
			effectPaths = new Hashtable<EffectType, String>();
			initEffectPaths();
		}
		//load the effect on first use
		if (!loadedEffects.containsKey(effectType)
				&& effectPaths.containsKey(effectType)) {
			String path = effectPaths.get(effectType);

			AssetManager assets = ((GameApp)Gdx.app.getApplicationListener()).getAssetManager();

			//load and finish immediately if not loaded yet
			if(!assets.isLoaded(path))
			{
				assets.load(path, Sound.class);
				// Blocks until the sound is ready, so the first use of an effect not yet preloaded
				// can stall briefly.
				assets.finishLoadingAsset(path);
			}
			loadedEffects.put(effectType, assets.get(path, Sound.class));
		}

		if(loadedEffects.containsKey(effectType))
		{
			// Each call starts a new playback; the same Sound is returned so the caller can
			// control it.
			loadedEffects.get(effectType).play();
			return loadedEffects.get(effectType);
		}

		return null;
	}

	/**
	 * With musicOn true it starts the scene's music if music is enabled and stops the other
	 * scene's music; with musicOn false it stops the scene's music whatever the switch says.
	 */
	public void updateMusic(Scene scene, boolean musicOn)
	{
		if(playTrackPaths==null)
			initPlayTracks();

		if (musicOn) {
			if (musicEnabled) {
				AssetManager assets = ((GameApp)Gdx.app.getApplicationListener()).getAssetManager();

				if (scene == Scene.Menu) {
					// The level track is only stopped if it is loaded, which avoids loading a
					// track just to stop it.
					if(trackIndex < playTrackPaths.size() && assets.isLoaded(playTrackPaths.get(trackIndex))) {
						Music musicTrack = assets.get(playTrackPaths.get(trackIndex), Music.class);
						if (musicTrack.isPlaying()) {
							musicTrack.stop();
						}
					}
					// menuMusic is null after releaseAll or when its load failed; a failed load plays
					// nothing.
					if(menuMusic==null)
						loadMenuMusic();
					if (menuMusic != null && !menuMusic.isPlaying()) {
						menuMusic.setLooping(true);
						menuMusic.play();
					}

				} else if (scene == Scene.Play) {
					// Going to Play stops the menu music before the level track starts.
					if (menuMusic != null && menuMusic.isPlaying())
						menuMusic.stop();
					if (trackIndex < playTrackPaths.size()) {
						// loadMusic finishes the load on the spot if preloadAll only queued the
						// track.
						Music musicTrack = loadMusic(playTrackPaths.get(trackIndex));
						if (musicTrack != null && !musicTrack.isPlaying()) {
							musicTrack.setLooping(true);
							musicTrack.play();
						}
					}
				}
			}
		} else {
			// Stopping does not check musicEnabled, so a scene's music can always be silenced.
			if (scene == Scene.Menu) {
				if (menuMusic != null && menuMusic.isPlaying())
					menuMusic.stop();
			} else if (scene == Scene.Play) {
				AssetManager assets = ((GameApp) Gdx.app.getApplicationListener()).getAssetManager();
				// The checks run in order, so an out-of-range index or an unloaded track never
				// reaches assets.get.
				if (trackIndex < playTrackPaths.size()
						&& assets.isLoaded(playTrackPaths.get(trackIndex))
						&& assets.get(playTrackPaths.get(trackIndex), Music.class).isPlaying()) {
					assets.get(playTrackPaths.get(trackIndex), Music.class).stop();
				}
			}
		}
	}

	public void switchMusic(Scene scene, boolean musicOn, boolean isBossLevel, boolean isTestLevel)
	{
		// The old index is saved first so its track can be stopped once the new one is chosen.
		int oldIdx = trackIndex;

		if(playTrackPaths==null)
			initPlayTracks();

		// A boss level wins over a test level when both flags are set; for example, a test level
		// that is also a boss level gets index 2.
		if(isBossLevel)
			trackIndex = 2;
		else if(isTestLevel)
			trackIndex = 1;
		else
			trackIndex = 0;

		// Going from a normal level (old 0) to a boss level (new 2) stops track 0 before
		// updateMusic plays track 2; when the index is unchanged the playing track keeps going.
		if(oldIdx!=trackIndex)
		{
			//load old track
			Music oldTrack = loadMusic(playTrackPaths.get(oldIdx));
			if(oldTrack != null && oldTrack.isPlaying())
				oldTrack.stop();
		}
		// Keeps the index within the list, so with fewer than three tracks a boss level falls back
		// to the last one; with the current three it never changes.
		if(trackIndex >= playTrackPaths.size())
			trackIndex = playTrackPaths.size()-1;

		// Delegates starting or stopping to updateMusic, so musicOn and musicEnabled decide
		// whether the new track plays.
		updateMusic(scene, musicOn);
	}
}
