/*
 * Touch tests on Spiderette's seven columns. A tap turns a face-down top card, moves a card (or
 * the run it sits in) to a fitting column or else to an empty one, or deals one stock card to each
 * column, which is refused while a column is empty. Drags move runs and turn the card left behind,
 * and refused drops snap back without changing the score. A long press spreads a squeezed column
 * until the next touch, and the hint button first marks a move, then plays it.
 */
package jp.co.ixvomex.solitaire.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import jp.co.ixvomex.solitaire.cardgame.TCard;
import jp.co.ixvomex.solitaire.cardgame.Toolbar;

/**
 * Taps, drags, spreads and hints on Spiderette's table.
 */
public class PlayTest extends TableTest {
	@Test
	public void tapTurnsMovesAndDeals() {
		clearTable();
		lay(0, "9c", "5S");
		lay(1, "6H");
		lay(2, "kd");
		lay(3, "8D");
		lay(4, "3H");
		lay(5, "2H");
		lay(6, "4C");
		layOut();
		// A face-down top card is only turned, with no move and no score change.
		tap(top(2));
		assertEquals("KD", names(column(2)));
		// 5S fits only on 6H, the move costs a point, and the 9c left behind turns up.
		tap(top(0));
		assertEquals("6H 5S", names(column(1)));
		assertEquals("9C", names(column(0)));
		assertEquals(499, game().score);

		int stock = game().stock.size();
		// Each of the seven columns gets one face-up stock card on top.
		tap(game().stock.get(stock - 1));
		assertEquals(stock - 7, game().stock.size());
		for (int i = 0; i < 7; i++) {
			assertTrue(top(i).isFaceUp());
			assertEquals(0, top(i).getZone());
		}
		assertEquals("9C " + name(top(0)), names(column(0)));
	}

	@Test
	public void stockRefusedWhileAColumnIsEmpty() {
		clearTable();
		lay(0, "9C");
		lay(1, "6H");
		lay(2, "KD");
		lay(3, "8D");
		lay(4, "3H");
		lay(5, "2H");
		layOut();
		int stock = game().stock.size();
		// Column 6 holds only its placeholder, so the deal is refused with a toast and nothing
		// moves.
		tap(game().stock.get(stock - 1));
		assertEquals("Cannot deal while a column is empty.", ShadowToast.getTextOfLatestToast());
		assertEquals(stock, game().stock.size());
		assertEquals(1, column(6).size());
	}

	@Test
	public void lastDealGoesToTheFirstColumns() {
		// The 24 stock cards go out as 7, 7, 7 and then 3, leaving only the placeholder.
		for (int deal = 0; deal < 4; deal++) {
			tap(game().stock.get(game().stock.size() - 1));
		}
		assertEquals(1, game().stock.size());
		for (int i = 0; i < 7; i++) {
			// Worked: column 0 ends with 1 + 4 = 5 cards and column 6 with 7 + 3 = 10, since the
			// last 3 went to columns 0 to 2.
			assertEquals(i + 1 + (i < 3 ? 4 : 3), column(i).size() - 1);
		}
	}

	@Test
	public void tapMovesToAnEmptyColumnWhenNoCardFits() {
		clearTable();
		lay(0, "9c", "QS");
		lay(1, "6H");
		lay(3, "8D");
		layOut();
		// QS fits on no top card, so it goes to column 2, the lowest-numbered empty column here.
		tap(top(0));
		assertEquals("QS", names(column(2)));
		assertEquals(499, game().score);
	}

	@Test
	public void tapInsideRunMovesTheRun() {
		clearTable();
		lay(0, "9c", "6S", "5S", "4S");
		lay(1, "7H");
		layOut();
		// Tapping 6S inside the run 6S 5S 4S takes all three onto 7H for one point.
		tap(at(0, 2));
		assertEquals("7H 6S 5S 4S", names(column(1)));
		assertEquals(499, game().score);
	}

	@Test
	public void dragMovesRunAndTurnsTheCardLeft() {
		clearTable();
		lay(0, "9c", "6S", "5S");
		lay(1, "7D");
		layOut();
		drag(at(0, 2), top(1));
		assertEquals("7D 6S 5S", names(column(1)));
		assertEquals("9C", names(column(0)));
		// The 9c that lay under the run is now turned.
		assertTrue(at(0, 1).isTurned());
		assertEquals(499, game().score);
		// The moved run's drawn position matches its laid-out one once the animation ends.
		assertEquals(top(1).getY(), top(1).currentY, 0.01f);
	}

	@Test
	public void refusedDropsGoBack() {
		clearTable();
		lay(0, "9c", "6S", "5H");
		lay(1, "7D");
		lay(2, "4S");
		lay(3, "2D");
		layOut();
		PointF before = at(0, 2).getPosition();
		// 5H under 6S breaks the run, so this drag is refused and the cards go back.
		drag(at(0, 2), top(1));
		assertEquals("9c 6S 5H", names(column(0)));
		assertEquals(before.y, at(0, 2).currentY, 0.01f);

		drag(top(2), top(1));
		assertEquals("4S", names(column(2)));
		assertEquals(top(2).getX(), top(2).currentX, 0.01f);

		ArrayList<TCard> foundation = game().foundations.get(0);
		// A lone 2D is refused by the empty foundation, whose only card is its placeholder.
		drag(top(3), foundation.get(0));
		assertEquals("2D", names(column(3)));
		assertEquals(1, foundation.size());
		assertEquals(top(3).getY(), top(3).currentY, 0.01f);
		// After all three refusals the view is not busy and the score is still 500.
		assertFalse(view.busy);
		assertEquals(500, game().score);
	}

	@Test
	public void longPressSpreadsCompressedColumn() {
		clearTable();
		lay(0, "KS", "QS", "JS", "TS", "9S", "8S", "7S", "6S", "5S", "4S", "3S", "2S", "KH", "QH", "JH", "TH", "9H", "8H", "7H", "6H", "5H");
		lay(1, "AS");
		layOut();
		// QS is row 2 of the 21-card column, and it moves when the column is spread.
		TCard queen = at(0, 2);
		PointF place = queen.getPosition();
		longPress(top(0));
		assertNotNull(game().spreadList);
		assertNotEquals(place.y, queen.currentY, 0.01f);

		// A touch elsewhere closes the spread and puts QS back.
		tap(top(1));
		assertNull(game().spreadList);
		assertEquals(place.y, queen.currentY, 0.01f);

		longPress(top(0));
		// Row 13 is KH, and dragging it onto AS is refused, yet the drag still closes the spread.
		drag(at(0, 13), top(1));
		assertNull(game().spreadList);
		assertEquals("AS", names(column(1)));
		assertEquals(place.y, queen.currentY, 0.01f);
	}

	@Test
	public void hintShowsThenPlaysAMove() {
		clearTable();
		lay(0, "9c", "5S");
		lay(1, "6H");
		lay(2, "KD");
		lay(3, "TD");
		lay(4, "3H");
		lay(5, "TH");
		lay(6, "8S");
		layOut();
		press(Toolbar.HINT);
		// The first press only marks 5S as the hinted card.
		assertEquals(1, top(0).hintState);
		press(Toolbar.HINT);
		// The second press plays the hinted move, and the moved card loses its mark.
		assertEquals("6H 5S", names(column(1)));
		assertEquals(0, top(1).hintState);
	}
}
