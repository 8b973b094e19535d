/*
 * Shared engine for tableau solitaire games: it keeps the columns (piles), foundations, stock and
 * waste as card lists, each pile and foundation treated as holding a base entry at index 0, so a
 * size of 1 means empty. Touch handlers hit-test these lists to find tap, drag and drop cards.
 * moveToFoundation and moveStack then update the lists and card zones at once, post follow-up
 * tasks (relayout, refresh, completion check, the next auto-complete step) to the view, and start
 * the animation. Most entry points synchronize on the instance, and each task posted here retakes
 * that lock and checks that the view is still set. Subclasses decide which moves are legal through
 * canMoveOnto and isSequence.
 */
package jp.co.ixvomex.solitaire.games;

import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Random;

import jp.co.ixvomex.solitaire.cardgame.CardGameView;
import jp.co.ixvomex.solitaire.cardgame.TCard;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

abstract class TableauBase extends CardGame {
	protected int columnCount;
	protected int foundationCount;
	protected int originX, originY;
	protected int bottomY;
	protected int rightX;
	ArrayList<ArrayList<TCard>> columns;
	/**
	 * Foundation lists with a base entry at index 0; the base of foundation 0 supplies baseRank,
	 * the rank a foundation must start with.
	 */
	ArrayList<ArrayList<TCard>> foundations = new ArrayList<ArrayList<TCard>>();
	/**
	 * Tableau columns by index; index 0 of each list is a base entry, so loops start at 1, size 1
	 * means an empty column, and the top is read without an emptiness check.
	 */
	ArrayList<ArrayList<TCard>> piles = new ArrayList<ArrayList<TCard>>();
	/**
	 * Splits the columns into an upper band (the first columnCount / 2) and a lower band;
	 * getCardPosition, getColumnBottom and findDropTarget change their geometry accordingly.
	 */
	boolean twoRows = false;
	private static int ANIM_DURATION = 500;
	private static int ANIM_DELAY = 150;
	/**
	 * Enables the width-capped card height in calcCardHeight and the vertical waste offsets in
	 * getWasteOffset.
	 */
	boolean stacked;
	/**
	 * Copied from the runHighlight option in applyOptions; highlightRuns does nothing while it is
	 * false.
	 */
	public boolean showRuns;
	public TableauBase(CardGameView view, String s) {
		super(view, s);
	}

