package app.board2;

import app.board.BabyActor;
import app.board.ClippedGroup;
import app.board.CountButton;
import app.board.CountLabel;
import app.board.GameBoard;
import app.board.GameCell;
import app.board.SpriteImage;
import app.board.TextureImage;
import app.board.TileView;
import app.board.TouchCell;
import app.board.JamPotTwo;
import app.dialogs.BoosterDialog;
import app.dialogs.ExtraMoveDialog;
import app.dialogs.FreeCoinDialog2;
import app.dialogs.GameOverDialog;
import app.dialogs.MissionDialog;
import app.dialogs.PauseDialog;
import app.dialogs.WinDialog;
import app.game.assets.Assets;
import app.game.assets.UiFactory;
import app.game.level.Board;
import app.game.level.BoardEvents;
import app.game.level.LevelInfo;
import app.game.level.Tile;
import app.ui.AudioManager;
import app.ui.LanguageManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.cyrira.fruitwonderland.GameApp;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * The play scene: background, the GameBoard in a clipped 650x650 frame, and the HUD (moves, score,
 * one baby per goal, four booster buttons, pause). It opens the level's dialogs and is the board's
 * listener: goal callbacks count the mission and fly an icon to the goal's baby; a freed region
 * pans the board to the next start point; goals done hand the moves left to the board's finishing
 * bonus, which ends in WinDialog; running out of moves opens ExtraMoveDialog.
 */
public class GameScreen2 extends GameScreen implements BoardEvents.BoardListener {
	// Booster n of useBooster(n) is index n - 1: pref key, dialog icon, board bonus.
	private static final String[] KEYS = {"Boom", "Hammer", "Thunder", "Color"}, ICONS = {"bomb", "collect_fruit", "thunder", "harvest"};
	private static final Tile.BonusType[] TYPES = {Tile.BonusType.Boom, Tile.BonusType.Hammer, Tile.BonusType.ThunderH, Tile.BonusType.Special};

	protected LevelInfo level;
	/** The free-booster video offer; AdRewardTask slides it away. */
	Actor hint;
	final ArrayList<Goal> goals = new ArrayList<>();
	/** Goal icon names (MissionDialog.createMissionItem) and the counts still to collect. */
	public final ArrayList<String> itemNames = new ArrayList<>();
	public final ArrayList<Integer> itemCounts = new ArrayList<>();
	private final CountButton[] boosters = new CountButton[4];
	private Board board;
	private GameBoard gameBoard;
	private CountLabel movesLabel, scoreLabel;
	private int score, armed;
	private boolean paused, done, regionPending;
	private float ox, oy;

	/** One goal in the HUD: its baby, whose cart icon the collected items fly to. */
	static class Goal {
		final BabyActor baby;

		Goal(BabyActor baby) {
			this.baby = baby;
		}

		Actor getChainImage() {
			return baby.getChainImage();
		}
	}

	/** Loads {@link #level}; OneMissionScreen loads the current chapter's last level. */
	protected void createLevelData() {
	}

	public LevelInfo getLevelData() {
		return level;
	}

	public int getScore() {
		return score;
	}

	public Board getBoard() {
		return board;
	}

	public GameBoard getGameBoard() {
		return gameBoard;
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		soundManager.switchMusic(AudioManager.Scene.Play, true, false, false);
	}

