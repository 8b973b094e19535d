/*
 * Checks undo, completed runs and the end of a game on tables laid out by hand. Undo brings back
 * cards, face-down state, stock order and score after a move or a stock deal, and a move made
 * after an undo replaces the step taken back. Undo with no history costs nothing. A completed
 * king-to-ace run of one suit goes to a foundation for good and scores 100, while mixed-suit runs
 * stay on the table. Clearing the game ends it once, with time and move bonuses, a toast and a
 * stopped clock.
 */
package jp.co.ixvomex.solitaire.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import jp.co.ixvomex.solitaire.cardgame.TCard;

/**
 * Completed runs, undo and the cleared game.
 */
public class HistoryTest extends TableTest {
	@Test
	public void undoTakesBackMoveWithTheTurnedCard() {
		clearTable();
		lay(0, "9c", "6S", "5S");
		lay(1, "7D");
		layOut();
		drag(at(0, 2), top(1));
		// Dragging 6S 5S onto 7D turned the face-down 9c and cost one point.
		assertEquals(499, game().score);
		undo();
		// The lower-case 9c shows that undo turned the card face down again.
		assertEquals("9c 6S 5S", names(column(0)));
		assertEquals("7D", names(column(1)));
		// Undo leaves the score one below the move's: 500 to 499, then 498.
		assertEquals(498, game().score);
		// The 5S's drawn position has reached its laid-out one, so the undo animation has
		// finished.
		assertEquals(at(0, 3).getY(), at(0, 3).currentY, 0.01f);
	}

	@Test
	public void undoTakesBackStockDeal() {
		String dealt = names(column(6));
		ArrayList<TCard> stock = new ArrayList<TCard>(game().stock);
		tap(stock.get(stock.size() - 1));
		assertEquals(stock.size() - 7, game().stock.size());
		undo();
		// List equality checks order, so the stock comes back card for card.
		assertEquals(stock, game().stock);
		assertEquals(dealt, names(column(6)));
		assertEquals(498, game().score);
	}

	@Test
	public void moveAfterUndoReplacesTheStepTakenBack() {
		clearTable();
		lay(0, "5S");
		lay(1, "6H");
		lay(2, "4D");
		lay(3, "5C");
		layOut();
		drag(top(0), top(1));
		drag(top(2), top(1));
		undo();
		// This move takes the place of 4D onto 6H, which was undone before it.
		drag(top(2), top(3));
		undo();
		assertEquals("4D", names(column(2)));
		assertEquals("6H 5S", names(column(1)));
		undo();
		assertEquals("5S", names(column(0)));
		undo();
		// Three moves cost 3, undoing three steps gives those 3 back and costs 6, and the fourth
		// undo finds nothing and costs nothing: 494.
		assertEquals(500 - 3 + 3 - 6, game().score);
	}

	@Test
	public void undoWithNoHistoryDoesNothing() {
		String dealt = names(column(6));
		undo();
		assertEquals(500, game().score);
		assertEquals(dealt, names(column(6)));
	}

	@Test
	public void completedRunGoesToFoundationForGood() {
		clearTable();
		lay(0, "9c", "KS", "QS", "JS", "TS", "9S", "8S", "7S", "6S", "5S", "4S", "3S");
		lay(1, "5h", "2S");
		lay(2, "AS");
		layOut();
		drag(top(1), top(0));
		assertEquals(499, game().score);
		// AS onto 2S completes KS to AS, so the 13 cards leave column 0 and the 9c beneath is
		// turned face up.
		drag(top(2), top(0));
		ArrayList<TCard> foundation = game().foundations.get(0);
		assertEquals(14, foundation.size());
		assertEquals("9C", names(column(0)));
		// Two moves cost 2 and the completed run adds 100, which gives 598.
		assertEquals(500 - 2 + 100, game().score);
		assertEquals(game().getFoundationPosition(0).y, foundation.get(13).currentY, 0.01f);

		// The first undo brings back neither the run nor the 2S move, yet it costs a point; the
		// second changes neither the cards nor the score.
		undo();
		assertEquals(14, foundation.size());
		assertEquals("5h", names(column(1)));
		assertEquals("", names(column(2)));
		assertEquals("9C", names(column(0)));
		assertEquals(597, game().score);
		undo();
		assertEquals(14, foundation.size());
		assertEquals(597, game().score);
	}

	@Test
	public void mixedSuitRunsDoNotClearTheGame() {
		clearTable();
		collect(2, "KC", "QC", "JC", "TC", "9C", "8C", "7C", "6C", "5C", "4C", "3C", "2C", "AC");
		collect(3, "KD", "QD", "JD", "TD", "9D", "8D", "7D", "6D", "5D", "4D", "3D", "2D", "AD");
		lay(0, "KS", "QH", "JS", "TH", "9S", "8H", "7S", "6H", "5S", "4H", "3S", "2H");
		lay(1, "KH", "QS", "JH", "TS", "9H", "8S", "7H", "6S", "5H", "4S", "3H", "2S", "AH");
		lay(2, "AS");
		layOut();
		drag(top(2), top(0));
		assertEquals(14, column(0).size());
		// With both runs mixed in suit, column 0 keeps all 13 cards after the ace, and neither the
		// cleared state 3 nor any toast comes.
		assertTrue(game().gameState != 3);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void clearedGameEndsOnceWithBonuses() {
		clearTable();
		collect(1, "KH", "QH", "JH", "TH", "9H", "8H", "7H", "6H", "5H", "4H", "3H", "2H", "AH");
		collect(2, "KC", "QC", "JC", "TC", "9C", "8C", "7C", "6C", "5C", "4C", "3C", "2C", "AC");
		collect(3, "KD", "QD", "JD", "TD", "9D", "8D", "7D", "6D", "5D", "4D", "3D", "2D", "AD");
		lay(0, "KS", "QS", "JS", "TS", "9S", "8S", "7S", "6S", "5S", "4S", "3S", "2S");
		lay(1, "AS");
		layOut();
		// Ten idle seconds make the time bonus depend on a clock of at least 10.
		idle(10000);
		// Column 2 is empty, so top(2) is its placeholder, and the ace goes to an empty column.
		drag(top(1), top(2));
		drag(top(2), top(3));
		drag(top(3), top(1));
		assertEquals(3, game().moveCount);
		drag(top(1), top(0));
		assertEquals(3, game().gameState);
		int time = view.scoreBox.getElapsedTime();
		assertTrue(time >= 10);
		// With time 10 and four moves, this gives 500 - 4 + 100 + 70000 + 600 = 71196.
		assertEquals(500 - 4 + 100 + 700000 / time + 3000 / (4 + 1), game().score);
		assertEquals("Cleared! Score: " + game().score, ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		idle(5000);
		// The clock has stopped, since five more seconds leave the time unchanged.
		assertEquals(time, view.scoreBox.getElapsedTime());
		assertFalse(game().undo());
	}
}
