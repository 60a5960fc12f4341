/*
 * Opens the coin shop from the normal map and checks both ways to gain coins. A pack adds coins
 * and shows a toast only when the store reports a paid purchase. The free banner adds 100 coins
 * only after the rewarded video's reward callback. PaidStore replaces the game's billing field for
 * the second half of the first test, so that store answers every purchase as paid at once.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.board.CoinPanel;
import app.board.TouchCell;
import app.dialogs.FreeCoinDialog;
import app.dialogs.PurchaseCoinDialog;

import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

import org.junit.Test;

/** Coins: the three packs (J28) and the free 100 coins banner (J29). */
public class CoinShopTest extends MenuTest {
	/** A store where every purchase is paid, at a local price: for the tests alone. */
	private static final class PaidStore implements PurchaseManager {
		private PurchaseObserver observer;

		@Override public String storeName() { return "paid test store"; }
		/**
		 * Keeps the observer so purchase() and purchaseRestore() can answer later, and reports the
		 * install at once.
		 */
		@Override public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean fetch) {
			this.observer = observer;
			observer.handleInstall();
		}
		@Override public boolean installed() { return observer != null; }
		@Override public void dispose() { observer = null; }
		@Override public void purchase(String identifier) {
			Transaction paid = new Transaction();
			paid.setIdentifier(identifier);
			observer.handlePurchase(paid);
		}
		@Override public void purchaseRestore() { observer.handleRestore(new Transaction[0]); }
		@Override public Information getInformation(String identifier) {
			// The price is cut from the identifier after its first five characters: "gold_1200"
			// gives "1200 €", which is the label the test taps below.
			return Information.newBuilder().localPricing(identifier.substring(5) + " €").build();
		}
	}

	private void openShop() throws Exception {
		run.tap("home_play");
		waitScreen(ResultScreen.class);
		assertTrue(run.tap(find(CoinPanel.class)));
		dialog(PurchaseCoinDialog.class);
	}

	@Test
	public void packsAddCoinsOnlyWhenTheStorePaid() throws Exception {
		start();
		openShop();
		assertTrue(shows("sale") && shows("best") && shows("2$") && shows("3$"));
		TouchCell pack = (TouchCell) run.button("1$");
		run.tap("1$");
		// Under the default store the pack only turns busy and back again; no coins and no toast
		// follow.
		run.waitFor(() -> !pack.busy, 5);
		assertEquals(0, coins());
		assertFalse(run.hostCalled("showToast"));
		run.tap("btn_close");
		closed(PurchaseCoinDialog.class);

		// The paid store is put in place while the shop is closed, before the dialog is opened
		// again.
		run.game.billing = new PaidStore();
		assertTrue(run.tap(find(CoinPanel.class)));
		dialog(PurchaseCoinDialog.class);
		run.tap("1200 €");
		run.waitFor(() -> run.hostCalled("logStringEvent[my_game, buy_coin, gold_1200]"), 5);
		assertTrue(run.hostCalled("showToast[Purchase complete]"));
		assertEquals("1200", saved("Coin"));
		assertEquals("3000 €", saved("price_gold_3000"));
		run.waitFor(() -> shows("1200"), 5);
	}

	@Test
	public void freeBannerGivesOneHundredCoinsOnlyForAWatchedVideo() throws Exception {
		start("Coin=5");
		openShop();
		FreeCoinDialog banner = find(FreeCoinDialog.class);
		float x = banner.getX();
		run.tap("Free");
		run.waitFor(() -> run.hostCalled("showRewardedVideo"), 5);
		assertTrue(run.hostCalled("logStringEvent[my_ads, video_reward, win_dlg_100_coin]"));
		// Closing the video early must leave the 5 seeded coins untouched; only onRewarded adds
		// 100, giving the saved 105.
		watchVideo(false);
		assertEquals(5, coins());
		watchVideo(true);
		assertEquals("105", saved("Coin"));
		// After the reward the banner slides away, ending more than 799 units right of where it
		// stood.
		run.waitFor(() -> banner.getX() > x + 799, 5);
	}
}
