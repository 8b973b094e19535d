package jp.co.ixvomex.solitaire.games;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.ixvomex.solitaire.cardgame.TCard;

/**
 * One step of the history: each card that the step changed, with its zone, column, face and
 * movable flag from before the step, and the step's score change.
 */
final class CardUndoItem {
	final ArrayList<TCard> cards = new ArrayList<TCard>();
	final ArrayList<int[]> states = new ArrayList<int[]>();
	int score;

	CardUndoItem() {
	}

	/**
	 * Notes every card as it is now, in drawing order, which within a pile is the pile's order.
	 */
	CardUndoItem(ArrayList<TCard> table) {
		for (TCard card : table) {
			cards.add(card);
			states.add(stateOf(card));
		}
	}

	static int[] stateOf(TCard card) {
		return new int[] {card.getZone(), card.getColumn(), card.isFaceUp() ? 1 : 0, card.movable ? 1 : 0};
	}

	/**
	 * Keeps only the cards that the step changed; false when the step changed nothing.
	 */
	boolean keepChanges() {
		for (int i = cards.size() - 1; i >= 0; i--) {
			if (Arrays.equals(states.get(i), stateOf(cards.get(i)))) {
				cards.remove(i);
				states.remove(i);
			}
		}
		return !cards.isEmpty() || score != 0;
	}
}
