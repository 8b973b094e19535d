// Stand-in for the crash-reporting library (no registry serves it): it lets the splash run and
// reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
	private final Object[] kits;

	private Fabric(Object[] kits) {
		this.kits = kits;
	}

	public static Fabric with(Context context, Object... kits) {
		return new Fabric(kits);
	}
}