	/** Builds the level from scratch and opens the mission intro, which calls retryLevel. */
	public void setupLevel() {
		clear();
		createLevelData();
		// Replays and Next report themselves; the first build comes from the map.
		if (gameBoard == null) app().reportLevelStart(LevelInfo.LevelMode.toCode(level.mode));
		score = 0;
		armed = -1;
		paused = done = regionPending = false;
		hint = null;
		goals.clear();
		itemNames.clear();
		itemCounts.clear();
		ox = (getWidth() - 640) / 2;
		oy = (getHeight() - 1066) / 2;

		TextureImage bg = new TextureImage(Assets.getPlayBackground());
		float scale = Math.max(getWidth() / bg.getWidth(), getHeight() / bg.getHeight());
		bg.setSize(bg.getWidth() * scale, bg.getHeight() * scale);
		bg.setPosition((getWidth() - bg.getWidth()) / 2, 0);
		addActor(bg);

		board = new Board();
		board.loadLevel(level);
		gameBoard = new GameBoard(board);
		gameBoard.setListener(this);
		gameBoard.initBoard();
		gameBoard.addFallArrows(gameBoard);
		// The loaded view (the last start point), placed as GameBoard's pan places a start point,
		// inside a frame with a 10 px margin.
		int vx = board.viewX, vy = board.viewY;
		gameBoard.setPosition(vx == 0 ? 10 : -70 * vx, 10 - (board.height - board.viewSize - vy) * 70
				- (vy == 0 && board.height > board.viewSize ? 10 : 0));
		Group frame = new ClippedGroup() {
			@Override
			public void act(float delta) {
				if (!paused) super.act(delta);
			}
		};
		frame.setBounds((getWidth() - 650) / 2, oy + 200, 650, 650);
		frame.addActor(gameBoard);
		addActor(frame);

		movesLabel = new CountLabel("", "play_move");
		movesLabel.setPosition(ox + 30, oy + 1000);
		addActor(movesLabel);
		scoreLabel = new CountLabel("0", "play_move");
		scoreLabel.setPosition(ox + 30, oy + 950);
		addActor(scoreLabel);
		updateMoves();
		TouchCell pause = new TouchCell(Assets.getLevelAtlas().findRegion("setting_icon"));
		pause.setPosition(ox + 620 - pause.getWidth(), oy + 1046 - pause.getHeight());
		pause.bindClick(Actions.run(this::onBack));
		addActor(pause);

		LevelInfo.Mission m = board.progress;
		for (int i = 0; i < m.collectTypes.size(); i++) goal(String.valueOf(m.collectTypes.get(i)), m.collectTargets.get(i));
		goal("chain1", m.clearChain);
		goal("super_chain", m.superChain);
		goal("ice1", m.clearIce);
		goal("cell_type1", m.cellType);
		goal("blocker", m.clearBlocker);
		goal("blocker_special", m.clearBlockerSpecial);
		goal("Box", m.clearBox);
		goal("big_locker_gold", m.clearBigLocker);
		goal("celltype_gold", m.findGold);
		goal("pharaoh", m.pharaoh);
		goal("Torch_on", m.clearTorch);
		goal("blocker_flip_o", m.clearFlip);
		goal("Skeleton", m.skeleton);
		goal("lion0", m.pyramid);
		goal("spider", m.clearSpider);
		goal("coin", m.collectCoin);
		goal("BigPyramid", m.bigPyramid);
		goal("ColorLocker", m.colorLocker);
		goal("monster", m.collectBug);
		goal("rock", m.collectRock);
		goal("SLocker", m.collectSLocker);
		goal("BigSLocker", m.bigSLocker);
		goal("fish", m.collectFish);
		goal("power", m.collectPower);
		goal("power2", m.collectPower2);
		goal("blocker_key", m.findKey);
		goal("stretch", m.stretch);

		for (int i = 0; i < 4; i++) {
			final int k = i;
			CountButton b = boosters[i] = new CountButton(Assets.getDialogScreenAtlas().findRegion(ICONS[i]));
			b.setIconName(ICONS[i]);
			b.setCount(playerData.getInteger(KEYS[i]));
			b.setPosition(ox + 80 + i * 130, oy + 30);
			b.bindClick(Actions.run(() -> tapBooster(k)));
			addActor(b);
		}
		addActor(new MissionDialog(this));
	}

	private void goal(String name, int target) {
		if (target <= 0) return;
		BabyActor baby = new BabyActor("baby" + (itemNames.size() % 3 + 1), name, target, 1f);
		baby.setPosition(ox + 150 + itemNames.size() * 130, oy + 860);
		addActor(baby);
		goals.add(new Goal(baby));
		itemNames.add(name);
		itemCounts.add(target);
	}

	/** Count 0 opens the shop for that booster; otherwise the tap arms it (a second tap disarms). */
	private void tapBooster(int i) {
		if (boosters[i].getCount() == 0) {
			addActor(new BoosterDialog(ICONS[i], KEYS[i], new CoinFlyListener(this, boosters[i], KEYS[i])));
			return;
		}
		if (armed >= 0) boosters[armed].bounce();
		armed = armed == i ? -1 : i;
		if (armed >= 0) boosters[armed].pulseImage();
	}

