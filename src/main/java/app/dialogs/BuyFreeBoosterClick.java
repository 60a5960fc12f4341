/*
 * Click handler for the booster dialog's free row: it logs an ad event and shows a rewarded video,
 * whose listener holds this object to reach the dialog and booster type.
 */
package app.dialogs;

import com.badlogic.gdx.Gdx;
import com.cyrira.fruitwonderland.GameApp;

class BuyFreeBoosterClick implements Runnable {
	final BoosterDialog boosterDialog;
	final String boosterType;

	BuyFreeBoosterClick(BoosterDialog boosterDialog, String boosterType) {
		this.boosterDialog = boosterDialog;
		this.boosterType = boosterType;
	}

	@Override
	public void run() {
		((GameApp) Gdx.app.getApplicationListener()).logEvent("my_ads", "video_reward", "buy_one_free_booster");
		((GameApp) Gdx.app.getApplicationListener()).showRewardedVideo(new BuyFreeBoosterListener(this));

	}
}
