/*
 * Maps names to distinct int values held as compile-time constants, so callers inline them and
 * must be rebuilt after any edit.
 */
package com.google.android.gms;

public final class R$id {
	/**
	 * Fields are ordered by name, not by value, and the values have gaps, so callers should
	 * compare against the field rather than rely on numeric order.
	 */
	public static final int adjust_height = 2131558441;
	public static final int adjust_width = 2131558442;
	public static final int auto = 2131558451;
	public static final int button = 2131558457;
	public static final int center = 2131558459;
	public static final int dark = 2131558452;
	public static final int icon_only = 2131558448;
	public static final int light = 2131558453;
	public static final int none = 2131558426;
	public static final int normal = 2131558422;
	public static final int radio = 2131558492;
	public static final int standard = 2131558449;
	public static final int text = 2131558750;
	public static final int text2 = 2131558748;
	public static final int wide = 2131558450;
	public static final int wrap_content = 2131558437;
}
