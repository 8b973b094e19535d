package jp.co.ixvomex.solitaire.cardgame;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * The score box: the score and the time since the deal, drawn on the table.
 */
public class Score {
	/** 1 keeps a row above the table for the box. */
	public static int placement;
	/** 0 keeps no score. */
	public int scoringMode;
	public float width, height;
	private float x, y, offsetX, offsetY;
	private int score;
	private long startTime, stopTime;

	public Score() {
		width = 150 * MyHelpers.getDensity();
		height = 18 * MyHelpers.getDensity();
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setOffset(float x, float y) {
		offsetX = x;
		offsetY = y;
	}

	public float getTop() {
		return y + offsetY;
	}

	public void setScore(int score) {
		this.score = score;
	}

	/** The clock starts at the deal. */
	public void start() {
		startTime = SystemClock.uptimeMillis();
		stopTime = 0;
	}

	/** The clock stops when the game is cleared. */
	public void stop() {
		stopTime = SystemClock.uptimeMillis();
	}

	/** Whole seconds since the deal, up to the clear. */
	public int getElapsedTime() {
		long end = stopTime != 0 ? stopTime : SystemClock.uptimeMillis();
		return (int) ((end - startTime) / 1000);
	}

	public boolean isRunning() {
		return stopTime == 0;
	}

	public void draw(Canvas canvas, Paint paint) {
		float left = x + offsetX, top = getTop();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xA0000000);
		canvas.drawRect(left, top, left + width, top + height, paint);
		paint.setColor(0xFFFFFFFF);
		paint.setTextSize(height * 0.7f);
		int time = getElapsedTime();
		String text = AppBean.getContext().getString(R.string.score_box, score, time / 60, time % 60);
		canvas.drawText(text, left + height * 0.3f, top + height * 0.75f, paint);
	}
}
