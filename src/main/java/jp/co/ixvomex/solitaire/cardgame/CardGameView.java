package jp.co.ixvomex.solitaire.cardgame;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.games.CardGame;

/**
 * The table: draws the toolbar, and below it the game's placeholders and cards and the score box.
 * Turns touches into the game's calls, runs the card animations, and runs the tasks that the game
 * posts or queues once no animation is running: first the finish task, then the posted tasks,
 * then the queued ones.
 */
public class CardGameView extends View {
	private static final long FRAME = 16;
	private static boolean animating;
	/** Set while a posted foundation move is pending. */
	public boolean busy;
	/** Set when a touch lands while a spread is open. */
	public boolean spreadTouched;
	/** A touch on face-down cards picks the face-up cards above them. */
	public boolean preferFaceUp = true;
	public final Toolbar toolbar = new Toolbar();
	public final Score scoreBox = new Score();
	private CardGame game;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ArrayList<TCard> flying = new ArrayList<TCard>();
	private final ArrayList<TCard> raised = new ArrayList<TCard>();
	private final ArrayList<Runnable> posted = new ArrayList<Runnable>();
	private final ArrayList<Runnable> queued = new ArrayList<Runnable>();
	private Runnable finishTask;
	private boolean scheduled;
	private float downX, downY;
	private boolean pressed, longPressed;
	private ArrayList<TCard> drags;
	private float[] dragStart;
	private TCard effectCard;
	private boolean effectLarge;
	private long effectEnd;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			scheduled = false;
			long now = SystemClock.uptimeMillis();
			for (int i = flying.size() - 1; i >= 0; i--) {
				TCard card = flying.get(i);
				if (!card.stepAnimation(now)) {
					flying.remove(i);
					if (raised.remove(card)) {
						card.setMoving(false);
					}
				}
			}
			animating = !flying.isEmpty();
			if (!animating && finishTask != null) {
				Runnable task = finishTask;
				finishTask = null;
				task.run();
			}
			while (!animating && (!posted.isEmpty() || !queued.isEmpty())) {
				(posted.isEmpty() ? queued : posted).remove(0).run();
			}
			invalidate();
			if (animating) {
				schedule();
			}
		}
	};

	/** Redraws the score box's time, or the table when an effect ends. */
	private final Runnable clock = new Runnable() {
		@Override
		public void run() {
			invalidate();
		}
	};

	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			if (!pressed || drags != null) {
				return;
			}
			longPressed = true;
			ArrayList<TCard> cards = game.findCardsAt(downX, downY);
			if (cards != null && !spreadTouched) {
				game.onLongPress(cards.get(0));
			}
		}
	};

	public CardGameView(Context context) {
		super(context);
	}

	public static boolean isAnimating() {
		return animating;
	}

	/**
	 * Puts a game on the table; it deals once the table has its size.
	 */
	public void setGame(CardGame game) {
		stopAnimations();
		posted.clear();
		queued.clear();
		finishTask = null;
		busy = false;
		this.game = game;
		if (getWidth() > 0) {
			game.sizeChanged();
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (game != null) {
			game.sizeChanged();
		}
	}

	public void animateCards(ArrayList<TCard> cards, ArrayList<PointF> points, float duration) {
		animateCards(cards, points, duration, 0, false);
	}

	/**
	 * The cards glide from where they are drawn to the points, where they then rest; onTop draws
	 * them above the others while they move.
	 */
	public void animateCards(ArrayList<TCard> cards, ArrayList<PointF> points, float duration, int delay, boolean onTop) {
		startAnimation(cards, points, duration, delay, onTop, true);
	}

	/**
	 * Like animateCards, but with keepPlaces the cards only appear to move: where they rest
	 * stays as it was.
	 */
	public void moveCards(ArrayList<TCard> cards, ArrayList<PointF> points, float duration, int delay, boolean onTop, boolean keepPlaces) {
		startAnimation(cards, points, duration, delay, onTop, !keepPlaces);
	}

	private void startAnimation(ArrayList<TCard> cards, ArrayList<PointF> points, float duration, int delay, boolean onTop, boolean rest) {
		long start = SystemClock.uptimeMillis() + delay;
		for (int i = 0; i < cards.size(); i++) {
			TCard card = cards.get(i);
			card.startAnimation(points.get(i), start, (long) (duration * 1000), rest);
			if (onTop) {
				card.setMoving(true);
				raised.add(card);
			}
			if (!flying.contains(card)) {
				flying.add(card);
			}
		}
		animating = !flying.isEmpty();
		schedule();
	}

	/**
	 * Ends every animation at once, each card where it was going.
	 */
	public void stopAnimations() {
		for (TCard card : flying) {
			card.stepAnimation(Long.MAX_VALUE);
		}
		for (TCard card : raised) {
			card.setMoving(false);
		}
		flying.clear();
		raised.clear();
		animating = false;
		schedule();
	}

	public void postTask(Runnable task) {
		posted.add(task);
		schedule();
	}

	public void queueTask(Runnable task) {
		queued.add(task);
		schedule();
	}

	public void setFinishTask(Runnable task) {
		finishTask = task;
		schedule();
	}

	private void schedule() {
		if (!scheduled) {
			scheduled = true;
			handler.postDelayed(tick, FRAME);
		}
	}

	public void refreshStock() {
		invalidate();
	}

	public void clearHints() {
		if (game != null) {
			for (TCard card : game.tableCards()) {
				card.hintState = 0;
			}
		}
		invalidate();
	}

	public void invalidateRect(Rect rect) {
		int top = (int) toolbar.height;
		invalidate(rect.left, rect.top + top, rect.right, rect.bottom + top);
	}

	/**
	 * A short glow on the card; large spreads it wider.
	 */
	public void showEffect(TCard card, boolean large) {
		effectCard = card;
		effectLarge = large;
		effectEnd = SystemClock.uptimeMillis() + 400;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFF1B5E20);
		if (game == null) {
			return;
		}
		canvas.save();
		canvas.translate(0, toolbar.height);
		ArrayList<TCard> cards = game.tableCards();
		for (TCard card : cards) {
			if (!card.isMoving()) {
				card.draw(canvas, paint);
			}
		}
		for (TCard card : cards) {
			if (card.isMoving()) {
				card.draw(canvas, paint);
			}
		}
		long now = SystemClock.uptimeMillis();
		if (effectCard != null && now < effectEnd) {
			Rect r = effectCard.getBounds();
			int grow = TCard.getCardWidth() / (effectLarge ? 3 : 8);
			r.inset(-grow, -grow);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x80FFEB3B);
			canvas.drawRect(r, paint);
		}
		scoreBox.draw(canvas, paint);
		canvas.restore();
		toolbar.draw(canvas, paint, getWidth());
		handler.removeCallbacks(clock);
		if (now < effectEnd) {
			handler.postDelayed(clock, effectEnd - now);
		} else if (scoreBox.isRunning()) {
			handler.postDelayed(clock, 1000);
		}
	}

	/**
	 * A tap, a drag and drop or a long press on the table, or a tap on a toolbar button. New
	 * touches wait while the game is busy, cards move or tasks are pending.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (game == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY() - toolbar.height;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (busy || animating || scheduled || finishTask != null || !posted.isEmpty() || !queued.isEmpty()) {
				return false;
			}
			downX = x;
			downY = y;
			drags = null;
			longPressed = false;
			spreadTouched = false;
			pressed = true;
			if (y < 0) {
				toolbar.pressed = toolbar.buttonAt(x, getWidth());
				invalidate();
			} else {
				handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pressed && toolbar.pressed < 0 && !longPressed) {
				drag(x, y);
			}
			return true;
		case MotionEvent.ACTION_UP:
			handler.removeCallbacks(longPress);
			if (toolbar.pressed >= 0) {
				int button = toolbar.pressed;
				toolbar.pressed = -1;
				invalidate();
				if (y < 0 && toolbar.buttonAt(x, getWidth()) == button) {
					onToolbar(button);
				}
			} else if (drags != null) {
				drop(true);
			} else if (pressed && !longPressed) {
				tap(x, y);
			}
			pressed = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			handler.removeCallbacks(longPress);
			toolbar.pressed = -1;
			pressed = false;
			if (drags != null) {
				drop(false);
			}
			return true;
		}
		return true;
	}

	/**
	 * Past the touch slop the cards under the first touch follow the finger.
	 */
	private void drag(float x, float y) {
		if (drags == null) {
			if (Math.hypot(x - downX, y - downY) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				return;
			}
			handler.removeCallbacks(longPress);
			drags = game.findDragCards(downX, downY);
			if (drags == null) {
				pressed = false;
				return;
			}
			dragStart = new float[drags.size() * 2];
			for (int i = 0; i < drags.size(); i++) {
				TCard card = drags.get(i);
				dragStart[i * 2] = card.currentX;
				dragStart[i * 2 + 1] = card.currentY;
				card.setMoving(true);
			}
		}
		for (int i = 0; i < drags.size(); i++) {
			drags.get(i).currentX = dragStart[i * 2] + x - downX;
			drags.get(i).currentY = dragStart[i * 2 + 1] + y - downY;
		}
		invalidate();
	}

	/**
	 * The dragged cards go where the game lets them go, judged at the middle of the first card;
	 * a cancelled drag sends them back.
	 */
	private void drop(boolean released) {
		TCard first = drags.get(0);
		for (TCard card : drags) {
			card.setMoving(false);
		}
		game.beginStep();
		game.dropOn(drags, released ? game.findDropTarget(first, first.currentX + TCard.getCardWidth() / 2f, first.currentY + TCard.getCardHeight() / 2f) : null);
		game.endStep();
		drags = null;
	}

	/**
	 * A tap while a spread is open closes it; a tap on a card goes to onSingleTap, and one inside
	 * a run to onSingleTapInCard. A card that neither picks, such as a face-down top card, goes to
	 * onSingleTap as the card drawn under the finger.
	 */
	private void tap(float x, float y) {
		game.beginStep();
		ArrayList<TCard> run = game.findCardsAt(x, y);
		if (spreadTouched) {
			game.closeSpread(null);
		} else {
			TCard card = game.findTapCard(x, y);
			if (card == null && run == null) {
				card = cardAt(x, y);
			}
			if (card != null) {
				game.onSingleTap(card);
			} else if (run != null) {
				game.onSingleTapInCard(run);
			}
		}
		game.endStep();
	}

	private TCard cardAt(float x, float y) {
		ArrayList<TCard> cards = game.tableCards();
		for (int i = cards.size() - 1; i >= 0; i--) {
			TCard card = cards.get(i);
			if (card.suit >= 0 && card.contains(x, y)) {
				return card;
			}
		}
		return null;
	}

	private void onToolbar(int button) {
		switch (button) {
		case Toolbar.NEW_GAME:
			chooseGame();
			break;
		case Toolbar.REPLAY:
			game.replay();
			break;
		case Toolbar.UNDO:
			game.undo();
			break;
		case Toolbar.HINT:
			game.beginStep();
			game.hint();
			game.endStep();
			break;
		}
	}

	/**
	 * Lists the variants; the one picked is dealt.
	 */
	private void chooseGame() {
		final String[] ids = getResources().getStringArray(R.array.game_ids);
		new AlertDialog.Builder(getContext()).setTitle(R.string.choose_game)
				.setItems(R.array.game_names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setGame(CardGame.create(CardGameView.this, ids[which]));
					}
				}).show();
	}
}
