/*
 * Shop dialog for one booster type. buildLayout draws bundles of four, two and one at coin prices,
 * plus a free rewarded-video row until the free booster has been claimed. Every purchase goes
 * through applyPurchase, which updates the saved booster count and coins and refreshes all row
 * labels. A successful purchase hands a booster icon, built at the tapped button, to the caller's
 * ActorCallback. On activation the dialog counts its openings and, after enough of them, nests a
 * VideoBoosterDialog offering a rewarded ad.
 */
package app.dialogs;

import app.board.CoinPanel;
import app.board.CountLabel;
import app.board.SpriteImage;
import app.board.TextureImage;
import app.board.TouchCell;
import app.game.assets.Assets;
import app.game.assets.UiFactory;
import app.game.level.BoardEvents;
import app.ui.LanguageManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.cyrira.fruitwonderland.GameApp;

import java.util.ArrayList;

public class BoosterDialog extends BaseDialog {
	/**
	 * applyPurchase writes to this panel for paid purchases; it is created at the end of
	 * buildLayout, before any buy button can be tapped.
	 */
	CoinPanel coinCounter;
	private ArrayList<CountLabel> countLabels;
	/**
	 * Reset to null by each addBoosterRow call and set only by the zero-price row, which is added
	 * last, so it is non-null only when the free row is shown.
	 */
	TouchCell freeButton;

	public BoosterDialog(String boosterId, String boosterType, BoardEvents.ActorCallback callback) {
		this.callback = callback;
		this.boosterType = boosterType;
		this.boosterId = boosterId;
		// Hammer doubles every bundle size (8, 4 and 2 instead of 4, 2 and 1); Color raises the
		// base price from 150 to 250 coins.
		if (boosterType.equals("Hammer")) {
			quantityMultiplier = 2;
			randomIndex = MathUtils.random(1, 8);
		} else if (boosterType.equals("Color")) {
			basePrice = 250;
			randomIndex = MathUtils.random(1, 12);
		} else randomIndex = MathUtils.random(1, 8);
		// A roll of 5 is cleared, and is restored only by the rewarded-video check callback. That
		// check runs only if at least 4 * 3600 * 1000 ms, four hours, have passed since the stored
		// timestamp.
		if (randomIndex == 5) {
			randomIndex = 0;
			long time = saveData.getLong("LastestVideoRewardedBooster", 0);
			if (System.currentTimeMillis() >= time + 4 * 3600 * 1000) {
				((GameApp) Gdx.app.getApplicationListener()).checkRewardedVideo(new BoardEvents.BoardCallback() {
					@Override
					public void onComplete() {
						randomIndex = 5;
					}
				});
			}
		}
	}


	int basePrice = 150;
	int quantityMultiplier = 1;
	private int randomIndex = 0;
	BoardEvents.ActorCallback callback;
	String boosterType;
	String boosterId;

	/**
	 * Builds a copy of the booster icon centred on btn's stage position, with a rotating glow
	 * behind it at child index 0. The copy is attached to this dialog rather than the container
	 * and returned for the caller's callback.
	 */
	final Actor buildBoosterIcon(Actor btn) {
		Group group = new Group();
		Vector2 pos = btn.localToStageCoordinates(new Vector2(0, 0));
		Actor img = new SpriteImage(Assets.getDialogScreenAtlas().findRegion(boosterId));
		group.addActor(img);
		group.setSize(img.getWidth(), img.getHeight());
		group.setPosition(pos.x - group.getWidth() / 2,
				pos.y - group.getHeight() / 2);
		Actor glow = new SpriteImage(Assets.getMainIconEffectAtlas().findRegion("win_item2"));
		glow.setOrigin(Align.center);
		glow.addAction(Actions.forever(Actions.rotateBy(10, 0.15f)));
		glow.setPosition((group.getWidth() - glow.getWidth()) / 2,
				(group.getHeight() - glow.getHeight()) / 2 + 9);
		glow.setScale(0.8f);
		glow.setTouchable(Touchable.disabled);
		group.addActorAt(0, glow);
		addActor(group);
		return group;
	}


