/*
 * Runs the Spiderette solitaire game on top of KlondikeBase: one-deck ids get 7 columns and 4
 * foundations, all others 10 columns and 8 foundations, and createCards can build one- or two-suit
 * decks. setupTable deals the columns and hands the undealt cards to the stock, and layoutPiles
 * and updateCardSize place piles by orientation and options. Any card one rank lower may be
 * dropped, but only same-suit descending runs count, and collectCompletedRuns moves a full
 * king-to-ace run from a column bottom onto an empty foundation through tasks queued on the view.
 * Score starts at 500, loses 1 per successful move and 2 per undo, gains 100 per collected run
 * plus a time and move bonus, and addScore never lets it fall below zero. Most methods are
 * synchronized on the game, and the queued tasks lock the same object.
 */
package jp.co.ixvomex.solitaire.games;

import android.graphics.PointF;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.cardgame.CardGameView;
import jp.co.ixvomex.solitaire.cardgame.MyUndoManager;
import jp.co.ixvomex.solitaire.cardgame.Score;
import jp.co.ixvomex.solitaire.cardgame.TCard;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * スパイダーレット
 */
class Spiderette extends KlondikeBase {

	/** 開始時のスコア */
	private static int startScore = 500;
	/**
	 * Pixel span from the first column's left edge to the last column's right edge; layoutPiles
	 * sets it and getColumnBottom uses it when orientation is 1.
	 */
	int tableauWidth;

	/** 1列完成時の加点 */
	private static int completeBonus = 100;

	/** カード移動時の減点 */
	private static int scorePenalty = -1;

	/** 元に戻す時の減点 */
	private static int undoPenalty = -2;

	/** 特典を有効にするか */
	private static boolean bonusEnabled = true;

