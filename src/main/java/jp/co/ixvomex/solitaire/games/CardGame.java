package jp.co.ixvomex.solitaire.games;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.cardgame.CardGameView;
import jp.co.ixvomex.solitaire.cardgame.MyUndoManager;
import jp.co.ixvomex.solitaire.cardgame.Score;
import jp.co.ixvomex.solitaire.cardgame.TCard;
import jp.co.ixvomex.solitaire.cardgame.Toolbar;
import jp.co.ixvomex.solitaire.common.AppBean;

/**
 * The engine of a card game on a CardGameView: the deal, the layout, the board hooks, the stock,
 * hints, scoring and the history. Zones are 0 tableau, 1 foundation, 2 stock and 3 waste; every
 * pile holds a placeholder at index 0.
 */
public abstract class CardGame {
	/** The history of the game being played; while it is null nothing is recorded. */
	public static MyUndoManager<CardUndoItem> undoManager;
	/** Set while the game screen is not in front. */
	public static boolean paused;

	protected CardGameView view;
	protected String gameId;
	protected Toolbar toolbar;
	protected Score scoreBox;
	protected int score;
	/** 0 before the deal, 1 playing, 3 cleared. */
	protected int gameState;
	/** Every card, in drawing order. */
	protected ArrayList<TCard> allCards = new ArrayList<TCard>();
	protected ArrayList<TCard> placeholderCards = new ArrayList<TCard>();
	protected ArrayList<TCard> stock = new ArrayList<TCard>();
	protected ArrayList<TCard> waste = new ArrayList<TCard>();
	protected ArrayList<TCard> hints = new ArrayList<TCard>();
	protected ArrayList<TCard> spreadList;
	protected ArrayList<PointF> spreadOrigins;
	/** The deal as it was dealt, to be dealt again. */
	protected ArrayList<TCard> savedStock;
	protected ArrayList<ArrayList<TCard>> savedColumns;
	protected boolean showHints, autoComplete, skipFirstMove, draggingSpread, reversedLayout;
	protected boolean alwaysCompress, drawThree, forceAdjust, quietCancel;
	protected int faceUpOffset, faceDownOffset, columnGap, dropLimitY, ruleType, drawCount, variantOption;
	protected int orientation;
	protected int marginLeft, marginTop, marginRight, marginBottom, bottomBarHeight;
	protected int foundationX, foundationY, stockX, stockY;
	/** No listener watches the cards of this table. */
	protected Object cardListener;
	private int playWidth, playHeight;
	private CardUndoItem step;

	protected CardGame(CardGameView view, String gameId) {
		this.view = view;
		this.gameId = gameId;
		toolbar = view.toolbar;
		scoreBox = view.scoreBox;
	}

	/**
	 * The game for a game id: every id of this app is Spiderette or one of its Spider variants.
	 */
	public static CardGame create(CardGameView view, String gameId) {
		return new Spiderette(view, gameId);
	}

	public abstract int deckCount();

	public abstract void updateCardSize(int width, int height);

	protected abstract void layoutPiles(int width, int height);

	protected abstract void setupTable();

	protected abstract boolean checkCompleted();

	protected abstract boolean checkHints();

	protected abstract boolean performHint();

	protected abstract void dealFromStock();

	protected abstract void autoComplete();

	protected abstract void collectCompletedRuns();

	protected abstract void addTimeBonus();

	public abstract TCard findTapCard(float x, float y);

	public abstract ArrayList<TCard> findCardsAt(float x, float y);

	public abstract ArrayList<TCard> findDragCards(float x, float y);

	public abstract TCard findDropTarget(TCard card, float x, float y);

	public abstract void onLongPress(TCard clicked);

	public abstract boolean onSingleTapInCard(ArrayList<TCard> clicked);

	public abstract ArrayList<TCard> selectCards(TCard clicked, boolean forFoundationMove, boolean entireColumn);

	protected abstract void placeCard(TCard card, int zone, int column, boolean facing);

	protected abstract void addToColumn(TCard card, int col, int row);

	protected abstract PointF getCardPosition(int column, int row);

	protected abstract PointF getFoundationPosition(int foundation);

	protected abstract void relayoutColumn(int index, boolean animate);

	protected abstract boolean moveStack(ArrayList<TCard> cards, TCard dropOn, float duration);

	/**
	 * The base leaves a tap to the game.
	 */
	public boolean onSingleTap(TCard card) {
		return false;
	}

	/**
	 * Lays the table out for the view's size; the first layout deals.
	 */
	public final synchronized void sizeChanged() {
		if (gameState == 0) {
			start();
			return;
		}
		closeSpread(null);
		layout();
		placeCards(false);
		applyOptions();
	}

