/*
 * Coin shop dialog with a purchase panel, a free-coin offer and a coin counter. After each
 * purchase or rewarded video it plays a burst of coins toward the counter. When the last coin of a
 * burst lands, the counter is refreshed from save data and onPurchased is called, so a listener
 * set through setPurchaseListener hears of the gain only after the animation. The close button
 * slides the dialog out and dismisses it.
 */
package app.dialogs;

import app.board.CoinPanel;
import app.board.CountLabel;
import app.board.ShopPanel;
import app.board.SpriteImage;
import app.board.TextureImage;
import app.board.TouchCell;
import app.game.assets.Assets;
import app.game.level.BoardEvents.AdListener;
import app.game.level.BoardEvents.BoardCallback;
import app.ui.AudioManager.EffectType;
import app.ui.LanguageManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.cyrira.fruitwonderland.GameApp;

public class PurchaseCoinDialog extends BaseDialog {
	/**
	 * Created last in buildLayout. The shop and free-coin callbacks read it only when they fire,
	 * by which time it is set.
	 */
	private CoinPanel coinCounter;
	private BoardCallback onPurchased;

	@Override
	protected void buildLayout() {
		super.buildLayout();
		((GameApp) Gdx.app.getApplicationListener()).logDialog("PurchaseCoinDlg");

		Actor box = new TextureImage(Assets.getDialogScreenAtlas().findRegion("box_pause"));
		box.setSize(450, 400);
		box.setPosition((640 - box.getWidth()) / 2, 170);
		container.addActor(box);

		Actor bg = new TextureImage(Assets.getDialogScreenAtlas().findRegion("shop_title"));
		bg.setPosition((640 - bg.getWidth()) / 2, box.getY() + box.getHeight() - 70f);
		container.addActor(bg);

		CountLabel title = new CountLabel(LanguageManager.getInstance().getString("buy_coin_title_dlg"), "fntTitle");
		title.setWidth(287);
		title.setPosition(bg.getX() + 98, bg.getY() + 143);
		title.setAlignment(Align.center);
		title.setFontScale(LanguageManager.getInstance().getScale("title_ask_exit"));
		container.addActor(title);

		ShopPanel shop = new ShopPanel(true);
		shop.setPosition(box.getX() + 30, box.getY() + 35);
		shop.setPurchaseListener(new BoardCallback() {
			@Override
			public void onComplete() {
				// Coins fly to the counter's origin in stage coordinates.
				Vector2 p = coinCounter.localToStageCoordinates(new Vector2(0, 0));
				animateCoins(p.x, p.y);
			}
		});
		container.addActor(shop);

		final FreeCoinDialog freeCoin = new FreeCoinDialog();
		freeCoin.setPosition((640 - freeCoin.getWidth()) / 2, box.getY() - freeCoin.getHeight() - 22);
		freeCoin.setTapListener(new BoardCallback() {
			@Override
			public void onComplete() {
				((GameApp) Gdx.app.getApplicationListener()).logEvent("my_ads", "video_reward", "win_dlg_100_coin");
				((GameApp) Gdx.app.getApplicationListener()).showRewardedVideo(new AdListener() {
					@Override
					public void onRewarded() {
						audioManager.getEffect(EffectType.GetCoin);
						// The reward grants 100 coins and saves them at once, before the animation
						// starts.
						saveData.addCoins(100);
						saveData.flush();
						Vector2 p = coinCounter.localToStageCoordinates(new Vector2(0, 0));
						animateCoins(p.x, p.y);
						freeCoin.show();
					}

					@Override
					public void onAdClosed() {
					}
				});
			}
		});
		// Index 0 puts the free-coin offer beneath every other container child.
		container.addActorAt(0, freeCoin);

		TouchCell btnClose = new TouchCell(Assets.getDialogScreenAtlas().findRegion("btn_close"));
		btnClose.setPosition(bg.getX() + 389, bg.getY() + 121);
		container.addActor(btnClose);
		btnClose.bindClick(Actions.run(new Runnable() {
			@Override
			public void run() {
				hideWithTransition(Actions.run(new Runnable() {
					@Override
					public void run() {
						dismiss();
					}
				}));
			}
		}));

		coinCounter = new CoinPanel();
		coinCounter.disablePlus();
		coinCounter.setPosition(bg.getX() + 100, bg.getY() + 65);
		container.addActor(coinCounter);
	}

	public void setPurchaseListener(BoardCallback callback) {
		onPurchased = callback;		
	}

	private void animateCoins(final float endX, final float endY) {
		// Without a stage there is nothing to animate, so the counter is refreshed and the
		// listener notified at once.
		if (getStage() == null) {
			if (coinCounter != null) {
				coinCounter.setCoinCount(saveData.getCoins());
			}
			if (onPurchased != null) {
				onPurchased.onComplete();
			}
			return;
		}

		// Each call gets its own layer, so overlapping bursts finish and notify separately.
		final Group layer = new Group();
		addActor(layer);
		
		Actor blur = new SpriteImage(Assets.getDialogScreenAtlas().findRegion("blur"));
		// The blur covers the whole stage behind the coins.
		blur.setSize(getStage().getWidth(), getStage().getHeight());
		layer.addActor(blur);

		float fromX = getStage().getWidth() / 2;
		float fromY = getStage().getHeight() / 2;

		for (int i = 0; i < 10; i++) {
			final SpriteImage coin = new SpriteImage(Assets.getDialogScreenAtlas().findRegion("coin"));
			coin.setZIndex(1);
			coin.setScale(0.1f);
			// Start points scatter in 50-unit steps up to 150 either side of the stage centre, so
			// coins may overlap.
			coin.setPosition(fromX + MathUtils.random(-3, 3) * 50, fromY + MathUtils.random(-3, 3) * 50);
			layer.addActor(coin);

			// Each coin bounces from scale 0.1 to 1.2 in 0.5 s, holds for 0.5 s, then flies for
			// 0.4 s: 1.4 s in all.
			coin.addAction(Actions.sequence(
					Actions.scaleTo(1.2f, 1.2f, 0.5f, Interpolation.bounceIn),
					Actions.delay(0.5f),
					Actions.moveTo(endX, endY, 0.4f),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							coin.remove();
							audioManager.getEffect(EffectType.GetCoin);
							
							// the blur backdrop is the last child once every coin has arrived
							if (layer.getChildren().size == 1) {
								// Removing the layer drops the blur. The counter then reads the
								// saved total, which already includes the gain.
								layer.remove();
								coinCounter.setCoinCount(saveData.getCoins());								
								if (onPurchased != null) {
									onPurchased.onComplete();
								}
							}
						}
					})));
		}
	}
}
