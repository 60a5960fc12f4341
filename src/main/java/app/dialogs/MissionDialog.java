/*
 * Shows the level's goals before play: the panel slides down from the top, and each goal gets an
 * icon, a backdrop and a target count. After showDelay seconds in the Active state the dialog
 * slides out, dismisses itself and calls the screen's retryLevel. From level 4 on, a free-move
 * panel is added; its rewarded video adds five moves. Tapping the panel pushes the countdown back,
 * and both ad outcomes end in the same slide-out path.
 */
package app.dialogs;

import app.board.AnimationActor;
import app.board.CountLabel;
import app.board.FrogActor;
import app.board.JamPotOne;
import app.board.JamPotTwo;
import app.board.LionNest;
import app.board.MouseCharacter;
import app.board.OnionActor;
import app.board.RomSpineActor;
import app.board.SpineSprite;
import app.board.SpriteImage;
import app.board.TextureImage;
import app.board.TomatoFence;
import app.board.ToongPanel;
import app.board2.GameScreen2;
import app.spine.SpineEffect;
import app.game.assets.Assets;
import app.game.assets.GameConfig;
import app.game.assets.UiFactory;
import app.game.level.BoardEvents.AdListener;
import app.game.level.BoardEvents.BoardCallback;
import app.game.level.LevelInfo;
import app.ui.AudioManager.EffectType;
import app.ui.LanguageManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.cyrira.fruitwonderland.GameApp;

import java.util.ArrayList;

public class MissionDialog extends BaseDialog {
	/**
	 * Seconds counted only while state is Active. A free-move tap resets it to 0.
	 */
	private float elapsedTime = 0f;
	/**
	 * Seconds before the dialog closes itself. A free-move tap raises it from 3 to 4.
	 */
	private float showDelay = 3f;
	private GameScreen2 game;
	private FreeMoveDialog freeMovePanel;
	/**
	 * Set in buildLayout. buildMissionItems and the free-move panel both place themselves from its
	 * y, so it must exist before either runs.
	 */
	private TextureImage missionBox;

	public MissionDialog(GameScreen2 game) {
		this.game = game;
	}

	/**
	 * Slides out, then dismisses and calls retryLevel. The auto-close and both ad callbacks can
	 * all reach here, so the hasParent check makes any call after the dialog has gone do nothing.
	 */
	private void scheduleRetry() {
		hideWithTransition(Actions.run(new Runnable() {
			@Override
			public void run() {
				if (MissionDialog.this.hasParent()) {
					MissionDialog.this.dismiss();
					MissionDialog.this.game.retryLevel();
				}
			}
		}));
	}

	/**
	 * Maps a goal name to the actor drawn for it. Each listed name gets a dedicated or animated
	 * actor. Any other name falls back to the region of that name in the main icon atlas. A null
	 * name throws at the first equals.
	 */
	public static Actor createMissionItem(String name) {
		if (name.equals("blocker_flip_o")) {
			return MouseCharacter.createMouse(true);
		} else if (name.equals("spider")) {
			SpineEffect actor = new SpineEffect("ant3", Assets.loadAtlas("spine/ant.atlas"), 0.067f);
			actor.setTimeScale(GameConfig.spineTimeScale);
			return actor;
		} else if (name.equals("blocker_special")) {
			return new FrogActor();
		} else if (name.equals("coin")) {
			return new SpriteImage(Assets.getDialogScreenAtlas().findRegion(name));
		} else if (name.equals("Torch_on")) {
			return new OnionActor(true);
		} else if (name.equals("Box")) {
			return new RomSpineActor();
		} else if (name.equals("power")) {
			return new JamPotOne();
		} else if (name.equals("power2")) {
			return new JamPotTwo();
		} else if (name.equals("pharaoh")) {
			return new SpriteImage(Assets.getMainIconAtlasCopy().findRegion(name));
		} else if (name.equals("big_locker_gold")) {
			return TomatoFence.createLockerGold();
		} else if (name.equals("blocker_key")) {
			return ToongPanel.createBlocker();
		} else if (name.equals("cell_type1")) {
			// Each frame is shown for 0.2 s, and the animation plays forward and then backward in
			// a loop.
			AnimationActor anim = new AnimationActor(Assets.getMainEffectSpriteAtlas().createSprites("cell_type1"),
					0.20f);
			anim.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
			return anim;
		} else if (name.equals("lion0")) {
			return LionNest.createNguoirom();
		}
		return new SpriteImage(Assets.getMainIconAtlas().findRegion(name));
	}

