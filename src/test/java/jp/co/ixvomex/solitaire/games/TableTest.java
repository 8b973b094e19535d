package jp.co.ixvomex.solitaire.games;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import jp.co.ixvomex.solitaire.activities.MainActivity;
import jp.co.ixvomex.solitaire.activities.SplashActivity;
import jp.co.ixvomex.solitaire.cardgame.CardGameView;
import jp.co.ixvomex.solitaire.cardgame.TCard;
import jp.co.ixvomex.solitaire.cardgame.Toolbar;

/**
 * Starts the app from its splash screen to the dealt game and plays it by touch. Tables are
 * arranged with cards named by rank and suit, as "TS" for the ten of spades.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TableTest {
	protected ActivityController<MainActivity> screen;
	protected CardGameView view;

	@Before
	public void startApp() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		idle(500);
		Intent next = shadowOf(splash).getNextStartedActivity();
		screen = Robolectric.buildActivity(MainActivity.class, next).setup();
		view = (CardGameView) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
		idle(2000);
	}

	@After
	public void closeApp() {
		screen.pause().stop().destroy();
	}

	protected Spiderette game() {
		return ReflectionHelpers.getField(view, "game");
	}

	protected void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void touch(int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** A touch on the table, whose top lies under the toolbar. */
	private void touchTable(int action, float x, float y) {
		touch(action, x, y + view.toolbar.height);
	}

	protected void press(int button) {
		float x = (button + 0.5f) * view.getWidth() / 4;
		touch(MotionEvent.ACTION_DOWN, x, view.toolbar.height / 2);
		touch(MotionEvent.ACTION_UP, x, view.toolbar.height / 2);
		idle(2000);
	}

	protected void tap(TCard card) {
		touchTable(MotionEvent.ACTION_DOWN, card.currentX + 3, card.currentY + 3);
		touchTable(MotionEvent.ACTION_UP, card.currentX + 3, card.currentY + 3);
		idle(2000);
	}

	protected void longPress(TCard card) {
		touchTable(MotionEvent.ACTION_DOWN, card.currentX + 3, card.currentY + 3);
		idle(1000);
		touchTable(MotionEvent.ACTION_UP, card.currentX + 3, card.currentY + 3);
		idle(2000);
	}

	/** Drags the card, with those on it, until it lies on the target. */
	protected void drag(TCard card, TCard onto) {
		float x = card.currentX + 3, y = card.currentY + 3;
		float dx = onto.currentX - card.currentX, dy = onto.currentY - card.currentY;
		touchTable(MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 4; i++) {
			touchTable(MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4);
		}
		touchTable(MotionEvent.ACTION_UP, x + dx, y + dy);
		idle(3000);
	}

	protected void undo() {
		press(Toolbar.UNDO);
	}

	protected ArrayList<TCard> column(int i) {
		return game().columns.get(i);
	}

	protected TCard top(int i) {
		ArrayList<TCard> column = column(i);
		return column.get(column.size() - 1);
	}

	/** The card on the column's row; row 0 is the placeholder. */
	protected TCard at(int column, int row) {
		return column(column).get(row);
	}

	protected static String name(TCard card) {
		return card.suit < 0 ? "--" : "A23456789TJQK".charAt(card.rank - 1) + "" + "SHCD".charAt(card.suit);
	}

	protected String names(ArrayList<TCard> pile) {
		StringBuilder names = new StringBuilder();
		for (TCard card : pile.subList(1, pile.size())) {
			names.append(names.length() > 0 ? " " : "").append(card.isFaceUp() ? name(card) : name(card).toLowerCase());
		}
		return names.toString();
	}

	/** Every card goes to the stock, the table then lays out anew. */
	protected void clearTable() {
		for (TCard card : new ArrayList<TCard>(game().allCards)) {
			game().placeCard(card, 2, 0, true);
		}
	}

	/**
	 * Lays the cards, bottom first, on the empty column, taking them from the stock; lower-case
	 * names lie face down.
	 */
	protected void lay(int column, String... names) {
		for (String name : names) {
			TCard card = take(name.toUpperCase());
			game().placeCard(card, 0, column, true);
			card.setFaceUp(!name.equals(name.toLowerCase()));
		}
	}

	/** Puts the named cards of the stock on the foundation. */
	protected void collect(int foundation, String... names) {
		for (String name : names) {
			game().placeCard(take(name), 1, foundation, false);
		}
	}

	private TCard take(String name) {
		for (TCard card : game().stock) {
			if (card.suit >= 0 && name(card).equals(name)) {
				return card;
			}
		}
		throw new AssertionError(name + " is not in the stock");
	}

	/** Lays the arranged table out. */
	protected void layOut() {
		game().sizeChanged();
		idle(1000);
	}
}