	/**
	 * Returns the card a tap should act on, checking in order the unlocked, movable, face-up top
	 * of each pile, then the waste top, then the stock top; null when nothing matches.
	 */
	@Override
	public final synchronized TCard findTapCard(float x, float y) {
		int i;
		int cardCount;
		for (ArrayList<TCard> pile : piles) {
			cardCount = pile.size();
			if (cardCount > 0) {
				TCard top = pile.get(cardCount - 1);
				if (!top.locked && top.movable && top.isFaceUp() && top.suit >= 0) {
					if (top.contains(x, y)) {
						return top;
					}
				}
			}
		}
		if (waste.size() > 0) {
			TCard top = waste.get(waste.size() - 1);
			if (top.contains(x, y)) {
				return top;
			}
		}
		if (stock.size() > 0) {
			// 山を返す
			TCard deck = stock.get(stock.size() - 1);
			if (deck.contains(x, y)) {
				return deck;
			}
		}
		if (GameOptions.getInstance().tapAction == 2) {
			// 裏向きのカードをタップした場合は一番上のカードを対象にする
			for (ArrayList<TCard> pile : piles) {
				cardCount = pile.size();
				if (cardCount > 1) {
					TCard top = pile.get(cardCount - 1);
					if (!top.locked && top.movable && top.isFaceUp() && top.suit >= 0) {
						// Only a pile whose single face-up card sits directly on face-down cards
						// qualifies; with three or more entries, a face-up card under the top
						// skips the pile. Example: in [base, down, down, up], a tap on either down
						// card returns up.
						if (cardCount >= 3) {
							if (pile.get(cardCount - 2).isFaceUp()) {
								continue;
							}
						}
						for (i = 1; i < cardCount; i++) {
							TCard card = pile.get(i);
							if (!card.locked && card.suit >= 0 && !card.isFaceUp()) {
								if (card.contains(x, y)) {
									return top;
								}
							}
						}
					}
				}
			}
		}
		return null;
	}
	/**
	 * Returns the cards to drag for a touch at (x, y). With a spread open, it returns the touched
	 * spread card and every card after it, then closes the spread. Otherwise it returns the
	 * touched movable face-up pile card and all cards above it, or else the waste top. Returns
	 * null if nothing is hit.
	 */
	@Override
	public synchronized ArrayList<TCard> findDragCards(float x, float y) {
		skipFirstMove = (spreadList != null);	// 最初の移動をスキップすべきか否か
		ArrayList<TCard> drags = new ArrayList<TCard>();
		if (spreadList != null) {
			view.spreadTouched = true;
			// 展開中のカードから選択する
			for (TCard card : spreadList) {
				if (card.locked || !card.movable || !card.isFaceUp() || card.suit < 0) continue;
				if (card.contains(x, y)) {
					drags.add(card);
					boolean found = false;
					for (TCard items : spreadList) {
						if (found) {
							drags.add(items);
							continue;
						}
						// Switches on at the picked card, so every later card is appended and the
						// drag list runs from it to the end.
						found |= items == card;
					}
					draggingSpread = true;
					closeSpread(drags);
					return drags;
				}
			}
			return null;
		}
		for (ArrayList<TCard> list : piles) {
			int listSize = list.size();
			TCard basecard = null;
			if (view.preferFaceUp) {
				// カードが重なっていた場合は、表札を優先する
				TCard candidate = null;
				// Scans down from the top, remembering the nearest face-up card not under the
				// touch; if the touch first lands on a face-down card, that remembered card
				// becomes the drag base. Example: in [base, down, down, up5, up4], a touch on a
				// face-down card sets basecard to up5, so up5 and up4 are dragged. A touch that
				// hits a face-up card first leaves basecard null.
				for (int i = listSize - 1; i >= 0; i--) {
					TCard card = list.get(i);
					if (card.contains(x, y)) {
						if (card.isFaceUp()) {
							break;
						}
						if (candidate != null) {
							basecard = candidate;
							break;
						}
					} else if (card.isFaceUp()) {
						candidate = card;
					}
				}
			}
			for (int i = listSize - 1; i >= 0; i--) {
				TCard card = list.get(i);
				// Without a basecard, the topmost movable face-up card under the touch wins,
				// because the scan runs from the top down.
				if (!card.locked && card.movable && card.isFaceUp() && card.suit >= 0 && (basecard == card || (basecard == null && card.contains(x, y)))) {
					drags.add(card);
					// リストの末尾までの移動可能カードをすべて処理する
					boolean found = false;
					for (TCard items : list) {
						if (found) {
							drags.add(items);
							continue;
						}
						found |= items == card;
					}
					return drags;
				}
			}
		}
		// The waste contributes only its top card, and only when no pile card was hit.
		if (waste != null && waste.size()> 0) {
			TCard card = waste.get(waste.size() - 1);
			if (card.contains(x, y)) {
				drags.add(card);
				return drags;
			}
		}
		return null;
	}
	/**
	 * Same pile hit test as findDragCards, without the face-up preference or the waste fallback;
	 * while a spread is open it only flags the touch and returns null.
	 */
	public final synchronized ArrayList<TCard> findColumnCardsAt(float x, float y) {
		skipFirstMove = (spreadList != null);	// 最初の移動をスキップすべきか否か
		ArrayList<TCard> drags = new ArrayList<TCard>();
		if (spreadList == null) {
			for (ArrayList<TCard> list : piles) {
				for (int i = list.size() - 1; i >= 0; i--) {
					TCard card = list.get(i);
					if (card.locked || !card.movable || !card.isFaceUp() || card.suit < 0) continue;
					if (card.contains(x, y)) {
						drags.add(card);
						boolean found = false;
						for (TCard items : list) {
							if (found) {
								drags.add(items);
								continue;
							}
							found |= items == card;
						}

						return drags;
					}
				}
			}
		} else {
			view.spreadTouched = true;
			return null;
		}
		return null;
	}
	/**
	 * Returns the top card of the column or foundation to drop onto, scanning piles from last to
	 * first. Columns match on the card's x span over a vertical band rather than the card's full
	 * bounds, so a drop anywhere down a column counts; foundations need a hit inside their top
	 * card.
	 */
	@Override
	public final synchronized TCard findDropTarget(TCard card, float x, float y) {
		for (int i = piles.size() - 1; i >= 0; i--) {
			ArrayList<TCard> list = piles.get(i);
			TCard top = list.get(list.size() - 1);
			if (top == card || top.locked || !top.movable) {
				continue;
			}
			// 移動元の列には落とさない
			if (card.getZone() == 0 && i == card.getColumn()) {
				continue;
			}
			// In the two-row layout, the band runs from the column's first row to its bottom.
			// Otherwise it is below originY, or above dropLimitY when reversed, or above bottomY
			// in a reversed layout whose bottomY lies below originY.
			if (twoRows) {
				int upper = (int) getCardPosition(i, 0).y;
				int lower = getColumnBottom(i);
				if (upper <= y && y <= lower && top.containsX(x)) {
					return top;
				}
			} else if ((!reversedLayout && y >= originY || reversedLayout && y < dropLimitY) && top.containsX(x)
					|| reversedLayout && bottomY > originY && y < bottomY && top.containsX(x)) {
				return top;
			}
		}
		for (int i = foundations.size() - 1; i >= 0; i--) {
			ArrayList<TCard> list = foundations.get(i);
			TCard top = list.get(list.size() - 1);
			if (top != card && !top.locked && top.movable && top.contains(x, y)) {
				return top;
			}
		}
		return null;
	}
	/**
	 * Recomputes both columns' layouts and animates them in one batch; a negative index, as passed
	 * for waste or foundation sources, yields no layout.
	 */
	protected final synchronized void relayoutColumns(int i1, int i2) {
    	if (view == null) return;
    	if (autoComplete) return;
		ArrayList<TCard> moving = new ArrayList<TCard>();
		ArrayList<PointF> positions = new ArrayList<PointF>();
    	Object objs1[] = computeColumnLayout(i1, true);
    	Object objs2[] = computeColumnLayout(i2, true);
    	if (objs1 != null) {
    		moving.addAll((ArrayList<TCard>)objs1[0]);
    		positions.addAll((ArrayList<PointF>)objs1[1]);
    	}
    	if (objs2 != null) {
    		moving.addAll((ArrayList<TCard>)objs2[0]);
    		positions.addAll((ArrayList<PointF>)objs2[1]);
    	}
    	if (moving.size() > 0) {
    		view.animateCards(moving, positions, 0.05f);
    	}
	}
	/**
	 * With animate false, computeColumnLayout has already moved the cards, so nothing is animated.
	 */
	protected final synchronized void relayoutColumn(int index, boolean animate) {
    	Object objs[] = computeColumnLayout(index, animate);
    	if (animate && objs != null) {
    		view.animateCards((ArrayList<TCard>)objs[0], (ArrayList<PointF>)objs[1], 0.05f);
    	}
	}
	/**
	 * Fits a column's cards between its first card and getColumnBottom. It returns {cards, target
	 * points} when animating, or moves the cards directly otherwise; it returns null when nothing
	 * changes. Columns with fewer than two cards above the base are left alone.
	 */
	protected final synchronized Object[] computeColumnLayout(int index, boolean animate) {
    	if (autoComplete) return null;
    	if (index < 0) return null;
		ArrayList<TCard> list = piles.get(index);
		int nCount = list.size();
		if (nCount < 3) return null;
		int lastCardBottom = getColumnBottom(index);
		TCard lastcard = list.get(nCount - 1);
		float nInterval = 0;
		TCard prev = null;
		// nInterval ends as the smallest vertical gap between consecutive cards from index 1
		// upward.
		for (int i = 1; i < nCount; i++) {
			TCard card = list.get(i);
			if (i == 1) {
				prev = card;
				continue;
			}
			float n = card.getY() - prev.getY();
			nInterval = nInterval != 0 ? Math.min(nInterval, n) : n;
			prev = card;
		}
		// Floor for any gap: a twentieth of the card height, or faceDownOffset if that is smaller.
		int minInterval = Math.min(TCard.getCardHeight()/20, faceDownOffset);
		// はみ出ているかチェック
		if (!((lastcard.getY() + lastcard.height >= lastCardBottom) || nInterval < faceUpOffset - 1 || alwaysCompress)) return null;

		float upperY = list.get(1).getY();
		// Even gap that lands the last card exactly on the bottom, clamped to [minInterval,
		// faceUpOffset] and truncated. Example: bottom 1000, first card at 200, card height 150
		// and 11 entries give (1000 - 200 - 150) / 10 = 65, which is then capped at faceUpOffset.
		float cardInterval = (lastCardBottom - upperY - lastcard.height) / (nCount - 1);
		if (cardInterval < minInterval) {
			cardInterval = minInterval;
		} else if (cardInterval > faceUpOffset) {
			cardInterval = faceUpOffset;
		}
		cardInterval = (int)cardInterval;

		ArrayList<TCard> cards = new ArrayList<TCard>();
		ArrayList<PointF> points = new ArrayList<PointF>();
		// When the full face-up spacing fits, every card is spaced by faceUpOffset.
		if (cardInterval == faceUpOffset && !alwaysCompress) {
			for (int i = 2; i < nCount; i++) {
				TCard c = list.get(i);
				upperY += cardInterval;
				if (animate) {
					cards.add(c);
					points.add(new PointF(c.getX(), upperY));
				} else {
					c.setPosition(c.getX(), upperY);
				}
			}
		} else {
			// 先頭から続く裏向きのカードの枚数
			int lowerCount = 0;
			for (int i = 1; i < nCount && !piles.get(index).get(i).isFaceUp(); i++) {
				lowerCount++;
			}
			int upperCount = nCount - lowerCount - 1;
			int upperInterval;
			// Face-down cards are reserved minInterval each. The face-up run shares what remains
			// over its upperCount - 1 gaps, capped at faceUpOffset. The face-down cards then share
			// what the face-up gaps leave, clamped to [minInterval, faceDownOffset]. Example: 250
			// free, 3 face-down and 4 face-up cards, minInterval 10, faceUpOffset 40 give upper =
			// min(40, 220 / 3) = 40 and lower = (250 - 120) / 3 = 43 before the faceDownOffset
			// cap.
			if (upperCount >= 2) {
				upperInterval = Math.min(faceUpOffset, (int) (lastCardBottom - upperY - lastcard.height - minInterval * lowerCount) / (upperCount - 1));
			} else {
				upperInterval = 0;
			}
			float lowerInterval = lowerCount > 0
					? Math.min(Math.max(minInterval, (int) (lastCardBottom - upperY - lastcard.height - (upperCount - 1) * upperInterval) / lowerCount), faceDownOffset)
					: 0;
			float actualInterval = list.get(1).isFaceUp() ? upperInterval : lowerInterval;
			int placed = -1;
			for (int i = 2; i < nCount; i++) {
				placed++;
				TCard c = list.get(i);
				upperY += actualInterval;
				if (animate) {
					cards.add(c);
					points.add(new PointF(c.getX(), upperY));
				} else {
					c.setPosition(c.getX(), upperY);
				}
				// The gap after card i - 1 uses lowerInterval while that card is face-down; after
				// the last face-down card (placed == lowerCount - 1) the face-up gap takes over.
				// With lowerCount 0 this never matches, and the first-card check above has already
				// chosen upperInterval.
				if (placed == lowerCount - 1) {
					actualInterval = upperInterval;
				}
			}
		}
		return new Object[]{cards, points};
	}