	/**
	 * {@inheritDoc}
	 */
	public Spiderette(CardGameView view, String game) {
		super(view, game);
		variantOption = GameOptions.getInstance().variantOption;
		columnCount = 7; //カラム数
		foundationCount = 4; //フィニッシュ山数
		// Two decks give 8 runs of 13 cards, so 8 foundations, one per run.
		if (deckCount() > 1) {
			columnCount = 10;
			foundationCount = 8;
		}
		drawCount = 0; //1ターンのカードめくり枚数
		// The lists start empty; setupTable puts a placeholder card at index 0 of each, which is
		// why other methods treat size 1 as an empty pile.
		for (int i=0; i<columnCount; i++) {
			columns.add(new ArrayList<TCard>());
		}
		for (int i=0; i<foundationCount; i++) {
			foundations.add(new ArrayList<TCard>());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void resetGame() {
		super.resetGame();
		// addScore does nothing while scoringMode is 0, so the mode must be set before the
		// starting 500 points are added.
		scoreBox.scoringMode = 1;
		addScore(startScore);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final synchronized void updateCardSize(int width, int height) {

		// Usable area comes from the view's own size less margins; the width and height arguments
		// only decide orientation.
		int x = view.getWidth() - marginLeft - marginRight;
		int y = view.getHeight() - marginBottom - marginTop;

		int cardWidth = 1;

		// Landscape divides the usable width into 13 slots for two decks and 12 for one, e.g. 1040
		// px / 13 = 80 px per card.
		if (width > height) {
			int num = 4;
			if (deckCount() == 1) {
				num = 3;
			}
			num += 9;
			cardWidth = x / num;
		} else {
			int extraSlots = 1;
			if (deckCount() == 1) {
				extraSlots = 2;
			}
			if (MyHelpers.isLargeScreen()) {
				extraSlots++;
			}
			// In this layout two decks give 10+1-1 = 10 slots and one deck 7+2-2 = 7, each one
			// more on a large screen. Otherwise the count is columnCount plus extraSlots, 11 or 9.
			if (GameOptions.getInstance().columnLayout == 1) {
				int num = columnCount;
				num += extraSlots;
				if (deckCount() == 1) {
					num -= 2;
				} else {
					num--;
				}
				cardWidth = x / num;
			} else {
				cardWidth = x / (columnCount + extraSlots);
			}
		}
		setCardSize(calcCardSize(cardWidth, x, y, 1.0f));
		setPlayArea(x, y);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void createCards() {
		// Game ids 56 and 43 give every card suit 0: each deck still has 4 x 13 cards, with ids
		// numbered from 1 across all decks.
		if (gameId.equals("56") || gameId.equals("43")) { //スーツ1種
			TCard.gameView = view;
			int num = deckCount();
			int id = 1;
			for (int i=0; i<num; i++) {
				for (int s=0; s<4; s++) {
					int suit = 0;
					for (int a=1; a<=13; a++) {
						TCard c = new TCard(a, suit);
						c.id = id++;
						allCards.add(c);
					}
				}
			}
		} else
		if (gameId.equals("57") || gameId.equals("44")) { //スーツ2種
			// Ids 57 and 44 fold suits 2 and 3 into 0 and 1, so each deck holds two copies each of
			// suits 0 and 1.
			TCard.gameView = view;
			int num = deckCount();
			int id = 1;
			for (int i=0; i<num; i++) {
				for (int s=0; s<4; s++) {
					int suit = s;
					if (suit == 2) {
						suit = 0;
					} else
					if (suit == 3) {
						suit = 1;
					}
					for (int a=1; a<=13; a++) {
						TCard c = new TCard(a, suit);
						c.id = id++;
						allCards.add(c);
					}
				}
			}
		} else {
			super.createCards();
		}
	}

	/**
	 * スパイダーレットデッキセット数
	 * @return 数
	 */
	@Override
	public final int deckCount() {
		// Only ids 56, 57 and 40 are one-deck games; 43 and 44 use two decks.
		if (gameId.equals("56") || gameId.equals("57") || gameId.equals("40")) {
			//固定で 1
			return 1;
		}
		//2
		return 2;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void layoutPiles(int width, int height) {
		// Top reserve is the score box height (when Score.placement is 1) plus 2, but never below
		// 10 px, or 5 px when the screen's short side is under 320.
		int minHeight = 10;
		if (Math.min(width, height) < 320) {
			minHeight = 5;
		}

		int upH = 0;
		if (Score.placement == 1) {
			upH = (int) scoreBox.height;
		}
		upH += 2;
		int upHeight = Math.max(minHeight, upH);

		// Landscape with the toggle button option keeps another 50 density-scaled pixels free at
		// the top.
		if (GameOptions.getInstance().toggleButton == 1 && width > height) {
			upHeight += (int)(50 * MyHelpers.getDensity());
		}

		foundationY = upHeight;

		foundationX = width - (3 + TCard.getCardWidth()) * 4 - 10;
		faceUpOffset = (int)(TCard.getCardHeight() * 0.5);

		// After the branches below, shortColums holds only in landscape with landscapeFinishArea
		// not 2; it gives the stock its own column slot beside the tableau.
		boolean shortColums = !(deckCount() > 1 && width <= height);
		boolean finishAreaHorizontal;
		if (width > height) {
			finishAreaHorizontal = GameOptions.getInstance().landscapeFinishArea == 2;
			if (finishAreaHorizontal) {
				shortColums = false;
			}
		} else {
			finishAreaHorizontal = GameOptions.getInstance().portraitFinishArea != 2;
			shortColums = false;
		}

		// With shortColums, one extra slot is centered along with the columns to hold the stock.
		int realColums = columnCount;
		if (shortColums) {realColums++;}
		// Gap is the smaller of 30% of a card and an even split of the leftover width. Width 1000,
		// card 80, 10 columns: min(24, 200/11 = 18) = 18, giving tableauWidth 962 and originX
		// 19.
		columnGap = Math.min((int)(TCard.getCardWidth()*0.3f), (width - TCard.getCardWidth()*realColums)/(realColums+1));
		tableauWidth = (TCard.getCardWidth()+columnGap) * columnCount - columnGap;
		originX = (width - (TCard.getCardWidth()+columnGap)*realColums + columnGap)/2;

		// In portrait the next step lifts this to a full card height above the bottom edge.
		foundationY = (int)(height - TCard.getCardHeight()*0.1f);

		if (width < height) {
			foundationY -= TCard.getCardHeight()*0.9f;
		}

		// Horizontal finish area: the tableau starts 10 px below the top reserve, and the stock
		// shares the bottom row with the foundations, 0.3 card widths in from the right or left;
		// with the stock on the left the score box moves to the bottom right above the bottom bar.
		if (finishAreaHorizontal) {
			scoreBox.setPosition(0, 0);
			upHeight += 10;
			originY = upHeight;
			stockY = foundationY;

			if (isStockOnRight()) {
				stockX = (int)(width - TCard.getCardWidth()*1.3f);
			} else {
				scoreBox.setPosition(width - scoreBox.width, height - scoreBox.height - bottomBarHeight);
				stockX = (int)(TCard.getCardWidth()*0.3f);
			}

			// Portrait keeps an extra 18 density-scaled pixels below the foundations; landscape
			// puts them flush with the bottom.
			foundationY = (int)(height - TCard.getCardHeight() - MyHelpers.getDensity() * 18);
			if (width > height) {
				foundationY = height-TCard.getCardHeight();
			}

			stockY = foundationY;
		} else {
			// Without shortColums the stock goes to a top corner, the tableau drops by 1.2 card
			// heights and the foundations take the stock's row; with shortColums and the stock on
			// the left, the tableau shifts one slot right to make room.
			originY = (int)(TCard.getCardHeight()*0.15f) + upHeight;

			if (isStockOnRight()) {
				scoreBox.setPosition(0, 0);
				stockX = originX + (TCard.getCardWidth()+columnGap) * columnCount;
			} else {
				scoreBox.setPosition(width - scoreBox.width, 0);
				stockX = originX;
				if (shortColums) {originX += TCard.getCardWidth()+columnGap;}
				foundationX = stockX + 10;
			}

			stockY = upHeight + 4;
			if (!shortColums) {
				if (isStockOnRight()) {
					stockX = (int)(width - TCard.getCardWidth()*1.3f);
				} else {
					stockX = (int)(TCard.getCardWidth()*0.3f);
				}
				originY += TCard.getCardHeight()*1.2f;
				foundationY = stockY;
			}

			if (width > height && GameOptions.getInstance().landscapeFinishArea == 0) {
				foundationY -= TCard.getCardHeight()*0.1f;
			}
		}

		//フィニッシュ山の左端位置
		int foundationsWidth = (TCard.getCardWidth()+2)*foundationCount - 2;
		// Foundations sharing the stock's row go to the opposite side, 10 px from the edge;
		// otherwise they are centered, e.g. width 1000, card 80, 8 foundations: (1000 - 654) / 2 =
		// 173.
		if (stockY == foundationY) {
			if (!isStockOnRight()) {
				foundationX = width - foundationsWidth - 10;
			} else {
				foundationX = 10;
			}
		} else {
			foundationX = (width - foundationsWidth)/2;
		}
	}

	/**
	 * フィニッシュ山の位置を取得
	 * @return 座標位置
	 */
	@Override
	protected final PointF getFoundationPosition(int index) {
		PointF point = new PointF();
		// Foundations sit 2 px apart: index 3 starts at foundationX + 3 * (cardWidth + 2).
		point.x = foundationX + (TCard.getCardWidth() + 2) * index;
		point.y = foundationY;
		return point;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void setupTable() { //ゲーム開始時設置処理
		// Working copy: dealt cards are taken from its front, and whatever remains becomes the
		// stock.
		ArrayList<TCard> cards = new ArrayList<TCard>();
		cards.addAll(allCards);

		//上隅山
	      for (int a=0; a<foundationCount; a++) {
		              // Suit -3 and -2 mark foundation and column placeholders; canPlace accepts
		              // any card on a negative suit, so an empty column takes any run.
		              TCard card = new TCard(0, -3);
		              placeholderCards.add(card);
		              foundations.get(a).add(card);
		              card.setLocation(1, a);
		              card.setPosition(getFoundationPosition(a));
		      }

		//stack
		for (int a=0; a<columnCount; a++) {
			TCard card = new TCard(0, -2);
			placeholderCards.add(card);
			columns.get(a).add(card);
			card.movable = true;
			card.setLocation(0, a);
			card.setPosition(getCardPosition(a, 0));
		}

		//配置
		if (deckCount() == 1) {
			// One deck gives column i exactly i + 1 cards: 1 + 2 + ... + 7 = 28 dealt, 24 of 52
			// left for the stock.
			int rows = 1;
			for (int off=0; off<columnCount; off++) {
				for (int s=0; s<rows; s++) {
					addToColumn(cards.remove(0), off, s);
				}
				rows++;
			}
		} else {
			// Two-deck deal fills six rows across the ten columns but stops the last row after
			// column 3: 5*10 + 4 = 54 cards, so columns 0-3 get six cards and the rest five,
			// leaving 50 of 104 for the stock. Setting rows to 0 ends the outer loop as well.
			int rows = 6;
			for (int s=0; s<rows; s++) {
				for (int off=0; off<columnCount && cards.size() > 0; off++) {
					addToColumn(cards.remove(0), off, s);
					if (s==rows-1 && off==3) {
						rows = 0;
						break;
					}
				}
			}
		}

		//表カードをallCardsの参照後方に移動
		for (int a=0; a<columnCount; a++) {
			// Leaves allCards ordered as the dealt column cards, column by column, followed by the
			// undealt stock cards; index 0 is skipped because it is the placeholder.
			ArrayList<TCard> cs = columns.get(a);
			int p = -1;
			for (TCard card: cs) {
				p++;
				if (p > 0) {
					allCards.remove(card);
					allCards.add(card);
				}
			}
		}

		//配ってない分を後方に移動
		for (TCard card: cards) {
			allCards.remove(card);
			allCards.add(card);
		}

		//一番上のカードを表に
		for (int a=0; a<columnCount; a++) {
			// Only the bottom card of each column starts face up and movable.
			ArrayList<TCard> cs = columns.get(a);
			TCard card = cs.get(cs.size()-1);
			card.turnFaceUp();
			card.movable = true;
		}

		//ストックカード指定
		setStockCards(cards, false);

		for (int a=0; a<columns.size(); a++) {
			relayoutColumn(a, false);
		}

		//ゲーム開始前のストックカードを登録
		savedStock = snapshotStock(stock);

		savedColumns = snapshotColumns(columns);

		afterDeal();
	}

	/**
	 * カード重なり判定条件（スパイダーに合わせる
	 * @param card1 比較元カード
	 * @param card2 比較先カード
	 * @return true=アクティブカードを重ねることができる
	 */
	@Override
	protected final boolean canPlace(TCard card1, TCard card2) {
		// When gameState is 3 every drop is accepted.
		if (gameState == 3) {
			return true;
		}
		if (card2.suit < 0) {
			return true; //置き場のカード
		}
		if (!(card1.isFaceUp() && card2.isFaceUp())) {
			return false;
		}

		// Suit is ignored here: a 5 of any suit may go on any face-up 6.
		return (card1.rank + 1 == card2.rank);
	}

	/**
	 * スタックするときの判定
	 * @param card1 移動元カード
	 * @param card2 スタック先カード
	 * @return true=重ねることができる
	 */
	@Override
	protected final boolean canStack(TCard card1, TCard card2) {
		if (gameState == 3) {
			return true;
		}
		if (!(card1.isFaceUp() && card2.isFaceUp())) {
			return false;
		}
		if (card1.suit != card2.suit) {
			return false;
		}

		// Unlike canPlace this also needs matching suits, so it tests the links of a same-suit
		// run.
		return card1.rank+1 == card2.rank;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final synchronized boolean checkCompleted() {
		if (gameState == 3) {
			return false;
		}
		// A stock of size 1 or less counts as empty, the same test dealFromStock and checkHints
		// use.
		if (stock.size() > 1) {
			return false;
		}
		// At most deckCount * 4 columns may hold cards, each exactly 14 (placeholder plus king
		// down to ace), all face up; if every column is empty because all runs were collected, the
		// game also counts as completed.
		int num = deckCount()*4;
		int count = 0;
		for (int a=0; a<columnCount; a++) {
			int size = columns.get(a).size();
			if (size > 1) {
				if (++count > num) {
					onNotCompleted();
					return false;
				}
				if (size != 14) {
					onNotCompleted();
					return false;
				}
				TCard before = columns.get(a).get(1);
				if (before.isFaceDown()) {
					onNotCompleted();
					return false;
				}
				for (int s=2; s<size; s++) {
					TCard card = columns.get(a).get(s);
					if (card.isFaceDown()) {
						onNotCompleted();
						return false;
					}
					// Completion needs each column to be one suit in rank order, as collected runs are.
					if (!canStack(card, before)) {
						onNotCompleted();
						return false;
					}
					before = card;
				}
			}
		}
		onCompleted();

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final boolean checkHints() {
		// With hints on and none shown yet, empty columns are highlighted first and the search
		// stops there.
		if (showHints && columns.get(0).get(0).hintState == 0) {
			int count = 0;
			for (int s=0; s<columnCount; s++) {
				//空山のカード保持確認
				if (columns.get(s).size() <= 1) {
					count++;
					highlightCard(columns.get(s).get(0));
				}
			}
			if (count > 0) {
				return false;
			}
		}

		// For each column's bottom card, every movable run start in other columns is tried; with
		// hints off the first legal move returns false at once.
		for (int s=0; s<columnCount; s++) {
			int count = columns.get(s).size();
			TCard card2 = columns.get(s).get(count-1);

			for (int k=0; k<columnCount; k++) { //移動先
				if (s == k) {
					continue;
				}

				for (TCard card1: columns.get(k)) { //移動元
					if (!isMovableRun(card1)) {
						continue;
					}
					if (canPlace(card1, card2)) {
						if (showHints) {
							highlightCard(card1);
						} else {
							return false;
						}
					}
				}
			}
		}

		// The stock's top card is suggested only when nothing else was highlighted; true is
		// returned only when the stock is empty.
		if (stock.size() > 1) {
			if (hints.size() == 0) {
				highlightCard(stock.get(stock.size()-1));
			}
		} else {
			return true;
		}


		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized boolean onSingleTap(TCard card) {
		if (!isInteractive()) {
			return true;
		}

		switch(card.getZone()) {
		case 0:
			ArrayList<TCard> cs = columns.get(card.getColumn());
			// Only a column's bottom card reacts: a face-down one is flipped, a face-up one is
			// handed to tapMove; taps in other zones do nothing.
			if (card == cs.get(cs.size()-1)) {
				if (card.isFaceDown()) {
					card.turnFaceUp();
				} else {
					tapMove(card);
				}
			}
			break;

		case 2: //山札
			dealFromStock();
			break;
		}

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void dealFromStock() {
		//空の列があると配れない
		for (ArrayList<TCard> cards : columns) {
			// Size under 2 means a column holds only its placeholder; then no cards are dealt, and
			// the top stock card bounces back with a toast and a sound.
			if (cards.size() < 2) {
				MyHelpers.showToast(R.string.empty_column_deal);
				AppBean.playSound("se_cancel");
				bounceBack(stock.get(stock.size()-1));
				return;
			}
		}
		dealStock();
	}

	/**
	 * 自動完成
	 */
	@Override
	protected final void autoComplete() {
		collectCompletedRuns();
	}

	/**
	 * 自動完成
	 */
	@Override
	protected final void collectCompletedRuns() {
		boolean found = false;
		cardset:
		for (int s=0; s<columnCount; s++) {
			ArrayList<TCard> _cards = columns.get(s);
			//末尾のエースからキングまで上に検索
			int _size = _cards.size();
			int index = _size-1;
			int nextRank = -1;
			int suit = -1;
			TCard king = null;
			// Walks upward from the bottom card: it must be a face-up ace, then face-up 2, 3 ...
			// of the same suit, stopping at index 0 (the placeholder); reaching a king marks a
			// complete run.
			while (index > 0) {
				TCard card = _cards.get(index);
				if (index == _size-1) {
					if (card.rank == 1 && card.isFaceUp()) {
						nextRank = 2;
						suit = card.suit;
						index--;
					} else {
						continue cardset;
					}
				} else {
					if (card.isFaceUp() && card.rank == nextRank && card.suit == suit) {
						if (card.rank == 13) { //Kまで並んだので処理開始
							king = card;
							break;
						} else {
							nextRank++;
							index--;
							continue;
						}
					} else {
						continue cardset;
					}
				}
			}
			if (king == null) {
				continue;
			}
			found = true;

			int column = king.getColumn();
			// A foundation of size 1 holds only its placeholder; if none is free the loop ends
			// with found still true, so onAutoCompleteDone is not called.
			int foundation = -1;
			for (int i=0; i<foundationCount; i++) {
				if (foundations.get(i).size() == 1) {
					foundation = i;
					break;
				}
			}
			if (foundation < 0) {
				break; //失敗
			}

			final PointF targetPoint = getFoundationPosition(foundation);
			final ArrayList<TCard> movingCards = new ArrayList<TCard>();
			ArrayList<PointF> before = new ArrayList<PointF>();
			ArrayList<PointF> targetPoints = new ArrayList<PointF>();
			PointF beforePoint = null;
			// Collects the king and every card below it, the 13-card run, in column order.
			for (TCard _card: _cards) {
				if (movingCards.size() > 0) {
					movingCards.add(_card);
					continue;
				}
				if (_card == king) {
					movingCards.add(_card);
					beforePoint = _card.getPosition();
				}
			}
			final ArrayList<TCard> foundationCards = foundations.get(foundation);
			// Cards are moved in the data model at once and marked unmovable; the queued tasks
			// only animate and tidy up.
			for (TCard _card: movingCards) {
				_cards.remove(_card);
				_card.setLocation(1, foundation);
				foundationCards.add(_card);
				_card.movable = false;
				targetPoints.add(targetPoint);
				// Every card's start point is the king's position.
				before.add(beforePoint);
				_card.setMoving(true);
			}

			// 動かす
			view.queueTask(new Runnable(){
				public void run() {
					synchronized(Spiderette.this) {
						if (GameOptions.getInstance().autoPlay) {
							view.queueTask(new Runnable(){
								public void run() {
									synchronized(Spiderette.this) {
									for (TCard _card: movingCards) {
										_card.setMoving(false);
									}
									TCard tcard = foundationCards.get(foundationCards.size()-1);
									// When the foundation row ends inside the view, the effect
									// plays now with inView true and again, queued, with false.
									boolean inView = (getFoundationPosition(0).y + TCard.getCardHeight()) < view.getHeight();
									if (inView) {
										view.queueTask(new Runnable(){
											public void run() {
												synchronized(Spiderette.this) {
													playCompleteEffect(tcard, false);
												}
											};
										});
									}
									playCompleteEffect(tcard, inView);
									}
								};
							});
						}

						view.queueTask(new Runnable(){
							public void run() {synchronized(Spiderette.this) {
								// Same reordering of allCards as setupTable, after the run has
								// left the column.
								for (ArrayList<TCard> cs : columns) {
									int p = -1;
									for (TCard card: cs) {
										p++;
										if (p > 0) {
											allCards.remove(card);
											allCards.add(card);
										}
									}
								}
								// The card left at the bottom of the source column, if any besides
								// the placeholder, is turned face up and made movable.
								if (_cards.size() > 1) {
									TCard tc = _cards.get(_cards.size()-1);
									tc.movable = true;
									tc.turnFaceUp();
								}
								refreshView();

								relayoutColumn(column, true);

								if (CardGame.undoManager != null){
									CardGame.undoManager.setIndex(CardGame.undoManager.getIndex()-2);
									CardGame.undoManager.commit();
								}

								// Checked here, after the run lands, so a final collection can
								// finish the game.
								checkCompleted();
							}};
						});

						view.animateCards(movingCards, targetPoints, 0.25f, 0, true);
					}
				};
			});

			// Each collected run adds completeBonus, 100 points.
			AppBean.playSound("se_put_l");
			view.moveCards(movingCards, before, 0.125f, 0, true, true);

			// Only one run is collected per call; the break stops the scan after the first.
			addScore(completeBonus);

			break;
		}

		if (!found) {
			onAutoCompleteDone();
		}
	}

	/**
	 * タップ対象カードを探す
	 * @param x X座標
	 * @param y Y座標
	 * @return タップ対象カードセット
	 */
	@Override
	public final synchronized ArrayList<TCard> findCardsAt(float x, float y) {
		return findColumnCardsAt(x, y);
	}

	/**
	 * カラムの下端Y座標
	 * @return Y座標
	 */
	@Override
	protected final int getColumnBottom(int col) {
		// Default bottom is the view height less the bottom bar and bottom margin.
		int to = view.getHeight() - bottomBarHeight - marginBottom;

		// Columns end 3 pixels above the first of these that lies below originY: the stock,
		// counted only when it holds cards and overlaps the tableau horizontally, then the score
		// box, then the foundations.
		if (stockY > originY
				&& ((1 == orientation && stockX <= tableauWidth+originX) || (!(1 == orientation) && stockX + TCard.getCardWidth() > originX))
				&& stock.size() > 1) {
			to = stockY - 3;
		} else
		if (scoreBox.getTop() > originY) {
			to = (int)(scoreBox.getTop() - 3);
		} else
		if (foundationY > originY){
			to = foundationY - 3;
		}
		return to;
	}

	/**
	 * カードの回転を行うか
	 */
	@Override
	protected final boolean shouldRotateCards() {
		return isRotationEnabled();
	}

	/**
	 * タイプコンバート後のゲームか
	 */
	@Override
	public final boolean isConvertedType() {
		return true;
	}

	/**
	 * 縦画面のファイナルエリアは横並び
	 */
	@Override
	protected final boolean isFinishAreaHorizontal() {
		return true;
	}

    /**
     * スコアを加減する
     * @param offset 加減する量
     */
    private void addScore(int offset) {
	    if (scoreBox.scoringMode != 0) {
		// Clamps at zero: score 1 with a -2 offset records -1 and leaves 0. Nothing changes while
		// scoringMode is 0.
		if (score + offset < 0) {
			offset = -score;
		}

		recordScoreChange(offset);
		score += offset;

		scoreBox.setScore(score);
	    }
    }

	/**
	 * 得点ボーナス
	 */
	@Override
	protected final void addTimeBonus() {
		if (scoreBox.scoringMode != 1) {
			return;
		}
		if (!bonusEnabled) {return;}

		int elapsed = scoreBox.getElapsedTime();
		// Integer bonuses: 350 seconds elapsed gives 700000 / 350 = 2000, and 99 moves give 3000 /
		// 100 = 30; zero elapsed time gives no time bonus.
		int bonus = (0 < elapsed)?(700000/elapsed):0;
		addScore(bonus);
		bonus = 3000/(moveCount+1);
		addScore(bonus);
	}

	/**
	 * カード移動
	 * @param moveCards カードセット
	 * @param dropOn 移動先カード
	 * @param effectSpeedTimes エフェクト速度倍率
	 */
	@Override
	protected final synchronized boolean moveStack(ArrayList<TCard> moveCards, TCard dropOn, float effectSpeedTimes) {
		boolean result = super.moveStack(moveCards, dropOn, effectSpeedTimes);
		// Only moves the superclass accepts cost a point.
		if (result) {
			addScore(scorePenalty); //-1
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void onTurnAgain() {
		super.onTurnAgain();
	}

	/**
	 * やり直し
	 */
	@Override
	public final synchronized boolean undo() {
		boolean result = super.undo();
		if (result) {
			MyUndoManager<CardUndoItem> back = undoManager;
			undoManager = null; //減点を取り消し履歴に残さない
			addScore(undoPenalty); //-2
			undoManager = back;
		}
		return result;
	}

	/**
	 * テーブルカード位置調整
	 */
	@Override
	protected final void adjustTableLayout(int f, int num) {
		// The superclass handles layout unless the table scrolls, f exceeds num and the toggle
		// button option is off; in that case the score box is forced into placement 1 with no
		// offset.
		if (!isScrollable() || f <= num || GameOptions.getInstance().toggleButton == 1) {
			super.adjustTableLayout(f, num);
		} else {
			if (isScrollable() && f > num) {
				Score.placement = 1;
				scoreBox.setOffset(0, 0);
			}
		}
	}
}
