package jp.co.ixvomex.solitaire.cardgame;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * One card of the table. Suits 0 to 3 are spades, hearts, clubs and diamonds; placeholders have
 * suit -1 (stock), -2 (column) or -3 (foundation). Zones are 0 tableau, 1 foundation, 2 stock and
 * 3 waste. (x, y) is where the card rests and (currentX, currentY) where it is drawn, which differ
 * while it is dragged or animated.
 */
public class TCard {
	private static final String[] RANKS = {"", "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
	private static final String[] SUITS = {"\u2660", "\u2665", "\u2663", "\u2666", "\u2605"};
	private static int cardWidth = 50, cardHeight = 70;
	/** The view that cards redraw and animate in. */
	public static CardGameView gameView;

	public int rank, suit, id, baseRank, tint, hintState;
	public boolean movable = true, locked, returned;
	public float currentX, currentY;
	public int height = cardHeight;
	private float x, y;
	private boolean faceUp, turned, selected, moving;
	private int zone, column;
	private String face;
	// Animation: from (fromX, fromY) at animStart to (toX, toY) at animEnd.
	private float fromX, fromY, toX, toY;
	private long animStart, animEnd;

	public TCard(int rank, int suit) {
		this.rank = rank;
		this.suit = suit;
		updateFace();
	}

	public static int getCardWidth() {
		return cardWidth;
	}

	public static int getCardHeight() {
		return cardHeight;
	}

	public static void setCardSize(int width, int height) {
		cardWidth = width;
		cardHeight = height;
	}

	public boolean isFaceUp() {
		return faceUp;
	}

	public boolean isFaceDown() {
		return !faceUp;
	}

	public void setFaceUp(boolean faceUp) {
		this.faceUp = faceUp;
		refresh();
	}

	public void turnFaceUp() {
		setFaceUp(true);
	}

	public boolean isTurned() {
		return turned;
	}

	/**
	 * A card turned because the cards covering it left is face up and marked turned; clearing
	 * the mark leaves the face as it is.
	 */
	public void setTurned(boolean turned) {
		this.turned = turned;
		if (turned) {
			setFaceUp(true);
		}
	}

	public int getZone() {
		return zone;
	}

	public int getColumn() {
		return column;
	}

	public void setLocation(int zone, int column) {
		this.zone = zone;
		this.column = column;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public PointF getPosition() {
		return new PointF(x, y);
	}

	public void setPosition(float x, float y) {
		this.x = currentX = x;
		this.y = currentY = y;
		animEnd = 0;
		refresh();
	}

	public void setPosition(PointF pt) {
		setPosition(pt.x, pt.y);
	}

	/**
	 * Sends the card to rest at pt, gliding there from where it is drawn now.
	 */
	public void moveTo(PointF pt) {
		ArrayList<TCard> cards = new ArrayList<TCard>();
		cards.add(this);
		ArrayList<PointF> points = new ArrayList<PointF>();
		points.add(pt);
		gameView.animateCards(cards, points, 0.3f);
	}

	/**
	 * Starts a glide to (toX, toY) over the given time; with rest the card also rests there.
	 */
	void startAnimation(PointF to, long now, long millis, boolean rest) {
		if (rest) {
			x = to.x;
			y = to.y;
		}
		fromX = currentX;
		fromY = currentY;
		toX = to.x;
		toY = to.y;
		animStart = now;
		animEnd = now + millis;
	}

	/**
	 * Moves the drawn position on to the given time; false once the glide has ended.
	 */
	boolean stepAnimation(long now) {
		if (now >= animEnd) {
			currentX = toX;
			currentY = toY;
			animEnd = 0;
			return false;
		}
		float t = Math.max(0, (float) (now - animStart) / (animEnd - animStart));
		currentX = fromX + (toX - fromX) * t;
		currentY = fromY + (toY - fromY) * t;
		return true;
	}

	public boolean contains(float px, float py) {
		return containsX(px) && py >= currentY && py < currentY + cardHeight;
	}

	public boolean containsX(float px) {
		return px >= currentX && px < currentX + cardWidth;
	}

	public Rect getBounds() {
		return new Rect((int) currentX, (int) currentY, (int) currentX + cardWidth + 1, (int) currentY + cardHeight + 1);
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		refresh();
	}

	public boolean isMoving() {
		return moving;
	}

	/** A moving card is drawn above the others. */
	public void setMoving(boolean moving) {
		this.moving = moving;
	}

	public void refresh() {
		if (gameView != null) {
			gameView.invalidate();
		}
	}

	/** Renews the rank and suit printed on the face. */
	public void updateFace() {
		face = rank >= 0 && rank < RANKS.length && suit >= 0 && suit < SUITS.length ? RANKS[rank] + SUITS[suit] : "";
		refresh();
	}

	/**
	 * A face with rank and suit, a plain back (also for every stock card), or an empty-pile mark
	 * for a placeholder; then the tint, and a frame for a hint or a selection.
	 */
	public void draw(Canvas canvas, Paint paint) {
		RectF r = new RectF(currentX, currentY, currentX + cardWidth, currentY + cardHeight);
		float round = cardWidth / 10f;
		paint.setStyle(Paint.Style.FILL);
		if (suit < 0) {
			paint.setColor(0x40FFFFFF);
			canvas.drawRoundRect(r, round, round, paint);
		} else if (faceUp && zone != 2) {
			paint.setColor(0xFFFFFFFF);
			canvas.drawRoundRect(r, round, round, paint);
			paint.setColor(suit % 2 == 1 ? 0xFFD50000 : 0xFF000000);
			paint.setTextSize(cardWidth * 0.42f);
			canvas.drawText(face, currentX + cardWidth * 0.08f, currentY + cardWidth * 0.42f, paint);
		} else {
			paint.setColor(0xFF1A3C8C);
			canvas.drawRoundRect(r, round, round, paint);
		}
		if (tint != 0) {
			paint.setColor(tint);
			canvas.drawRoundRect(r, round, round, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(hintState != 0 || selected ? 3 : 1);
		paint.setColor(hintState != 0 ? 0xFFFF9800 : selected ? 0xFF00B0FF : 0xFF555555);
		canvas.drawRoundRect(r, round, round, paint);
	}
}