	/**
	 * The mission intro has closed: the board pans from the last start point to the first and play
	 * starts, with the free-booster video offer at the left edge.
	 */
	public void retryLevel() {
		updateMoves();
		gameBoard.resetBoard();
		int id = MathUtils.random(1, 3);
		TouchCell offer = UiFactory.createVideoButton(ICONS[id - 1]);
		offer.setPosition(0, oy + 120);
		offer.bindClick(Actions.run(new AdRewardTask(this, id)));
		addActor(hint = offer);
	}

	/** The shop has closed: booster counts are read again. */
	public void startLevel() {
		for (int i = 0; i < 4; i++) boosters[i].setCount(playerData.getInteger(KEYS[i]));
	}

	public void resumeLevel() {
		paused = false;
		startLevel();
	}

	/** Pause button and back key: the board stops until resumeLevel. */
	@Override
	protected void onBack() {
		paused = true;
		addActor(new PauseDialog(this));
	}

	/** A free booster by video (1 Boom, 2 Hammer, 3 Thunder): one more in store. */
	public void useBooster(int id) {
		String key = KEYS[id - 1];
		playerData.putInteger(key, playerData.getInteger(key) + 1);
		playerData.flush();
		boosters[id - 1].setCount(playerData.getInteger(key));
	}

	/** "+5" flies from a stage point to the moves counter, which then shows level.moves. */
	public void showMoveBonus(float x, float y) {
		Actor bonus = new SpriteImage(Assets.getDialogScreenAtlas().findRegion("text_5_move"));
		bonus.setPosition(x - bonus.getWidth() / 2, y);
		addActor(bonus);
		bonus.addAction(Actions.sequence(Actions.moveTo(movesLabel.getX(), movesLabel.getY(), 0.6f),
				Actions.run(this::updateMoves), Actions.removeActor()));
	}

	/** A collected item reached goal index: the flown actor goes, the goal's count drops. */
	void onItemReachedGoal(Actor item, int index, int points) {
		if (item != null) item.remove();
		int was = itemCounts.get(index), left = Math.max(0, was - points);
		itemCounts.set(index, left);
		BabyActor baby = goals.get(index).baby;
		baby.showCount(left);
		baby.laugh();
		if (left == 0 && was > 0) {
			baby.showFinish();
			soundManager.getEffect(AudioManager.EffectType.GotOneMission);
		}
	}

	/**
	 * Counts one goal hit on the mission at once; the HUD follows when the icon lands. take: the
	 * board hands the actor over (it flies itself), else a goal icon flies from its place.
	 */
	private void hit(String name, Actor from, boolean take, int n, Consumer<LevelInfo.Mission> count) {
		count.accept(board.progress);
		int i = itemNames.indexOf(name);
		if (i < 0) {
			if (take && from != null) from.remove();
		} else if (from == null) {
			onItemReachedGoal(null, i, n);
		} else {
			Actor a = take ? from : MissionDialog.createMissionItem(name);
			Vector2 p = from.localToStageCoordinates(new Vector2(from.getWidth() / 2, from.getHeight() / 2));
			addActor(a);
			a.setPosition(p.x - a.getWidth() / 2, p.y - a.getHeight() / 2);
			new LevelBounceTask(this, i, a, n).run();
		}
		if (!done && board.isLevelComplete()) {
			done = true;
			soundManager.getEffect(AudioManager.EffectType.WinMissions);
			gameBoard.beginCombo(level.moves);
		}
	}

	/** The view holds nothing the mission needs: pan to the next start point once the board settles. */
	private void regionFreed() {
		regionPending = true;
		gameBoard.stopUserMove();
	}

	private void updateMoves() {
		movesLabel.setText(String.valueOf(level.moves));
	}

	private static GameApp app() {
		return (GameApp) Gdx.app.getApplicationListener();
	}

	@Override
	public void addEffectActor(Actor actor) {
		addActor(actor);
	}

	@Override
	public void onTorchLit(Actor actor) {
		hit("Torch_on", actor, false, 1, m -> m.clearTorchDone++);
	}

	@Override
	public void onRegionFreed() {
		regionFreed();
	}

	@Override
	public void onBlockerBroken(Actor actor) {
		hit("blocker", actor, false, 1, m -> m.clearBlockerDone++);
	}

