/*
 * Ad listener for the free booster row. Closing the ad does nothing; a reward passes an icon to
 * the dialog's callback, removes the free button, marks the free booster claimed and adds one
 * booster at zero cost.
 */
package app.dialogs;

import app.game.level.BoardEvents;

class BuyFreeBoosterListener implements BoardEvents.AdListener {

	final BuyFreeBoosterClick click;

	BuyFreeBoosterListener(BuyFreeBoosterClick buyFreeBoosterClick) {
		this.click = buyFreeBoosterClick;
	}

	@Override
	public void onAdClosed() {

	}

	@Override
	public void onRewarded() {
		if (click.boosterDialog.callback != null) {
			click.boosterDialog.callback.onActor(click.boosterDialog.buildBoosterIcon(click.boosterDialog.freeButton));
		}
		click.boosterDialog.freeButton.remove();
		click.boosterDialog.saveData.putBoolean("one_booster_free", true);
		click.boosterDialog.applyPurchase(1, 0, click.boosterType);
	}
}
