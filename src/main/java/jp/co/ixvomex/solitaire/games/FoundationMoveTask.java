/*
 * Runnable that, under the game's lock, counts a move, sends the card to the given foundation and
 * checks for completion; while animating or paused it only clears the view's busy flag.
 */
package jp.co.ixvomex.solitaire.games;

import jp.co.ixvomex.solitaire.cardgame.CardGameView;
import jp.co.ixvomex.solitaire.cardgame.TCard;

class FoundationMoveTask implements Runnable
{
	TCard card;
    int column;
	TableauBase game;
	 public void run() {
			synchronized (game) {
				if (game.view != null) {
					if (CardGameView.isAnimating()) {
						game.view.busy = false;
					} else if (CardGame.paused) {
						game.view.busy = false;
					} else {
						if (card.getZone() != 1 && !CardGame.paused) {
							game.moveCount++;
							if (game.moveToFoundation(card, column, true)) {
								game.checkCompleted();
							}
						}
						game.view.busy = false;
					}
				}
			}

	    }
}