	@Override
	public void onBoxBroken(Actor actor) {
		hit("Box", actor, false, 1, m -> m.clearBoxDone++);
	}

	@Override
	public void onToxicBroken(Actor actor) {
		hit("blocker_special", actor, false, 1, m -> m.clearBlockerSpecial--);
	}

	@Override
	public void onSkeletonHit(Actor actor) {
		hit("Skeleton", actor, true, 1, m -> m.skeletonDone++);
	}

	@Override
	public void onPyramidBuilt(Actor actor) {
		hit("lion0", actor, false, 1, m -> m.pyramidDone++);
	}

	@Override
	public void onBigPyramidBuilt(Actor actor) {
		hit("BigPyramid", actor, false, 1, m -> m.bigPyramidDone++);
	}

	@Override
	public void onCageFruitCollected(Actor actor) {
		hit("SLocker", actor, false, 1, m -> m.collectSLockerDone++);
	}

	@Override
	public void onFishCollected(Actor actor) {
		hit("fish", actor, true, 1, m -> m.collectFishDone++);
	}

	@Override
	public void onChainBroken(Actor actor) {
		hit("chain1", actor, false, 1, m -> m.clearChainDone++);
	}

	@Override
	public void onSuperChainBroken(Actor actor) {
		hit("super_chain", actor, false, 1, m -> m.superChainDone++);
	}

	@Override
	public void onTomatoCollected(Actor actor) {
		hit("big_locker_gold", actor, true, 1, m -> m.clearBigLockerDone++);
	}

	@Override
	public void onGoldCollected(Actor actor) {
		hit("ColorLocker", actor, true, 1, m -> m.colorLockerDone++);
	}

	@Override
	public void onBoatRockCollected(Actor actor) {
		hit("rock", actor, true, 1, m -> m.collectRockDone++);
	}

	@Override
	public void onTrayFruitCollected(Actor actor) {
		hit("BigSLocker", actor, true, 1, m -> m.bigSLockerDone++);
	}

	@Override
	public void onKeyFound(Actor actor) {
		hit("celltype_gold", actor, true, 1, m -> m.findGoldDone++);
	}

	@Override
	public void onCarrotCollected(Actor actor) {
		hit("pharaoh", actor, true, 1, m -> m.pharaohDone++);
	}

	@Override
	public void onBackplaneCollected(GameCell cell) {
		hit("cell_type1", cell, false, 1, m -> m.cellTypeDone++);
	}

	@Override
	public void onIceBroken(TileView view) {
		hit("ice1", view, false, 1, m -> m.clearIceDone++);
	}

	@Override
	public void onBoardCleared() {
		regionFreed();
	}

	@Override
	public void onAntKilled(Actor actor) {
		hit("spider", actor, true, 1, m -> m.clearSpiderDone++);
	}

	@Override
	public void onGoalComplete() {
		regionFreed();
	}

	/** A coin on a piece, or (the piece's icon a JamPotTwo) a Power2 pot handed over at a route end. */
	@Override
	public void onCoinCollected(Actor actor) {
		if (actor instanceof TileView && ((TileView) actor).findChildByTag("ICON_TAG") instanceof JamPotTwo)
			hit("power2", actor, true, 1, m -> m.collectPower2Done++);
		else
			hit("coin", actor, false, 1, m -> m.collectCoinDone++);
	}

	@Override
	public void onJewelCollected(Actor actor, Tile.TileType type, boolean doubled) {
		hit(String.valueOf(type), actor, false, doubled ? 2 : 1, m -> {
			int i = m.collectTypes.indexOf(type);
			m.collectCounts.set(i, m.collectCounts.get(i) + (doubled ? 2 : 1));
		});
	}

	/** A piece of the finishing bonus flies from the moves counter back to its cell. */
	@Override
	public void flyToTarget(Actor actor, BoardEvents.BoardCallback callback) {
		float x = actor.getX(), y = actor.getY();
		Vector2 p = actor.getParent().stageToLocalCoordinates(movesLabel.localToStageCoordinates(new Vector2()));
		actor.setPosition(p.x, p.y);
		actor.addAction(Actions.sequence(Actions.moveTo(x, y, 0.5f), Actions.run(callback::onComplete)));
	}

