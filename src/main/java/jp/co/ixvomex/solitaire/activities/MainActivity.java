/*
 * Fills the screen with a table view, puts game "40" on it, and sets the shared CardGame.paused
 * flag while the screen is not in front.
 */
package jp.co.ixvomex.solitaire.activities;

import android.os.Bundle;

import jp.co.ixvomex.solitaire.cardgame.CardGameView;
import jp.co.ixvomex.solitaire.games.CardGame;

/**
 * The game screen: the table, dealing Spiderette first.
 */
public class MainActivity extends MyBaseActivity {
	private static final String FIRST_GAME = "40";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CardGameView view = new CardGameView(this);
		setContentView(view);
		// The view has no size yet here, so the deal waits for onSizeChanged.
		view.setGame(CardGame.create(view, FIRST_GAME));
	}

	@Override
	protected void onResume() {
		super.onResume();
		CardGame.paused = false;
	}

	@Override
	protected void onPause() {
		CardGame.paused = true;
		super.onPause();
	}
}
