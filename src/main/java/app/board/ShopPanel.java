/*
 * Builds the coin shop from three gold packs, each an image with an optional badge and a green
 * price button that starts a store purchase. Creating the panel installs the billing manager with
 * three consumable offers. Once installed, it restores past purchases and loads localized prices,
 * which are saved to the clock and written into the buttons' price labels on the render thread.
 * Each completed or restored purchase adds the pack's coins, saves the clock, shows a toast, logs
 * an event and notifies the purchase listener.
 */
package app.board;

import app.game.assets.Assets;
import app.game.assets.GameConfig;
import app.game.assets.UiFactory;
import app.game.level.BoardEvents;
import app.game.level.Clock;
import app.ui.LanguageManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.InformationFinder;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.cyrira.fruitwonderland.GameApp;
import java.util.ArrayList;
import java.util.List;

public class ShopPanel extends Group {
	private BoardEvents.BoardCallback purchaseListener;
	private final Clock progress;
	private List<CountLabel> goldButtons;

	public ShopPanel(boolean isLevelScreen) {
		super();

		progress = ((GameApp) Gdx.app.getApplicationListener()).getClock();
		setupBilling();

		// Packs stack upward from y 0 with the largest at the bottom; on the level screen the
		// height is 105 * 2 + 100 = 310.
		float spacingY = isLevelScreen ? 105f : 100f;
		goldButtons = new ArrayList<CountLabel>(3);
		addPack(25, 0, 3000, "gold_3000", "3$", Assets.getDialogScreenAtlas().findRegion("gold_box2"));
		addPack(25, spacingY, 1200, "gold_1200", "2$", Assets.getDialogScreenAtlas().findRegion("gold_box1"));
		addPack(25, spacingY * 2, 500, "gold_500", "1$", Assets.getDialogScreenAtlas().findRegion("gold_box0"));

		setHeight(spacingY * 2 + 100f);
	}

	private void addPack(float x, float y, final int amount, final String id, String label, TextureRegion tex) {
		Group parent = new Group();
		parent.setPosition(x, y);
		addActor(parent);
		TextureImage sprite = new TextureImage(tex);
		parent.addActor(sprite);

		// The 1200 pack gets the sale badge and the 3000 pack the best badge; the 500 pack has
		// neither.
		if (id.equals("gold_1200")){
			TextureImage bestsale = new TextureImage(Assets.getDialogScreenAtlas().findRegion("sale"));
			bestsale.setOrigin(Align.bottomLeft);
			bestsale.setScale(0.8f);
			bestsale.setPosition(68,55);
			parent.addActor(bestsale);
		} else if (id.equals("gold_3000")){
			TextureImage bestsale = new TextureImage(Assets.getDialogScreenAtlas().findRegion("best"));
			bestsale.setOrigin(Align.bottomLeft);
			bestsale.setScale(0.8f);
			bestsale.setPosition(68,55);
			parent.addActor(bestsale);
		}

		progress.getPrice(id).equals("");
		TouchCell button = UiFactory.createGreenButton(label, id);

		button.setOrigin(Align.center);
		button.setPosition(sprite.getX() + 200, sprite.getY() + (sprite.getHeight() - button.getHeight()) / 2);
		parent.addActor(button);
		// Every pack uses the same x, so the width ends at the button's right edge.
		setWidth(button.getX() + button.getWidth());

		// Keeps the button's price label, looked up by the pack id, so refreshPrices can overwrite
		// its text.
		goldButtons.add((CountLabel) UiFactory.findActorByName(button, id));
		button.bindClick(Actions.run(new Runnable() {
			@Override
			public void run() {
				startPurchase(id);
			}
		}));

		parent.addActor(button);
	}

	private void refreshPrices() {
		InformationFinder inv = ((GameApp) Gdx.app.getApplicationListener()).billing;
		if (inv == null)
			return;

		for (final String id : GameConfig.goldPackIds) {
			Information product = inv.getInformation(id);
			// Products the store can't describe keep their current label.
			if (product == null || product.equals(Information.UNAVAILABLE))
				continue;
			progress.setPrice(id, product.getLocalPricing());
			final String price = product.getLocalPricing();
			// postRunnable moves the label update onto the render thread; labels that are no
			// longer attached, or that carry another id, are skipped.
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					if (goldButtons != null) {
						for (CountLabel btn : goldButtons) {
							if (btn.hasParent() && btn.getUserObject() != null && btn.getUserObject().toString().equals(id))
								btn.setText(price);
						}
					}
				}
			});
		}

		progress.flush();
	}

	private void onPurchase(String id) {
		// An id outside the three packs adds no coins but still saves and reports success.
		switch (id) {
			case "gold_1200":
				progress.addCoins(1200);
				break;
			case "gold_3000":
				progress.addCoins(3000);
				break;
			case "gold_500":
				progress.addCoins(500);
				break;
		}
		progress.flush();
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				((GameApp) Gdx.app.getApplicationListener()).showToast(LanguageManager.getInstance().getString("purchase_success"));
				((GameApp) Gdx.app.getApplicationListener()).logEvent("my_game", "buy_coin", id);
				if (purchaseListener != null) {
					purchaseListener.onComplete();
				}
			}
		});

	}

	private void startPurchase(String sku) {
		PurchaseManager client = ((GameApp) Gdx.app.getApplicationListener()).billing;
		// Nothing happens when the application has no billing manager.
		if (client != null)
			client.purchase(sku);
	}

	private void restoreBilling() {
		PurchaseManager client = ((GameApp) Gdx.app.getApplicationListener()).billing;
		if (client != null)
			client.purchaseRestore();
	}

	public void setupBilling() {
		PurchaseManagerConfig parms = new PurchaseManagerConfig();

		parms.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("gold_500"));
		parms.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("gold_1200"));
		parms.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("gold_3000"));

		parms.addStoreParam("GooglePlay", "YOUR_GOOGLE_PLAY_LICENSE_KEY");

		((GameApp) Gdx.app.getApplicationListener()).billing.install(new PurchaseObserver() {
			@Override
			public void handleInstallError(Throwable e) {
			}

			@Override
			public void handleRestoreError(Throwable e) {
			}

			@Override
			public void handleInstall() {
				// Prices are loaded only after the store reports a successful install.
				restoreBilling();
				refreshPrices();
			}

			@Override
			public void handlePurchaseError(Throwable e) {
			}

			@Override
			public void handleRestore(Transaction[] purchases) {
				// Every restored transaction credits its pack's coins through onPurchase.
				if (purchases != null && purchases.length > 0) {
					for (int i = 0; i < purchases.length; i++) {
						String sku = purchases[i].getIdentifier();
						onPurchase(sku);
					}
				}
			}

			@Override
			public void handlePurchase(Transaction purchase) {
				// Only transactions marked as purchased credit coins.
				if (!purchase.isPurchased()) {
					return;
				}
				String sku = purchase.getIdentifier();
				onPurchase(sku);
			}

			@Override
			public void handlePurchaseCanceled() {
			}
		}, parms, true);
	}

	public void setPurchaseListener(BoardEvents.BoardCallback listener) {
		this.purchaseListener = listener;
	}
}