	/**
	 * Parallel lists: entry i of missionNumbers is the target shown under missionItems entry i.
	 */
	ArrayList<Actor> missionItems;
	ArrayList<Integer> missionNumbers;

	private void buildMissionItems() {
		final ArrayList<String> itemNames = game.itemNames;
		// This holds the screen's own list, not a copy. It needs at least as many entries as
		// itemNames, or get(i) below throws.
		missionNumbers = game.itemCounts;

		missionItems = new ArrayList<Actor>();
		for (int i = 0; i < itemNames.size(); i++) {
			missionItems.add(createMissionItem(itemNames.get(i)));
		}

		float itemSize = 70f;
		float itemSpace = 60f;
		float itemHalf = itemSize / 2;
		// Total row width. For 3 items: 3*70 + 2*60 = 330, so startX = (640 - 330)/2 + 35 = 190.
		// The centres fall at 190, 320 and 450, symmetric about the middle of the 640-wide layout.
		float itemWidth = missionItems.size() * itemSize + (missionItems.size() - 1) * itemSpace;
		float startX = (640 - itemWidth) / 2 + itemHalf;
		for (int i = 0; i < missionItems.size(); i++) {
			Actor item = missionItems.get(i);
			// Fits each item by height. Width is used only when that would enlarge a wide item:
			// 100x50 first gives 1.4, then 70/100 = 0.7. A wide item taller than 70 keeps its
			// height-based scale.
			float scale = itemSize / item.getHeight();
			if (scale > 1f && item.getWidth() > itemSize) {
				scale = itemSize / item.getWidth();
			}

			float x = startX + i * (itemSize + itemSpace);
			// Row centre is 160 above the box bottom. With the box at 405 that is 565.
			float y = missionBox.getY() + 160f;
			// Scaling about the centre keeps the item centred on (x, y) after setScale.
			item.setOrigin(item.getWidth() / 2, item.getHeight() / 2);
			item.setScale(scale);
			item.setPosition(x - item.getWidth() / 2, y - item.getHeight() / 2);
			container.addActor(item);

			Actor itemBg = new TextureImage(Assets.getDialogScreenAtlas().findRegion("bg_collect_type"));
			itemBg.setPosition(x - itemBg.getWidth() / 2, y - itemBg.getHeight() / 2);
			// Inserted right after the item, so this backdrop is drawn over it.
			container.addActorAfter(item, itemBg);

			CountLabel count = new CountLabel("" + missionNumbers.get(i), "dialog_text");
			count.setWidth(itemSize);
			// The count spans the 70-wide slot, centred, 105 below the row centre.
			count.setPosition(x - itemHalf, y - 105f);
			count.setAlignment(Align.center);
			container.addActor(count);
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		
		// hideWithTransition switches state to Out. So once the delay passes, the close starts a
		// single time rather than on every frame.
		if (state == DialogState.Active) {
			elapsedTime += delta;
			if (elapsedTime >= showDelay && hasParent()) {
				scheduleRetry();
			}
		}
	}

	@Override
	protected void showIn() {
		// Runs when the slide-in ends, so the sound and the free-move panel only appear once the
		// dialog is in place.
		RunnableAction action = Actions.run(new Runnable() {
			@Override
			public void run() {
				activate();
				audioManager.getEffect(EffectType.ShowLevelMissions);

				LevelInfo info = game.getLevelData();
				// Free moves are offered only from level 4. The panel is centred 40 below the
				// mission box.
				if (info.level >= 4) {
					freeMovePanel = new FreeMoveDialog();
					freeMovePanel.setPosition((640 - freeMovePanel.getWidth()) / 2,
							missionBox.getY() - freeMovePanel.getHeight() - 40);
					addActor(freeMovePanel);

					freeMovePanel.setTapListener(new BoardCallback() {
						@Override
						public void onComplete() {
							((GameApp) Gdx.app.getApplicationListener()).logEvent("my_ads", "video_reward",
									"mission_dlg_free_move");
							((GameApp) Gdx.app.getApplicationListener()).showRewardedVideo(new AdListener() {
								@Override
								public void onRewarded() {
									// A reward adds 5 moves straight to the level data. The bonus
									// animation then starts from point (400, 50) of the panel,
									// converted to stage coordinates.
									game.getLevelData().moves += 5;
									Vector2 from = freeMovePanel.localToStageCoordinates(new Vector2(400, 50));
									game.showMoveBonus(from.x, from.y);
									scheduleRetry();
								}

								@Override
								public void onAdClosed() {
									scheduleRetry();
								}
							});
							// Restarts the countdown from the tap with a 4-second limit, pushing
							// back a close that was about to fire.
							elapsedTime = 0f;
							showDelay = 4f;
						}
					});
				}
			}
		});

		UiFactory.slideInFromTop(container, action);
	}

	@Override
	protected void hideWithTransition(RunnableAction action) {
		audioManager.getEffect(EffectType.DialogMissionOut);
		// Marking Out here stops act from starting a second close.
		state = DialogState.Out;
		if (freeMovePanel != null) {
			freeMovePanel.show();
		}
		// With no container there is nothing to animate. The dialog is removed at once and the
		// given action never runs.
		if (container != null) {
			UiFactory.slideOutToTop(container, action);
		} else {
			remove();
		}
	}

	@Override
	protected void buildLayout() {
		super.buildLayout();
		((GameApp) Gdx.app.getApplicationListener()).logDialog("MissionDlg");

		// Centres the 640-wide layout horizontally on the stage. For a 720-wide stage x = 40.
		container.setPosition((getStage().getWidth() - 640) / 2, 0);

		missionBox = new TextureImage(Assets.getDialogScreenAtlas().findRegion("box_mission"));
		missionBox.setSize(450, 322);
		// The box is 450x322, placed at x = 95, y = 405.
		missionBox.setPosition((640 - missionBox.getWidth()) / 2, 405);
		container.addActor(missionBox);

		Actor bg = new TextureImage(Assets.getDialogScreenAtlas().findRegion("bg_title_mission"));
		// The title banner is centred on the box and sits 85 below its top.
		bg.setPosition(missionBox.getX() + (missionBox.getWidth() - bg.getWidth()) / 2,
				missionBox.getY() + missionBox.getHeight() - 85f);
		container.addActor(bg);

		CountLabel title = new CountLabel(
				LanguageManager.getInstance().getString("alert_level") + " " + game.getLevelData().level, "fntTitle");
		title.setWidth(bg.getWidth() - 10);
		title.setPosition(bg.getX() + 5, bg.getY() + 20);
		title.setAlignment(Align.center);
		container.addActor(title);

		Actor model = new TextureImage(Assets.getDialogScreenAtlas().findRegion("model_mission"));
		model.setPosition(bg.getX() - 10, bg.getY() + 7);
		// After the inserts below, the draw order is box, model, winBg, halo, banner, title.
		container.addActorAfter(missionBox, model);

		Actor halo = new SpriteImage(Assets.getDialogScreenAtlas().findRegion("haoquang"));
		halo.setPosition(model.getX() + 100 - halo.getWidth() / 2, model.getY() + 70 - halo.getHeight() / 2);
		// The halo turns a full circle every 9 seconds, forever.
		halo.addAction(Actions.forever(Actions.rotateBy(360, 9)));
		container.addActorAfter(model, halo);

		SpineSprite winBg = new SpineSprite("effects/win_bg.xml", Assets.getDialogScreenAtlas());
		winBg.setPosition(model.getX(), model.getY());
		container.addActorBefore(halo, winBg);
		winBg.stopAnimation();

		// Must run after missionBox is positioned, since the goal row is measured from its y.
		buildMissionItems();
	}

	@Override
	protected void onNestedDismiss() {
		// Leaving through a nested dismiss also retries the level.
		game.retryLevel();
	}
}