	/**
	 * Deals with an empty history: a new deal, or the saved one again once there is one.
	 */
	private void start() {
		undoManager = null;
		step = null;
		layout();
		resetGame();
		undoManager = new MyUndoManager<CardUndoItem>();
		applyOptions();
	}

	public final synchronized void replay() {
		onTurnAgain();
	}

	protected void onTurnAgain() {
		start();
	}

	protected void resetGame() {
		gameState = 0;
		score = 0;
		scoreBox.setScore(0);
		hints.clear();
		spreadList = null;
		autoComplete = false;
		if (savedColumns != null) {
			dealSaved();
			return;
		}
		createCards();
		Collections.shuffle(allCards);
		for (TCard card : allCards) {
			card.setPosition(stockX, stockY);
		}
		setupTable();
	}

	protected void createCards() {
		TCard.gameView = view;
		int id = 1;
		for (int i = 0; i < deckCount(); i++) {
			for (int suit = 0; suit < 4; suit++) {
				for (int rank = 1; rank <= 13; rank++) {
					TCard card = new TCard(rank, suit);
					card.id = id++;
					allCards.add(card);
				}
			}
		}
	}

	/**
	 * Deals the saved deal again: every card leaves the table, then the saved columns are laid
	 * with their top cards face up, and the saved stock follows.
	 */
	private void dealSaved() {
		for (TCard card : new ArrayList<TCard>(allCards)) {
			card.tint = 0;
			card.hintState = 0;
			card.setMoving(false);
			placeCard(card, 2, 0, true);
		}
		stock.subList(1, stock.size()).clear();
		for (int i = 0; i < savedColumns.size(); i++) {
			ArrayList<TCard> column = savedColumns.get(i);
			for (int row = 1; row < column.size(); row++) {
				TCard card = column.get(row);
				card.setFaceUp(row == column.size() - 1);
				addToColumn(card, i, row);
				bringToFront(card);
			}
			relayoutColumn(i, false);
		}
		ArrayList<TCard> cards = new ArrayList<TCard>(savedStock.subList(1, savedStock.size()));
		for (TCard card : cards) {
			bringToFront(card);
		}
		setStockCards(cards, false);
		afterDeal();
	}

	protected void afterDeal() {
		gameState = 1;
		scoreBox.start();
		view.invalidate();
	}

	/**
	 * Puts the cards on the stock, on a placeholder of its own; faceDown false leaves them face
	 * up, to be dealt face up. The stock is drawn as backs either way.
	 */
	protected final void setStockCards(ArrayList<TCard> cards, boolean faceDown) {
		if (stock.isEmpty()) {
			TCard base = new TCard(0, -1);
			base.setLocation(2, 0);
			base.setPosition(stockX, stockY);
			placeholderCards.add(base);
			stock.add(base);
		}
		for (TCard card : cards) {
			card.setLocation(2, 0);
			card.setFaceUp(!faceDown);
			card.setPosition(stockX, stockY);
			stock.add(card);
		}
	}

	protected final ArrayList<TCard> snapshotStock(ArrayList<TCard> pile) {
		return new ArrayList<TCard>(pile);
	}

	protected final ArrayList<ArrayList<TCard>> snapshotColumns(ArrayList<ArrayList<TCard>> piles) {
		ArrayList<ArrayList<TCard>> copy = new ArrayList<ArrayList<TCard>>();
		for (ArrayList<TCard> pile : piles) {
			copy.add(new ArrayList<TCard>(pile));
		}
		return copy;
	}

	/**
	 * The table lies below the toolbar, so the bar's height is taken off the table's bottom.
	 */
	protected void layout() {
		int width = view.getWidth();
		int height = view.getHeight();
		orientation = width > height ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
		marginBottom = (int) toolbar.height;
		updateCardSize(width, height);
		layoutPiles(playWidth, playHeight);
		adjustTableLayout(foundationY + TCard.getCardHeight(), playHeight);
	}

	/**
	 * Cards as wide as given and 1.4 times as high, made smaller where four of them would not fit
	 * into the area's height.
	 */
	protected final Point calcCardSize(int width, int areaWidth, int areaHeight, float scale) {
		int height = calcCardHeight(1, deckCount(), width, scale);
		if (height > areaHeight / 4) {
			height = areaHeight / 4;
			width = (int) (height / 1.4f / scale);
		}
		return new Point(width, height);
	}

	/**
	 * The height of cards the given width wide.
	 */
	protected int calcCardHeight(int rows, int decks, int width, float cardHeightScale) {
		return (int) (width * 1.4f * cardHeightScale);
	}