	/**
	 * Lowest y a column may reach: the view height minus the bottom margin and bar. Upper-band
	 * columns in the two-row layout stop halfway down the area below originY, less columnGap;
	 * getCardPosition starts the lower band at that halfway point.
	 */
	protected int getColumnBottom(int col) {
		int bottom = view.getHeight() - marginBottom - bottomBarHeight;
		if (twoRows && col < columnCount/ 2) {
			bottom = this.originY + ((bottom - this.originY) / 2) - columnGap;
		}
		return bottom;
	}
	/**
	 * Appends the card as the column's new top, sets its zone to 0 and its column, and moves it to
	 * the given row's position.
	 */
	protected final void addToColumn(TCard card, int col, int row) {
		piles.get(col).add(card);
		card.setLocation(0, col);
		card.moveTo(getCardPosition(col, row));
	}
	/**
	 * Position of a row in a column at full faceUpOffset spacing; in the two-row layout, the
	 * second half of the columns restarts at originX and begins at the vertical midpoint of the
	 * area.
	 */
	protected final PointF getCardPosition(int column, int row) {
		PointF pt = null;
		float x, y;
		if (twoRows) {
			int half = columnCount / 2;
			int bottomAreaHeight = getColumnBottom(column) - this.originY;
			if (column < half) {
				int top = this.originY;
				x = this.originX + (TCard.getCardWidth() + columnGap) * column;
				y = top + faceUpOffset * row;
				pt = new PointF(x, y);
			} else {
				int top = this.originY + (bottomAreaHeight/2);
				x = this.originX + (TCard.getCardWidth() + columnGap) * (column - half);
				y = top + faceUpOffset * row;
				pt = new PointF(x, y);
			}
		} else {
			x = this.originX + (TCard.getCardWidth() + columnGap) * column;
			y = this.originY + faceUpOffset * row;
			pt = new PointF(x, y);
		}
		return pt;
	}
	/**
	 * Moves one card to a foundation: column >= 0 tests only that foundation, while -1 searches
	 * them all. On success it removes the card from its zone, appends it, flips any face-down card
	 * it uncovered, queues the follow-up tasks and the animation, and returns true. When nothing
	 * fits it returns false without changes.
	 */
	protected final synchronized boolean moveToFoundation(TCard card, int column, boolean single) {
		// Under ruleType 0, a face-down card cannot go up.
		if (!card.isFaceUp() && ruleType == 0) {
			return false;
		}
		int foundation = -1;
		// Foundationに入れるのが適当かどうかをチェックする
		if (foundations.size() > 0) {
			if (card.suit != 4) {	// Fool系のカードの場合は移動しない
				// 移動可能なFoundationを検索
				int baseRank = foundations.get(0).get(0).baseRank;
				// 各Foundationを移動可能か判定
				if (column >= 0) {
					ArrayList<TCard> list = foundations.get(column);
					// The chosen foundation accepts the base rank when it holds only its base
					// entry; otherwise it accepts the next rank of the same suit as its top card.
					if (card.rank != baseRank || list.size() != 1) {
						TCard lastCard = list.get(list.size() - 1);
						if (isNextInSuit(lastCard, card)) {
							foundation = column;
						}
					} else {
						// 空
						foundation = column;
					}
				} else {
					// Search pass 1: a base-rank card takes the first foundation that holds only
					// its base entry.
					for (int i = 0; i < foundationCount; i++) {
						ArrayList<TCard> list = foundations.get(i);
						if (card.rank != baseRank) {
							continue;
						}
						if (list.size() == 1) {
							foundation = i;
							break;
						}
					}
				}
				// それ以外のFoundationに
				if (column < 0 && foundation < 0) {
					// Search pass 2: the first started foundation whose top card is one rank below
					// in the same suit.
					for (int i = 0; i < foundationCount; i++) {
						ArrayList<TCard> list = foundations.get(i);

						int listSize = list.size();
						if (listSize > 1) {
							TCard lastCard = list.get(listSize - 1);
							if (isNextInSuit(lastCard, card)) {
								foundation = i;
								break;
							}
						}

					}
				}
			}
		}
		if (foundation < 0) {
			// With no fit, ruleType 3 still sends the card to foundation 1.
			if (ruleType == 3) {
				foundation = 1;
			} else {
				return false;
			}
		}
		int oldColumn = -1;
		boolean ignoreSound = false;
		// Zone 3 is the waste and zone 1 a foundation; anything else is a column, and removing
		// from a column makes its newly exposed top card movable.
		if (card.getZone() == 3) {
			waste.remove(card);
			onWasteChanged();
			if (drawThree) {
				ignoreSound = true;
			}
		} else if (card.getZone() == 1) {
			foundations.get(card.getColumn()).remove(card);
		} else {
			oldColumn = card.getColumn();
			piles.get(oldColumn).remove(card);
			int size = piles.get(oldColumn).size();
			if (size > 0) {
				ArrayList<TCard> list = piles.get(oldColumn);
				list.get(size - 1).movable = true;
			}
		}
		card.setLocation(1, foundation);
		foundations.get(foundation).add(card);
		if (card.isTurned()) {
			card.setTurned(false);
		}
		// A move to a foundation clears the returned flag on every column and waste card.
		for (ArrayList<TCard> list : piles) {
			for (TCard c : list) {
				if (c.returned) {
					c.returned = false;
				}
			}
		}

		if (waste != null) {
			for (TCard c : waste) {
				if (c.returned) {
					c.returned = false;
				}
			}
		}
		PointF pt = getFoundationPosition(foundation);
		if (oldColumn >= 0) {
			flipTopCard(oldColumn);
		}
		final int fromColumn = oldColumn;
		// During auto-complete, each successful move queues the next autoMoveToFoundation, so the
		// chain continues one card at a time until no column top fits.
		if (autoComplete) {
			view.postTask(new Runnable() {
				@Override
				public void run() {
					synchronized (TableauBase.this) {
						if (view != null) {
							autoMoveToFoundation();
						}
					}
				}
			});
		}
		if (GameOptions.getInstance().foundationEffect) {
			view.postTask(new Runnable() {
				@Override
				public void run() {
					synchronized (TableauBase.this) {
						if (view != null) {
							// Reads the card's column when the task runs, after the move, so col
							// is its foundation index; an index of 13 or 26 in that list (13 or 26
							// cards above the base) is passed to playCompleteEffect as completed.
							int col = card.getColumn();
							if (col < foundations.size()) {
								int index = foundations.get(col).indexOf(card);
								boolean completed = index == 13 || index == 26;
								playCompleteEffect(card, completed);
							}
						}
					}
				}
			});
		}
		// A column source gets its exposed card refreshed and relaid out; other sources refresh
		// the board and run the completion check.
		if (oldColumn >= 0) {
			view.postTask(new Runnable() {
				@Override
				public void run() {
					synchronized (TableauBase.this) {
						if (view != null) {
							refreshColumn(fromColumn, true);
							onMoveFinished();
						}
					}
				}
			});
		} else {
			view.postTask(new Runnable() {
				@Override
				public void run() {
					synchronized (TableauBase.this) {
						if (view != null) {
							refreshAndCheck();
							onMoveFinished();
						}
					}
				}
			});
		}

		if (single) {
			AppBean.playSound("se_put_l");
		}
		view.setFinishTask(new Runnable() {
			@Override
			public void run() {
				synchronized (TableauBase.this) {
					if (view != null) {
						card.refresh();
					}
				}
			}
		});
		ArrayList<TCard> actionCards = new ArrayList<TCard>();
		actionCards.add(card);
		ArrayList<PointF> actionPoints = new ArrayList<PointF>();
		actionPoints.add(pt);
		forceAdjust = false;
		// forceAdjust is cleared just above, so adjustMove is used only when ignoreSound is set,
		// which happens for a draw-three waste card.
		ArrayList<TCard> moving = !ignoreSound && !forceAdjust ? actionCards : adjustMove(actionCards, actionPoints);
		// The first MAX_MOVES_BEFORE_SLOW moves (counts 0 to 2) animate at 0.14; later moves and
		// auto-complete use 0.05.
		float duration = !autoComplete && moveCount < MAX_MOVES_BEFORE_SLOW ? 0.14f : 0.05f;
		view.animateCards(moving, actionPoints, duration);
		onBoardChanged();
		return true;
	}
	protected static void onMoveFinished() {
	}
	protected final void refreshAndCheck() {
		refreshView();
		checkCompleted();
	}
	/**
	 * True when card is the next rank up from dest in the same suit, e.g. rank 4 onto rank 3 of
	 * that suit.
	 */
	private static boolean isNextInSuit(TCard dest, TCard card) {
		return dest.suit == card.suit && (dest.rank + 1) == card.rank;
	}
	/**
	 * Moves below this count animate slowly; isFastMode turns true once moveCount reaches it.
	 */
	private static int MAX_MOVES_BEFORE_SLOW = 3;
	/**
	 * Moves made in the current deal, counted by moveStack and FoundationMoveTask and reset by
	 * resetGame.
	 */
	int moveCount;
	/**
	 * Lets autoMoveToFoundation play its sound only once per instance.
	 */
	private boolean moveSoundPlayed;
	/**
	 * A new or replayed deal counts its moves from none.
	 */
	@Override
	protected void resetGame() {
		moveCount = 0;
		super.resetGame();
	}
	/**
	 * One auto-complete step: it scans the columns in order, sends the first top card that fits to
	 * a foundation, then returns; moveToFoundation queues the next step while autoComplete is set.
	 * Columns holding only their base entry are skipped.
	 */
	protected final synchronized void autoMoveToFoundation() {
		autoComplete = true;
		if (!moveSoundPlayed) {
			AppBean.playSound("se_move");
			this.moveSoundPlayed = true;
		}
		for (int s = 0; s < columnCount; s++) {
			ArrayList<TCard> column = piles.get(s);
			int n = column.size();
			if (n > 1) {
				TCard lastCard = column.get(n - 1);
				if (moveToFoundation(lastCard, -1, false)) {
					onAutoMoved();
					return;
				}
			}
		}
	}
	/**
	 * Default returns null; moveToFoundation uses this point as the card's animation target.
	 */
	protected PointF getFoundationPosition(int index) {
		return null;
	}
	protected final PointF foundationPositionOf(int index) {
		return getFoundationPosition(index);
	}
	protected final boolean moveCards(ArrayList<TCard> moveCards, TCard landing) {
		return moveStack(moveCards, landing, 0.2f);
	}
	/**
	 * Moves a run onto dropOn if canMoveOnto accepts its first card, which the default here never
	 * does. It detaches the cards from their source zone, appends them to dropOn's column while
	 * keeping their vertical spacing, queues a relayout of both columns and onCardsMoved, and
	 * animates.
	 */
	protected synchronized boolean moveStack(ArrayList<TCard> moveCards, TCard dropOn, float duration) {
		TCard card = moveCards.get(0);
		int oldColumn = card.getColumn();
		if (!canMoveOnto(card, dropOn)) {
			return false;
		}
		moveCount++;
		int newColumn = dropOn.getColumn();
		boolean ignoreSound = false;
		int sourceColumn = -1;
		if (card.getZone() == 3) {
			waste.remove(card);
			onWasteChanged();
			if (drawThree) {
				ignoreSound = true;
			}
		} else if (card.getZone() == 0) {
			sourceColumn = card.getColumn();
			// Every moved card is removed from the source column, whose new top becomes movable.
			for (TCard c : moveCards) {
				piles.get(card.getColumn()).remove(c);
			}
			int size = piles.get(card.getColumn()).size();
			if (size > 0) {
				ArrayList<TCard> list = piles.get(card.getColumn());
				TCard topCard = list.get(size - 1);
				topCard.movable = true;
				if (cardListener != null) {
					topCard.refresh();
				}
			}
			view.postTask(new Runnable() {
				@Override
				public void run() {
					synchronized (TableauBase.this) {
						if (view != null) {
							relayoutColumn(oldColumn, true);
						}
					}
				}
			});
		} else if (card.getZone() == 1) {
			// From a foundation only the first card is taken off, and it is marked returned.
			foundations.get(card.getColumn()).remove(card);
			card.returned = true;
		}
		dropOn.returned = false;
		if (sourceColumn >= 0) {
			flipTopCard(sourceColumn);
		}

		// 該当カード列を移動させる移動先のベース座標を算出する
		float x = dropOn.getX();
		float y = dropOn.getY();
		// On a column holding only its base entry, the run starts at the base's position;
		// otherwise it starts one faceUpOffset below the top card.
		if (piles.get(dropOn.getColumn()).size() > 1) {
			y += faceUpOffset;
		}

		PointF onCardBottomPoint = null;
		ArrayList<PointF> points = new ArrayList<PointF>();
		int index = -1;
		for (TCard c : moveCards) {
			index++;
			c.setLocation(0, newColumn);
			piles.get(newColumn).add(c);
			bringToFront(c);
			if (onCardBottomPoint != null) {
				// Each later card keeps its original gap to the card before it. Example: with
				// dropOn at y 300 and faceUpOffset 40, moved cards at 500 and 540 land at 340 and
				// 380.
				y = c.getY() - onCardBottomPoint.y + y;
			}
			onCardBottomPoint = c.getPosition();

			points.add(new PointF(x, y));
			// 先頭カードのみ特別に処理
			if (index == 0) {
				// A suit 4 card that leads a run gets rank -1 and its face redrawn.
				if (c.suit == 4) {// Fool
					c.rank = -1;
					c.updateFace();
				}
			}
		}
		forceAdjust = false;
		// As in moveToFoundation, adjustMove is used only for draw-three waste moves.
		ArrayList<TCard> moving = !ignoreSound && !forceAdjust ? moveCards : adjustMove(moveCards, points);
		final int fromColumn = sourceColumn;
		final int toColumn = newColumn;
		view.postTask(new Runnable() {
			@Override
			public void run() {
				synchronized (TableauBase.this) {
					if (view != null) {
						// fromColumn is -1 for waste and foundation sources, which
						// computeColumnLayout ignores.
						relayoutColumns(fromColumn, toColumn);
					}
				}
			}
		});
		view.postTask(new Runnable() {
			@Override
			public void run() {
				synchronized (TableauBase.this) {
					if (view != null) {
						TableauBase.this.onCardsMoved();
					}
				}
			}
		});

		view.animateCards(moving, points, duration, 0, true);
		return true;
	}