	/**
	 * Adds one purchase row to the container: a background box, the booster icon, a badge with the
	 * owned count of this type, the bundle size, and either a free button (price 0) or a
	 * coin-price buy button.
	 */
	private void addBoosterRow(float x, float y, final int price, final int count, final String type, String icon) {
		Group group = new Group();
		group.setPosition(x, y);
		container.addActor(group);

		Actor box = new SpriteImage(Assets.getDefaultLevelAtlas().findRegion("booster_bg"));
		group.addActor(box);

		Actor booster = new SpriteImage(Assets.getDialogScreenAtlas().findRegion(icon));
		booster.setPosition((box.getWidth() - booster.getWidth()) / 2, 4);
		group.addActor(booster);

		Actor icoCoin = new SpriteImage(Assets.getDialogScreenAtlas().findRegion("bg_number_coin"));
		icoCoin.setTouchable(Touchable.disabled);
		icoCoin.setPosition(box.getWidth() - 35, 0);
		group.addActor(icoCoin);

		CountLabel label = new CountLabel("" + saveData.getInteger(type, 0), "booster");
		label.setWidth(icoCoin.getWidth());
		label.setAlignment(Align.center);
		label.setPosition(icoCoin.getX(), icoCoin.getY());
		label.setFontScale(0.55f);
		group.addActor(label);
		// Every row's count label is kept so applyPurchase can refresh them all after any
		// purchase.
		countLabels.add(label);

		Actor quantityLabel = new CountLabel("x" + count, "dialog_text");
		quantityLabel.setPosition(97, 12);
		group.addActor(quantityLabel);

		freeButton = null;

		if (price == 0) {
			freeButton = UiFactory.createFreeButton();
			freeButton.setPosition(180, 2);
			freeButton.setOrigin(Align.bottomLeft);
			freeButton.bindClick(Actions.run(new BuyFreeBoosterClick(this, type)));
			group.addActor(freeButton);
		} else {
			final TouchCell btnBuy = UiFactory.createCoinCountButton(price);
			btnBuy.setPosition(210, 2);
			btnBuy.setOrigin(Align.bottom);
			btnBuy.bindClick(Actions.run(new Runnable() {
				@Override
				public void run() {
					// With too few coins the tap does nothing. Otherwise a "-price coins" label
					// slides in at the button, the purchase is applied and the icon is handed to
					// the callback.
					if (saveData.getCoins() >= price) {
						CountLabel label = new CountLabel("-" + price + " " + LanguageManager.getInstance().getString(
								"coins"), "dialog_text");
						label.setFontScale(0.8f);
						Vector2 pos = btnBuy.localToAscendantCoordinates(container, new Vector2(0, 0));
						label.setPosition(pos.x, pos.y);
						UiFactory.animateSlideIn(label, 0.7f, 100);
						container.addActor(label);

						applyPurchase(count, price, type);
						if (callback != null) {
							callback.onActor(buildBoosterIcon(btnBuy));
						}
					}
				}
			}));
			group.addActor(btnBuy);
		}
	}

	/**
	 * Adds count boosters of type to the save, takes price coins and records them as spent, then
	 * flushes. All rows share one type, so every label gets the same new count.
	 */
	final void applyPurchase(int count, int price, String type) {
		int owned = saveData.getInteger(type);
		saveData.putInteger(type, owned + count);
		saveData.addCoins(-price);
		saveData.addSpentCoins(price);
		saveData.flush();
		if (countLabels != null) {
			for (int j = 0, imax = countLabels.size(); j < imax; j++) {
				countLabels.get(j).setText("" + saveData.getInteger(type, 0));
			}
		}
		// The free path passes price 0, so the coin panel update and the purchase analytics event
		// are skipped.
		if (price > 0) {
			coinCounter.setCoinCount(saveData.getCoins());
			((GameApp) Gdx.app.getApplicationListener()).logEvent("my_game", "buy_booster", type);
		}

	}

