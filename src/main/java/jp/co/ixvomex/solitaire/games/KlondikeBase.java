package jp.co.ixvomex.solitaire.games;

import jp.co.ixvomex.solitaire.cardgame.CardGameView;
import jp.co.ixvomex.solitaire.cardgame.TCard;

/**
 * Joins a game's own rules to the tableau base: the columns are the base's piles, a run is cards
 * that stack, and cards go onto another card when they lead a movable run that may be placed there.
 */
abstract class KlondikeBase extends TableauBase {
	public KlondikeBase(CardGameView view, String game) {
		super(view, game);
		columns = piles;
	}

	/**
	 * Whether card1, leading the cards moved, may be put on card2.
	 */
	protected abstract boolean canPlace(TCard card1, TCard card2);

	/**
	 * Whether card1 lies on card2 as part of one run.
	 */
	protected abstract boolean canStack(TCard card1, TCard card2);

	@Override
	protected boolean isSequence(TCard c1, TCard c2) {
		return canStack(c1, c2);
	}

	@Override
	protected boolean canMoveOnto(TCard one, TCard another) {
		return isMovableRun(one) && canPlace(one, another);
	}
}