	/**
	 * Marks a face-down top card as turned and refreshes it; a column with only its base entry is
	 * left alone.
	 */
	private void flipTopCard(int column) {
		ArrayList<TCard> pile = piles.get(column);
		int size = pile.size();
		if (size > 1) {
			TCard top = pile.get(size - 1);
			if (top.isFaceDown()) {
				top.setTurned(true);
				top.refresh();
			}
		}
	}

	protected void onCardsMoved() {
		onBoardChanged();
	}
	/**
	 * Refreshes the column's top card, animates its relayout if asked, then redraws the view.
	 */
	protected final synchronized void refreshColumn(int oldColumn, boolean animation) {
		if (view == null) {
			return;
		}
		ArrayList<TCard> list = piles.get(oldColumn);
		int s = list.size();
		if (s > 1) {
			list.get(s - 1).refresh();
		}
		if (animation) {
			relayoutColumn(oldColumn, true);
		}
		refreshView();
	}
	/**
	 * Move rule for placing one card on another; the default refuses every move.
	 */
	protected boolean canMoveOnto(TCard one, TCard another) {
		return false;
	}

	@Override
	protected final void placeCard(TCard card, int zone, int column, boolean movable) {
		int oldZone = card.getZone();
		switch (oldZone) {
		case 0:
			piles.get(card.getColumn()).remove(card);
			break;
		case 1:
			foundations.get(card.getColumn()).remove(card);
			break;
		case 2:
			stock.remove(card);
			break;
		case 3:
			waste.remove(card);
			break;
		}
		card.setLocation(zone, column);
		card.movable = movable;
		switch (card.getZone()) {
		case 0:
			ArrayList<TCard> list = piles.get(card.getColumn());
			list.add(card);
			markReturned(oldZone, list, card);
			break;
		case 1:
			foundations.get(card.getColumn()).add(card);
			break;
		case 2:
			stock.add(card);
			break;
		case 3:
			// Pads the waste with new TCard(0, -1) entries so that add(column, card) stays within
			// ArrayList bounds.
			while (column > waste.size()) {
				waste.add(new TCard(0, -1));
			}
			waste.add(column, card);
			card.movable = true;
			markReturned(oldZone, waste, card);
			break;
		}
		bringToFront(card);
	}
	/**
	 * Applies only to a card coming from a foundation: it marks the card returned and clears
	 * returned on the card beneath it once the list reaches 3 entries, or 2 when the card's suit
	 * is 3.
	 */
	private static void markReturned(int zone, ArrayList<TCard> list, TCard card) {
		if (zone == 1) {
			card.returned = true;
			int cnt = list.size();
			if (cnt >= (card.suit == 3 ? 2 : 3)) {
				list.get(cnt - 2).returned = false;
			}
		}
	}
	/**
	 * Fans out a column's face-up cards when its top two are face-up and squeezed closer than 80%
	 * of faceUpOffset; e.g. with faceUpOffset 50 the gap must be under 40. Columns with fewer than
	 * two cards above the base are ignored, as is any press while a spread is open.
	 */
	@Override
	public synchronized void onLongPress(TCard clicked) {
		// 展開中は何もしない
		if (spreadList != null && spreadList.size() > 0) {
			return;
		}
		int columnNo = clicked.getColumn();
		ArrayList<TCard> column = piles.get(columnNo);
		int cardCount = column.size();
		if (cardCount <= 2) {
			return;
		}
		// 一番上の下のカードが表向きで、間隔が詰まっているかチェック
		TCard[] lastCards = new TCard[] { column.get(cardCount - 2),
				column.get(cardCount - 1) };
		if (!lastCards[0].isFaceUp() || lastCards[1].getY() - lastCards[0].getY()>= faceUpOffset * 0.8) {
			return;
		}
		ArrayList<TCard> cardList = new ArrayList<TCard>();
		int idx = -1;
		for (TCard card : column) {
			idx++;
			if (idx <= 0) {
				continue;
			}
			if (card.isFaceUp()) {
				cardList.add(card);
			}
		}
		spreadOut(cardList);
	}
	/**
	 * Lays the cards out in a back-and-forth band below the toolbar, each card 90% of a card width
	 * from the last, after saving their current positions in spreadOrigins.
	 */
	private void spreadOut(ArrayList<TCard> cardList) {
		cancelSelection();
		view.stopAnimations();
		skipFirstMove = true;
		spreadList = cardList;
		int lineX = marginLeft;
		int lineY = (int) toolbar.height + marginTop;
		int stepX = (int) (TCard.getCardWidth() * 0.9f); // 配置する際の余白
		int stepY = (int) (TCard.getCardHeight() * 0.015f); // 配置する際の余白
		int placeY = view.getWidth() < view.getHeight() && GameOptions.getInstance().showStatusBar && GameOptions.getInstance().showTitleBar ? (int) (lineY + 40 * MyHelpers.getDensity()) : lineY;
		if (GameOptions.getInstance().toolbarPosition == 1 && view.getWidth() > view.getHeight()) {
			placeY = (int) (50 * MyHelpers.getDensity());
		}
		int placeX = lineX;
		ArrayList<TCard> cards = new ArrayList<TCard>();
		ArrayList<PointF> points = new ArrayList<PointF>();
		spreadOrigins = new ArrayList<PointF>();
		for (TCard c : cardList) {
			spreadOrigins.add(new PointF(c.currentX, c.currentY));
			cards.add(c);
			points.add(new PointF(placeX, placeY));
			// At the right margin the row drops by 70% of the card height and reverses, the next
			// card starting at the same x; at the left margin it reverses again and starts from
			// lineX.
			if (placeX + stepX + TCard.getCardWidth() >= view.getWidth() - marginRight) {
				placeX += stepX;
				stepX = -stepX;
				placeY = (int) (placeY + TCard.getCardHeight() * 0.7f);
			} else if (placeX + stepX <= marginLeft) {
				stepX = -stepX;
				placeX = lineX - stepX;
				placeY = (int) (placeY + TCard.getCardHeight() * 0.7f);
			}
			placeX += stepX;
			// stepY adds a small downward drift per card.
			placeY += stepY;
			bringToFront(c);
		}
		
		view.animateCards(cards, points, 0.1f);

	}
	@Override
	public synchronized boolean onSingleTap(TCard card) {
		// The tap is consumed when the superclass handles it or the game is not interactive;
		// otherwise the result of closeSpread(null) is returned.
		if (super.onSingleTap(card)) {
			return true;
		}
		return !isInteractive() || closeSpread(null);
	}
	/**
	 * Sets the selected flag to forFoundationMove and returns either the clicked card or, for a
	 * column card with entireColumn, every entry of that column, including the base at index 0.
	 */
	@Override
	public final ArrayList<TCard> selectCards(TCard clicked,
			boolean forFoundationMove, boolean entireColumn) {
		ArrayList<TCard> moves = new ArrayList<TCard>();
		clicked.setSelected(forFoundationMove);
		if (entireColumn && clicked.getZone() == 0) {
			ArrayList<TCard> column = piles.get(clicked.getColumn());
			for (TCard c : column) {
				c.setSelected(forFoundationMove);
				moves.add(c);
			}
		} else {
			moves.add(clicked);
		}
		return moves;
	}
	protected boolean isSequence(TCard c1, TCard c2) {
		return false;
	}
	/**
	 * True for the top card, or when every adjacent pair from the top down to clicked satisfies
	 * isSequence(upper, lower). Example: in [base, A, B, C] with B clicked, isSequence(C, B) must
	 * hold; a failing pair before clicked is reached returns false. The walk never checks index 0.
	 */
	protected final boolean isMovableRun(TCard clicked) {
		int listSize = piles.get(clicked.getColumn()).size();
		if (clicked == piles.get(clicked.getColumn()).get(listSize - 1)) {
			return true;
		}
		// ※基点カードに到達するまでの間整列されている必要あり
		listSize--;
		boolean aligned = false;
		int alignedCardCount = 0;
		TCard prevCard = null;
		boolean baseCardFound = false;
		while (listSize > 0) {
			TCard c = piles.get(clicked.getColumn()).get(listSize);
			if (alignedCardCount == 0) {
				alignedCardCount++;
				aligned = true;
			} else if (!isSequence(prevCard, c)) {
				break;
			} else {
				alignedCardCount++;
			}
			// 基点カードに到達するかチェック
			if (c == clicked) {
				baseCardFound = true;
			}
			listSize--;
			prevCard = c;
		}
		if (!baseCardFound) {
			return false;
		}
		return aligned;
	}
	/**
	 * Works only under tapAction 2; a column card searches from the column after its own, anything
	 * else from column 0.
	 */
	protected final boolean tapMove(TCard dropCard) {
		if (GameOptions.getInstance().tapAction != 2) {
			AppBean.playSound("se_cancel");
			return false;
		}
		switch (dropCard.getZone()) {
		case 0:
			return tryMoveCard(dropCard, dropCard.getColumn());
		case 3:
			return tryMoveCard(dropCard, -1);
		}
		return tryMoveCard(dropCard, -1);
	}
	/**
	 * Tries non-empty columns first, then empty ones; a failure plays the cancel sound and bounces
	 * the card back unless quietCancel is set.
	 */
	private boolean tryMoveCard(TCard dropCard, int fromColumn) {
		ArrayList<TCard> cards = new ArrayList<TCard>();
		cards.add(dropCard);
		boolean moved = tryMoveToColumns(cards, fromColumn, false);
		if (moved || tryMoveToColumns(cards, fromColumn, true)) {
			AppBean.playSound("se_put_s");
			return true;
		}
		if (!quietCancel) {
			AppBean.playSound("se_cancel");
			bounceBack(dropCard);
		}
		return false;
	}
	/**
	 * Visits each other column once, in circular order after fromColumn, and moves onto the first
	 * whose top accepts; e.g. with 7 columns, starting from 5 tries 6, 0, 1, 2, 3, 4. Columns with
	 * only their base entry are skipped unless allowAnyColumns is set; currentColorOnly also
	 * requires the top's suit to equal the moving card's.
	 */
	private boolean tryMoveToColumns(ArrayList<TCard> landCards, int fromColumn, boolean allowAnyColumns, boolean currentColorOnly) {
		int next = fromColumn;
		boolean moved = false;
		int cardIterations = 0;
		while (cardIterations < columnCount) {
			next++;
			cardIterations++;
			if (next >= columnCount) {
				next = 0;
			}
			if (next == fromColumn) {
				break;
			}
			ArrayList<TCard> dropPile = piles.get(next);
			int dropPileCount = dropPile.size();
			if (dropPileCount == 1 && !allowAnyColumns) {
				continue;
			}
			TCard top = dropPile.get(dropPileCount - 1);
			if (currentColorOnly) {
				if (top.suit != landCards.get(0).suit) {
					continue;
				}
			}
			if (moveCards(landCards, top)) {
				moved = true;
				break;
			}
		}
		return moved;
	}
	/**
	 * When the game prefers the same suit, the non-empty-column pass first tries same-suit tops
	 * only.
	 */
	private boolean tryMoveToColumns(ArrayList<TCard> landCards, int fromColumn, boolean allowAnyColumns) {
		boolean moved;
		if (prefersSameSuit() && !allowAnyColumns) {
			moved = tryMoveToColumns(landCards, fromColumn, allowAnyColumns, true);
			if (!moved) {
				moved = tryMoveToColumns(landCards, fromColumn, allowAnyColumns, false);
			}
		} else {
			moved = tryMoveToColumns(landCards, fromColumn, allowAnyColumns, false);
		}
		return moved;
	}
	/**
	 * Tap-to-move for a run, using the same two column passes; only a failed multi-card move plays
	 * the cancel sound and bounces back.
	 */
	@Override
	public synchronized boolean onSingleTapInCard(ArrayList<TCard> clicked) {
		if (GameOptions.getInstance().tapAction != 2) {
			AppBean.playSound("se_cancel");
			return false;
		}
		int fromCol;
		if (clicked.get(0).getZone() == 0) {
			fromCol = clicked.get(0).getColumn();
		} else {
			fromCol = -1;
		}
		boolean moved = tryMoveToColumns(clicked, fromCol, false);
		if (!moved) {
			moved = tryMoveToColumns(clicked, fromCol, true);
		}
		if (moved) {
			AppBean.playSound("se_put_s");
		} else if (clicked.size() > 1) {
			AppBean.playSound("se_cancel");
			bounceBack(clicked.get(0));
		}
		return moved;
	}
	/**
	 * Rows needed to lay out all stock entries but one across columnCount columns, rounded up;
	 * e.g. 25 entries and 7 columns give 24 / 7 = 3 remainder 3, so 4.
	 */
	protected final int stockRows() {
		int n = stock.size() - 1;
		int h = n / columnCount;
		int mod = n % columnCount;
		if (mod > 0) {
			h++;
		}
		return h;
	}
	/**
	 * When stacked, the height is also capped by the width: (width - toolbar height - 20) / 4 - 2,
	 * then divided by 1.5; e.g. width 1080 and toolbar 100 give 238, then 158.
	 */
	@Override
	protected final int calcCardHeight(int rows, int decks, int width, float cardHeightScale) {
		int n = super.calcCardHeight(rows, decks, width, cardHeightScale);
		if (stacked) {
			int h = (int) ((width - toolbar.height - 20) / 4.0f - 2);
			int m = (int)(h/1.5f);
			return Math.min(m, n);
		}
		return n;
	}
	@Override
	protected final PointF getWasteOffset(TCard card, int count, int index) {
		// Draw-three spreads only the last three waste cards: they get indices 0 to 2 from oldest
		// to newest, and older cards get 0. Example: with 10 cards, position 9 gives 3 - 1 = 2 and
		// position 7 gives 0.
		if (drawThree) {
			count = 3;
			int position = waste.indexOf(card);
			int size = waste.size();
			index = size - position <= count ? count - (size - position) : 0;
		}
		PointF pt;
		// The stacked layout moves the waste 2.7 card heights up from its base point, 0.7 more
		// with draw-three, and the spacing runs the other way when reversed.
		if (stacked) {
			int padding = (int) (TCard.getCardHeight() * 2.7f);
			if (drawThree) {
				int trippedPadding = (int) (TCard.getCardHeight() * 0.7f);
				padding += trippedPadding;
			}
			if (isReversedLayout()) {
				pt = new PointF(0, -(wasteSpacing(count, count - index - 1) * 1.5f) - padding);
			} else {
				pt = new PointF(0, wasteSpacing(count, index) * 1.5f - padding);
			}
		} else {
			pt = super.getWasteOffset(card, count, index);
		}
		return pt;
	}

