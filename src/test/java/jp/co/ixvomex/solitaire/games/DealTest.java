/*
 * Checks the deal of each variant picked from the new-game dialog: the column, foundation and
 * stock sizes, that only each column's top card lies face up, and which suits are used. Further
 * tests check that replay brings back the starting deal with a reset move count and no history,
 * that the score box follows time and score, that rotation keeps every card on screen, and that
 * run highlighting follows its option.
 */
package jp.co.ixvomex.solitaire.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.cardgame.TCard;
import jp.co.ixvomex.solitaire.cardgame.Toolbar;
import jp.co.ixvomex.solitaire.common.GameOptions;

/**
 * The deal of each variant, replay, the score box and the layout.
 */
public class DealTest extends TableTest {
	/**
	 * Fingerprints the table as each column's names, then the stock's, with face-down cards
	 * lower-case, so two deals compare as plain strings.
	 */
	private String table() {
		StringBuilder table = new StringBuilder();
		for (ArrayList<TCard> column : game().columns) {
			table.append(names(column)).append(" / ");
		}
		return table.append(names(game().stock)).toString();
	}

	@Test
	public void eachVariantDealsItsLayout() {
		String[] ids = view.getResources().getStringArray(R.array.game_ids);
		// Expected suit sets in dialog order; the TreeSet prints the used suit indices sorted, as
		// "[0, 1]".
		String[] suits = {"[0, 1, 2, 3]", "[0]", "[0, 1]", "[0]", "[0, 1]", "[0, 1, 2, 3]"};
		for (int i = 0; i < ids.length; i++) {
			press(Toolbar.NEW_GAME);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			idle(2000);
			Spiderette game = game();
			assertEquals(ids[i], game.gameId);
			// The first three variants use one deck with 7 columns and 4 foundations, and the rest
			// use two decks with 10 columns and 8 foundations.
			boolean oneDeck = i < 3;
			assertEquals(oneDeck ? 7 : 10, game.columns.size());
			assertEquals(oneDeck ? 4 : 8, game.foundations.size());
			assertEquals(oneDeck ? 24 : 50, game.stock.size() - 1);
			TreeSet<Integer> used = new TreeSet<Integer>();
			for (int c = 0; c < game.columns.size(); c++) {
				ArrayList<TCard> column = column(c);
				// Worked counts: one deck gives columns of 1 to 7 cards, 28 in all, plus 24 in
				// stock, which makes 52. Two decks give four columns of 6 and six of 5, 54 in all,
				// plus 50 in stock, which makes 104. The minus one skips the placeholder.
				assertEquals(oneDeck ? c + 1 : c < 4 ? 6 : 5, column.size() - 1);
				for (TCard card : column.subList(1, column.size())) {
					used.add(card.suit);
					assertEquals(card == top(c), card.isFaceUp());
				}
			}
			assertEquals(suits[i], used.toString());
			assertEquals(500, game.score);
		}
	}

	@Test
	public void replayDealsTheSameDealAgain() {
		String deal = table();
		// The stock's last card is its top, and tapping it deals, so the table string must change.
		tap(game().stock.get(game().stock.size() - 1));
		assertFalse(deal.equals(table()));
		// The count is set by hand so the replay can be seen to reset it.
		game().moveCount = 3;
		press(Toolbar.REPLAY);
		assertEquals(deal, table());
		assertEquals(500, game().score);
		assertEquals(0, game().moveCount);
		// Replay leaves no history, so undo has nothing to take back.
		assertFalse(game().undo());
	}

	@Test
	public void scoreBoxFollowsScoreAndTime() {
		idle(5000);
		// After five seconds idle the elapsed time reads at least 5, so it counts whole seconds.
		assertTrue(view.scoreBox.getElapsedTime() >= 5);
		clearTable();
		lay(0, "5S");
		lay(1, "6H");
		layOut();
		drag(top(0), top(1));
		// The score box's private score has followed the game's 500 down to 499 for the one move.
		assertEquals(499, (int) ReflectionHelpers.getField(view.scoreBox, "score"));
	}

	@Test
	public void rotationRelaysCardsWithinTheScreen() {
		clearTable();
		lay(0, "KS", "QS", "JS", "TS", "9S", "8S", "7S", "6S", "5S", "4S", "3S", "2S", "KH", "QH", "JH", "TH", "9H", "8H", "7H", "6H", "5H");
		layOut();
		RuntimeEnvironment.setQualifiers("+land");
		// setQualifiers alone changes only the resources, so the new configuration is passed to
		// the activity to make it lay the table out again.
		screen.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		idle(2000);
		assertTrue(view.getWidth() > view.getHeight());
		float bottom = view.getHeight() - view.toolbar.height;
		for (TCard card : game().tableCards()) {
			assertTrue(card.currentX >= 0 && card.currentX + TCard.getCardWidth() <= view.getWidth());
		}
		assertTrue(top(0).currentY + TCard.getCardHeight() <= game().getColumnBottom(0));
		// The table ends at the view height less the toolbar, so the 21-card column must fit above
		// that.
		assertTrue(game().getColumnBottom(0) <= bottom);
	}

	@Test
	public void runHighlightFollowsTheOption() {
		clearTable();
		lay(0, "9C", "6S", "5S");
		layOut();
		// 9C is not part of the top run 6S 5S, and it takes the tint while the run's cards keep 0.
		assertEquals(0x66AAAAAA, at(0, 1).tint);
		assertEquals(0, at(0, 2).tint);
		GameOptions.getInstance().runHighlight = false;
		try {
			layOut();
			assertEquals(0, at(0, 1).tint);
		} finally {
			// The option lives in a shared singleton, so finally restores it for later tests even
			// if an assertion fails.
			GameOptions.getInstance().runHighlight = true;
		}
	}
}
