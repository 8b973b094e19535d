/*
 * Static helpers that read the app context's display density and screen size class, show a short
 * toast from a string resource, and merge two rectangles.
 */
package jp.co.ixvomex.solitaire.util;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.widget.Toast;

import jp.co.ixvomex.solitaire.common.AppBean;

public class MyHelpers {
	public static float getDensity() {
		return AppBean.getContext().getResources().getDisplayMetrics().density;
	}

	public static boolean isLargeScreen() {
		// Masking keeps only the size bits of screenLayout, and the >= test counts extra-large
		// screens as large as well.
		int size = AppBean.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static void showToast(int resId) {
		Toast.makeText(AppBean.getContext(), resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The union of both rectangles, kept in the first; a null side gives the other.
	 */
	public static Rect union(Rect a, Rect b) {
		// A null first side returns b itself, which may also be null.
		if (a == null) {
			return b;
		}
		if (b != null) {
			// Grows a in place, so the caller's first rectangle is changed and returned rather
			// than copied.
			a.union(b);
		}
		return a;
	}
}