	protected boolean prefersSameSuit() {
		return false;
	}
	/**
	 * Clears old hints, collects new ones and plays a random one. A stock hint deals; a column
	 * hint moves the card and everything above it; a waste hint moves that card. The move goes to
	 * the first non-empty column that accepts it, and the method returns false if nothing moved.
	 */
	@Override
	protected final synchronized boolean performHint() {
		hints.clear();
		view.clearHints();
		collectHints();
		if (hints.size() > 0) {
			Random rand = new Random(System.currentTimeMillis());
			int move = rand.nextInt(hints.size());
			TCard card = hints.get(move);
			hints.clear();
			ArrayList<TCard> cards = new ArrayList<TCard>();
			if (card.getZone() == 0) {
				ArrayList<TCard> source = piles.get(card.getColumn());
				int n = source.indexOf(card);
				int nn = source.size();
				for (int i = n; i < nn; i++) {
					TCard each = source.get(i);
					cards.add(each);
				}
			} else if (card.getZone() == 3) {
				cards.add(card);
			} else if (card.getZone() == 2) {
				dealFromStock();
				return true;
			} else {
				return false;
			}
			int column = 0;
			while (column < columnCount) {
				ArrayList<TCard> targetCards = piles.get(column);
				int size = targetCards.size();
				if (size > 1) {
					if (moveCards(cards, targetCards.get(size - 1))) {
						return true;
					}
				}
				column++;
			}
		}
		return false;
	}
	/**
	 * Uses the same threshold as the animation duration in moveToFoundation: fast from the fourth
	 * move onward, or during auto-complete.
	 */
	@Override
	protected final boolean isFastMode() {
		return autoComplete || moveCount >= MAX_MOVES_BEFORE_SLOW;
	}
	/**
	 * Shifts the origins and edges computed by the superclass layout by the margins.
	 */
	@Override
	protected final void layout() {
		super.layout();
		originX += marginLeft;
		originY += marginTop;
		rightX += marginLeft;
		bottomY += marginTop;
	}
	/**
	 * Deals one stock card onto each column, as many as the stock holds beyond its base entry, and
	 * animates each to sit one faceUpOffset below its column's top, or on the base of an empty
	 * column.
	 */
	protected final void dealStock() {
    	int sourceCardCount = stock.size();
    	if (sourceCardCount <= 1) return;
    	ArrayList<TCard> cards = new ArrayList<TCard>();
    	ArrayList<PointF> points = new ArrayList<PointF>();
    	int cardToDealCount = Math.min(columnCount, sourceCardCount - 1);
    	for (int c = 0; c < columnCount; c++) {
    		int sourceCardCount2 = stock.size();
    		if (sourceCardCount2 <= 1) {
    			break;
    		}
    		// The index stays at the starting size minus cardToDealCount as the size shrinks and c
    		// grows, so the last cardToDealCount cards leave lowest first, with column 0 taking
    		// the deepest. Example: 5 entries and 7 columns remove index 1 four times, feeding
    		// columns 0 to 3 before the size check stops the loop.
    		TCard card = stock.remove(sourceCardCount2 - cardToDealCount + c);
    		ArrayList<TCard> column = piles.get(c);
    		card.setLocation(0, c);
    		card.refresh();
    		card.returned = false;
    		bringToFront(card);
    		column.add(card);
    		cards.add(card);
    		PointF pt = column.get(column.size() - 2).getPosition();
    		if (column.size() > 2) {
    			pt.y += faceUpOffset;
    		}
    		points.add(pt);
    	}
    	int count = cards.size();
        // Runs later: compresses each column that received a card without animation, then
        // refreshes the stock and fires onStockDealt.
        view.postTask(new Runnable() {
			@Override
			public void run() {
					synchronized (TableauBase.this) {
						if (view != null) {
							for (int i = 0; i < count; i++) {
								computeColumnLayout(i, false);
							}
							view.refreshStock();
							onStockDealt();
						}
					}	
			}
        	
        });
		AppBean.playSound("se_stockopen");
    	view.animateCards(cards, points, 0.25f);
	}
	protected void onStockDealt() {
		onBoardChanged();
	}