	protected final void setCardSize(Point size) {
		TCard.setCardSize(size.x, size.y);
		faceDownOffset = size.y / 6;
		for (TCard card : tableCards()) {
			card.height = size.y;
		}
	}

	protected final void setPlayArea(int width, int height) {
		playWidth = width;
		playHeight = height;
	}

	/**
	 * f is how far down the table reaches and num the height it has. The columns compress to
	 * fit, so the plain table needs no adjusting.
	 */
	protected void adjustTableLayout(int f, int num) {
	}

	protected boolean isScrollable() {
		return false;
	}

	/**
	 * Puts every card where it belongs after a new layout or an undo: the columns row by row,
	 * compressed where they would run too deep, the foundations and the stock on their places.
	 */
	private void placeCards(boolean animate) {
		ArrayList<TCard> cards = new ArrayList<TCard>();
		ArrayList<PointF> points = new ArrayList<PointF>();
		for (TCard card : tableCards()) {
			PointF point;
			if (card.getZone() == 0) {
				point = getCardPosition(card.getColumn(), selectCards(card, false, true).indexOf(card));
			} else if (card.getZone() == 1) {
				point = getFoundationPosition(card.getColumn());
			} else if (card.getZone() == 2) {
				point = new PointF(stockX, stockY);
			} else {
				continue;
			}
			if (animate) {
				cards.add(card);
				points.add(point);
			} else {
				card.setPosition(point);
			}
		}
		if (animate) {
			view.animateCards(cards, points, 0.2f);
		}
		for (TCard card : placeholderCards) {
			if (card.getZone() == 0) {
				relayoutColumn(card.getColumn(), animate);
			}
		}
	}

	/**
	 * Placeholders, then the cards in drawing order.
	 */
	public final synchronized ArrayList<TCard> tableCards() {
		ArrayList<TCard> cards = new ArrayList<TCard>(placeholderCards);
		cards.addAll(allCards);
		return cards;
	}

	protected void applyOptions() {
		view.invalidate();
	}

	/**
	 * After each move: complete runs are collected and the table is checked for the clear. Hints
	 * shown before the move are gone.
	 */
	protected void onBoardChanged() {
		hints.clear();
		view.clearHints();
		autoComplete();
		checkCompleted();
	}

	/**
	 * The game ends once: no more history, the clock stops, the bonuses are added and the score
	 * is shown.
	 */
	protected void onCompleted() {
		gameState = 3;
		undoManager = null;
		scoreBox.stop();
		addTimeBonus();
		Toast.makeText(view.getContext(), view.getContext().getString(R.string.game_cleared, score), Toast.LENGTH_LONG).show();
		view.invalidate();
	}

	/**
	 * The game goes on.
	 */
	protected void onNotCompleted() {
	}

	protected void onAutoCompleteDone() {
		autoComplete = false;
	}

	/**
	 * Hint shows the hint cards; asked again while they show, it plays one of them.
	 */
	public final synchronized void hint() {
		if (hints.isEmpty()) {
			collectHints();
		} else {
			performHint();
		}
	}

	protected void collectHints() {
		showHints = true;
		checkHints();
		showHints = false;
	}

	protected final void highlightCard(TCard card) {
		card.hintState = 1;
		hints.add(card);
		card.refresh();
	}

	/**
	 * Opens a step of the history: what changes until endStep() is taken back as one.
	 */
	public final synchronized void beginStep() {
		step = undoManager != null ? new CardUndoItem(allCards) : null;
	}

	public final synchronized void endStep() {
		if (step != null && undoManager != null && step.keepChanges()) {
			undoManager.add(step);
		}
		step = null;
	}

	/**
	 * A score change goes with the open step; outside a step it is a step of its own.
	 */
	protected final void recordScoreChange(int offset) {
		if (undoManager == null) {
			return;
		}
		if (step != null) {
			step.score += offset;
		} else {
			CardUndoItem item = new CardUndoItem();
			item.score = offset;
			undoManager.add(item);
		}
	}

	/**
	 * Takes back the last step: its cards go back to their piles with their faces, and the score
	 * goes back. A card that now lies in a foundation stays there. False with no step to take
	 * back.
	 */
	public synchronized boolean undo() {
		CardUndoItem item = undoManager != null ? undoManager.undo() : null;
		if (item == null) {
			return false;
		}
		closeSpread(null);
		hints.clear();
		view.clearHints();
		for (int i = 0; i < item.cards.size(); i++) {
			TCard card = item.cards.get(i);
			int[] state = item.states.get(i);
			if (card.getZone() == 1) {
				continue;
			}
			if (card.getZone() != state[0] || card.getColumn() != state[1]) {
				placeCard(card, state[0], state[1], state[3] == 1);
			}
			card.setFaceUp(state[2] == 1);
			card.movable = state[3] == 1;
		}
		score -= item.score;
		scoreBox.setScore(score);
		placeCards(true);
		return true;
	}

