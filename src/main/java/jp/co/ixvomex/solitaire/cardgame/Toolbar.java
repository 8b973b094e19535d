package jp.co.ixvomex.solitaire.cardgame;

import android.graphics.Canvas;
import android.graphics.Paint;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * The bar at the top of the table: one button each for a new game, replay, undo and hint.
 */
public class Toolbar {
	public static final int NEW_GAME = 0, REPLAY = 1, UNDO = 2, HINT = 3;
	private static final int[] LABELS = {R.string.new_game, R.string.replay, R.string.undo, R.string.hint};
	public float height;
	/** The button under the finger, or -1. */
	int pressed = -1;

	public Toolbar() {
		height = 40 * MyHelpers.getDensity();
	}

	/** The button at x on a bar the given width wide. */
	public int buttonAt(float x, int width) {
		return Math.min(LABELS.length - 1, Math.max(0, (int) (x * LABELS.length / width)));
	}

	public void draw(Canvas canvas, Paint paint, int width) {
		float w = (float) width / LABELS.length;
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(height * 0.4f);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LABELS.length; i++) {
			paint.setColor(i == pressed ? 0xFF8BC34A : 0xFF33691E);
			canvas.drawRect(i * w + 1, 1, (i + 1) * w - 1, height - 1, paint);
			paint.setColor(i == pressed ? 0xFF000000 : 0xFFFFFFFF);
			canvas.drawText(AppBean.getContext().getString(LABELS[i]), (i + 0.5f) * w, height * 0.65f, paint);
		}
		paint.setTextAlign(Paint.Align.LEFT);
	}
}