	/**
	 * For each column, finds the run from the top down whose adjacent cards satisfy
	 * isSequence(upper, lower). It clears the tint on that run, sets a fixed tint value on the
	 * face-up cards below it, and repaints the union of the changed bounds once.
	 */
	protected final void highlightRuns() {
		if (!showRuns) {
			return;
		}
		Rect rect = null;
		for (ArrayList<TCard> list : piles) {
			int size = list.size();
			if (size <= 0) {
				return;
			}
			TCard card1 = list.get(size - 1);
			int target = size - 1;
			// 末尾から順に末尾まで移動可能な整列状態であるかチェックする
			for (int i = size - 2; i > 0; i--) {
				TCard card2 = list.get(i);
				if (isSequence(card1, card2)) {
					card1 = card2;
					target = i;
				} else {
					break;
				}
			}
			// 場札の中に順番通りにソートされているものがある場合
			if (target > 0) {
				for (int i = 1; i < target; i++) {
					card1 = list.get(i);
					if (card1.isFaceUp()) {
						if (card1.tint != 0x66AAAAAA) {
							card1.tint = 0x66AAAAAA;
							rect = MyHelpers.union(rect, card1.getBounds());
						}
					}
				}
				for (int i = target; i < size; i++) {
					card1 = list.get(i);
					if ( card1.tint != 0) {
						card1.tint = 0;
						rect = MyHelpers.union(rect, card1.getBounds());
					}
				}
			} else {
				for (int i = 1; i < size; i++) {
					card1 = list.get(i);
					if (card1.isFaceUp()) {
						if (card1.tint != 0x66AAAAAA) {
							card1.tint = 0x66AAAAAA;
							rect = MyHelpers.union(rect, card1.getBounds());
						}
					}
				}
			}
		}
		if (rect != null) {
			view.invalidateRect(rect);
		}

	}
	@Override
	protected final void applyOptions() {
		super.applyOptions();
		showRuns = GameOptions.getInstance().runHighlight;
		if (GameOptions.getInstance().runHighlight) {
			if (piles.size() > 0) {
				highlightRuns();
			}
			return;
		}
		// With highlighting off, clears the tint of every face-up column card and repaints what
		// changed.
		Rect rect = null;
		for (ArrayList<TCard> list : piles) {
			for (TCard card : list) {
				if (card.isFaceUp()) {
					if (card.tint != 0) {
						card.tint = 0;
						rect = MyHelpers.union(rect, card.getBounds());
					}
				}
			}

			if (rect != null) {
				view.invalidateRect(rect);
			}		}
	}
	@Override
	public synchronized boolean undo() {
		// Run highlighting is recomputed after each successful undo, as it is after every board
		// change in onBoardChanged.
		boolean successful = super.undo();
		if (successful) {
			highlightRuns();
		}
		return successful;
	}
	@Override
	protected final void onBoardChanged() {
		super.onBoardChanged();
		highlightRuns();
	}
}