	/**
	 * A drop on a foundation is posted as a FoundationMoveTask, and the card goes back if it did
	 * not move; a drop on a column moves the cards there if the rules let them. Any other drop
	 * goes back.
	 */
	public final synchronized void dropOn(ArrayList<TCard> cards, TCard target) {
		final TCard card = cards.get(0);
		if (target != null && target.getZone() == 1) {
			FoundationMoveTask task = new FoundationMoveTask();
			task.card = card;
			task.column = target.getColumn();
			task.game = (TableauBase) this;
			view.busy = true;
			view.postTask(task);
			view.postTask(new Runnable() {
				@Override
				public void run() {
					synchronized (CardGame.this) {
						if (card.getZone() != 1) {
							AppBean.playSound("se_cancel");
							bounceBack(card);
						}
					}
				}
			});
		} else if (target == null || !moveStack(cards, target, 0.2f)) {
			AppBean.playSound("se_cancel");
			bounceBack(card);
		}
	}

	/**
	 * Sends the card, with the cards on it, back to where they rest.
	 */
	protected final void bounceBack(TCard card) {
		ArrayList<TCard> pile = new ArrayList<TCard>();
		pile.add(card);
		if (card.getZone() == 0) {
			pile = selectCards(card, false, true);
		}
		ArrayList<TCard> cards = new ArrayList<TCard>(pile.subList(pile.indexOf(card), pile.size()));
		ArrayList<PointF> points = new ArrayList<PointF>();
		for (TCard c : cards) {
			points.add(c.getPosition());
		}
		view.animateCards(cards, points, 0.15f);
	}

	/**
	 * Closes an open spread: its cards glide back to their places, but for the kept cards, which
	 * are being dragged and only take their places back. False when no spread was open.
	 */
	public synchronized boolean closeSpread(ArrayList<TCard> keep) {
		if (spreadList == null) {
			return false;
		}
		ArrayList<TCard> cards = new ArrayList<TCard>();
		ArrayList<PointF> points = new ArrayList<PointF>();
		for (int i = 0; i < spreadList.size(); i++) {
			TCard card = spreadList.get(i);
			PointF origin = spreadOrigins.get(i);
			if (keep != null && keep.contains(card)) {
				float x = card.currentX, y = card.currentY;
				card.setPosition(origin);
				card.currentX = x;
				card.currentY = y;
			} else {
				cards.add(card);
				points.add(origin);
			}
		}
		spreadList = null;
		spreadOrigins = null;
		view.animateCards(cards, points, 0.1f);
		return true;
	}

	protected final void bringToFront(TCard card) {
		if (allCards.remove(card)) {
			allCards.add(card);
		}
	}

	protected final void cancelSelection() {
		for (TCard card : tableCards()) {
			card.setSelected(false);
		}
	}

	protected final void refreshView() {
		view.invalidate();
	}

	/**
	 * The player may act while the game is being played and the screen is in front.
	 */
	protected final boolean isInteractive() {
		return gameState == 1 && !paused;
	}

	/**
	 * The foundation effect on the card; large for a completed foundation.
	 */
	protected final void playCompleteEffect(TCard card, boolean large) {
		view.showEffect(card, large);
	}

	protected boolean isStockOnRight() {
		return false;
	}

	protected boolean isRotationEnabled() {
		return false;
	}

	protected boolean shouldRotateCards() {
		return false;
	}

	public boolean isConvertedType() {
		return false;
	}

	protected boolean isFinishAreaHorizontal() {
		return false;
	}

	protected boolean isFastMode() {
		return false;
	}

	protected boolean isReversedLayout() {
		return reversedLayout;
	}

	/**
	 * How far the index-th of count fanned waste cards lies from the first.
	 */
	protected float wasteSpacing(int count, int index) {
		return index * TCard.getCardWidth() * 0.2f;
	}

	protected PointF getWasteOffset(TCard card, int count, int index) {
		return new PointF(wasteSpacing(count, index), 0);
	}

	/**
	 * The cards to animate for a move; the plain table moves them as they are.
	 */
	protected ArrayList<TCard> adjustMove(ArrayList<TCard> cards, ArrayList<PointF> points) {
		return cards;
	}

	protected void onWasteChanged() {
	}

	protected void onAutoMoved() {
	}
}