	@Override
	protected void activate() {
		super.activate();
		// count holds the value before this increment. The offer below needs it to be at least 5,
		// which is the sixth activation since the last reset, together with three or more launches
		// and a shown free row.
		final int count = saveData.getInteger("countWatchVideoForFreeOnBooster", 0);
		saveData.putInteger("countWatchVideoForFreeOnBooster", count + 1);
		saveData.flush();
		((GameApp) Gdx.app.getApplicationListener()).checkRewardInterstitial(new BoardEvents.BoardCallback() {
			@Override
			public void onComplete() {
				if (count >= 5 && saveData.getInteger("launch_count") >= 3 && freeButton != null) {
					// Resetting the counter restarts the count of openings before the next offer.
					saveData.putInteger("countWatchVideoForFreeOnBooster", 0);
					saveData.flush();
					final VideoBoosterDialog diag = new VideoBoosterDialog(boosterId, new BoardEvents.BoardCallback() {
						@Override
						public void onComplete() {
							((GameApp) Gdx.app.getApplicationListener()).showOfferRewardedAd(new BoardEvents.AdListener() {
								@Override
								public void onAdClosed() {
								}

								@Override
								public void onRewarded() {
									// Same reward handling as BuyFreeBoosterListener.onRewarded:
									// the icon goes to the callback, the free button is removed,
									// the free flag is set and one booster is added at no cost.
									if (callback != null) {
										callback.onActor(buildBoosterIcon(freeButton));
									}
									if (freeButton != null) freeButton.remove();
									saveData.putBoolean("one_booster_free", true);
									applyPurchase(1, 0, boosterType);
								}
							});
						}
					});
					// Added as a child of this dialog, so dismissNested reaches it before this
					// dialog.
					addActor(diag);
				}
			}
		});
	}

	@Override
	protected void buildLayout() {
		super.buildLayout();
		((GameApp) Gdx.app.getApplicationListener()).logDialog("BuyOneBoosterTypeDlg");

		Actor box = new TextureImage(Assets.getDialogScreenAtlas().findRegion("box_pause"));
		box.setSize(450, 500);
		box.setPosition((640 - box.getWidth()) / 2, 259);
		container.addActor(box);

		Actor shop = new TextureImage(Assets.getDialogScreenAtlas().findRegion("shop_title"));
		shop.setPosition((640 - shop.getWidth()) / 2, box.getY() + box.getHeight() - 70);
		container.addActor(shop);

		CountLabel title = new CountLabel(LanguageManager.getInstance().getString(
				"buy_booster"), "fntTitle");
		title.setWidth(287);
		title.setPosition(shop.getX() + 98, shop.getY() + 143);
		title.setAlignment(Align.center);
		container.addActor(title);

		TouchCell closeBtn = new TouchCell(Assets.getDialogScreenAtlas().findRegion("btn_close"));
		closeBtn.setPosition(shop.getX() + 389, shop.getY() + 121);
		container.addActor(closeBtn);
		closeBtn.bindClick(Actions.run(
				new Runnable() {
					@Override
					public void run() {
						hideWithTransition(Actions.run(new Runnable() {
							@Override
							public void run() {
								dismiss();
							}
						}));
					}
				}
		));

		countLabels = new ArrayList<CountLabel>(3);

		final float paddingLeft = 60;
		float y = 120;
		// The box bottom is at 259, so rows start at 259 + 120 - 20 = 359. When the free row will
		// be added they start 47.5 lower, at 311.5, so that four rows 95 apart fit.
		float originY = box.getY() + y - 20;
		if (!saveData.getBoolean("one_booster_free")) {
			originY -= 47.5f;
		}
		// With basePrice 150, four cost (int)(150 * 4 * 0.8) = 480, two cost (int)(150 * 2 * 0.9)
		// = 270 and one costs 150; with 250 the prices are 800, 450 and 250.
		addBoosterRow(box.getX() + paddingLeft, originY,
				(int) ((basePrice) * 4 * 0.8), 4 * quantityMultiplier, boosterType, boosterId);
		addBoosterRow(box.getX() + paddingLeft, originY + 95,
				(int) ((basePrice) * 2 * 0.9), 2 * quantityMultiplier, boosterType, boosterId);
		addBoosterRow(box.getX() + paddingLeft, originY + 190,
				basePrice, quantityMultiplier, boosterType, boosterId);
		// Once a rewarded purchase sets one_booster_free, the free row no longer appears.
		if (!saveData.getBoolean("one_booster_free")) {
			addBoosterRow(box.getX() + paddingLeft, originY + 285, 0, 1, boosterType, boosterId);
		}

		coinCounter = new CoinPanel();
		coinCounter.setPosition(shop.getX() + 100, shop.getY() + 65);
		container.addActor(coinCounter);
	}

	/**
	 * Pauses gameplay but, unlike the base class, leaves the banner where it is.
	 */
	@Override
	protected void setupBackdrop() {
		((GameApp) Gdx.app.getApplicationListener()).pauseGameplay();
	}
}
