package app.board2;

import app.board.CountButton;

import app.game.level.BoardEvents;

import b4.f_2;

import c4.b0_2;

import w3.m_2;

class CoinFlyListener implements BoardEvents.ActorCallback {
	final GameScreen2 screen;
	final CountButton countButton;
	final String key;

	CoinFlyListener(GameScreen2 screen, CountButton countButton, String key) {
		this.screen = screen;
		this.countButton = countButton;
		this.key = key;
	}

	@Override
	public void onActor(final f_2 actor) {
		// The target is read when onActor is called, but the count is read from playerData only
		// when the last step runs, so it shows the value at landing.
		m_2 coinPosition = countButton.Y(new m_2(0, 0));
		actor.l(b0_2.F( b0_2.o(b0_2.m(coinPosition.a, coinPosition.b, .5f)),
				b0_2.x(new Runnable() {
					@Override
					public void run() {
						actor.d0();
						countButton.setCount(screen.playerData.getInt(key));
					}
				})));
	}
}