	/** One move of the finishing bonus is spent. */
	@Override
	public void updateMoves(boolean animate) {
		level.moves--;
		updateMoves();
	}

	@Override
	public void onBoardChanged() {
		regionFreed();
	}

	@Override
	public void onFruitLeft(TileView view) {
		hit("monster", view, true, 1, m -> m.collectBugDone++);
	}

	@Override
	public void onMummyKilled(Actor actor) {
		hit("blocker_flip_o", actor, true, 1, m -> m.clearFlipDone++);
	}

	@Override
	public void onKeyFly(Actor actor) {
		hit("blocker_key", actor, true, 1, m -> m.findKeyDone++);
	}

	@Override
	public void onCoinGoal() {
		regionFreed();
	}

	@Override
	public void onStretchGold() {
		hit("stretch", null, false, 1, m -> m.stretchDone++);
	}

	@Override
	public void onGoalsReached() {
		regionFreed();
	}

	/** No level timer is kept here. */
	@Override
	public void addTime(float x, float y, float seconds) {
	}

	@Override
	public void onPowerCollected(Actor actor) {
		hit("power", actor, true, 1, m -> m.startScore++);
	}

	@Override
	public void hidePrompt() {
	}

	@Override
	public void showDialog(FreeCoinDialog2 dialog) {
		addActor(dialog);
	}

	@Override
	public void onScoreGained(int x, int y, int gained) {
		score += gained;
		scoreLabel.setText(String.valueOf(score));
	}

	@Override
	public void onStep() {
	}

	@Override
	public Tile.BonusType pendingBonus() {
		return armed < 0 ? Tile.BonusType.None : TYPES[armed];
	}

	/** The armed booster was used on a cell: one less in store. */
	@Override
	public void clearPendingBonus() {
		if (armed < 0) return;
		int left = Math.max(0, playerData.getInteger(KEYS[armed]) - 1);
		playerData.putInteger(KEYS[armed], left);
		playerData.flush();
		boosters[armed].setCount(left);
		boosters[armed].bounce();
		armed = -1;
	}

	/** A swap was made: one move spent (the 5-moves-left alert at 5). */
	@Override
	public void setBusy(boolean busy) {
		level.moves--;
		level.counter++;
		updateMoves();
		if (level.moves == 5 && !goals.isEmpty())
			goals.get(0).baby.showMoveAlert(LanguageManager.getInstance().getString("5_move_remain"));
	}

	@Override
	public void onPraise(int praise) {
	}

	/** No move left and none can be made by shuffling: the level is lost. */
	@Override
	public void onRefreshFailed() {
		addActor(new GameOverDialog(this));
	}

	@Override
	public void onMoveFinished() {
		if (level.moves <= 0) gameBoard.stopUserMove();
	}

	/** The board stopped for the screen: pan to the next region, or offer extra moves. */
	@Override
	public void onUserMoveStopped() {
		if (regionPending) {
			regionPending = false;
			gameBoard.resetBoard();
		} else if (level.moves <= 0) {
			for (Goal g : goals) g.baby.cry();
			addActor(new ExtraMoveDialog(level, itemNames, itemCounts, board.progress.missionType, new BoardEvents.RewardListener() {
				@Override
				public void onDeclined() {
					addActor(new GameOverDialog(GameScreen2.this));
				}

				@Override
				public void onMovesGranted(int moves, float x, float y) {
					level.moves += moves;
					showMoveBonus(x, y);
					gameBoard.startBoard();
				}
			}));
		}
	}

	/** The pan to the next region has settled; out of moves, the board is stopped once it waits. */
	@Override
	public void onCascadeFinished() {
		if (level.moves <= 0) addAction(Actions.run(gameBoard::stopUserMove));
	}

	/**
	 * Goals done: the board turns the moves left into specials, n + 1 batches of up to 4 (n = moves /
	 * 4); a batch past the last only restarts the board's wait, which is harmless.
	 */
	@Override
	public void onMovesRemaining(int n, BoardEvents.BoardCallback callback) {
		SequenceAction batches = Actions.sequence();
		for (int i = 0; i <= n; i++) batches.addAction(Actions.sequence(Actions.delay(0.3f), Actions.run(callback::onComplete)));
		addAction(batches);
	}

	@Override
	public void onFinished() {
		addActor(new WinDialog(this));
	}
}
