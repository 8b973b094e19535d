/*
 * Holds named int constants that other code reads by field name. Every field is public static
 * final with a literal value, so the Java compiler copies each value into the classes that use it,
 * and a changed value reaches them only after they are recompiled.
 */
package com.google.android.gms;

public final class R$drawable {
	public static final int common_full_open_on_phone = 2130837783;

	/**
	 * Each dark or light, icon or text group takes a run of consecutive values for its base,
	 * focused, normal and background forms. All values in this class are distinct, so no two names
	 * share a value.
	 */
	public static final int common_google_signin_btn_icon_dark = 2130837784;
	public static final int common_google_signin_btn_icon_dark_focused = 2130837785;
	public static final int common_google_signin_btn_icon_dark_normal = 2130837786;
	public static final int common_google_signin_btn_icon_dark_normal_background = 2130837787;
	public static final int common_google_signin_btn_icon_disabled = 2130837788;

	public static final int common_google_signin_btn_icon_light = 2130837789;
	public static final int common_google_signin_btn_icon_light_focused = 2130837790;
	public static final int common_google_signin_btn_icon_light_normal = 2130837791;
	public static final int common_google_signin_btn_icon_light_normal_background = 2130837792;

	public static final int common_google_signin_btn_text_dark = 2130837793;
	public static final int common_google_signin_btn_text_dark_focused = 2130837794;
	public static final int common_google_signin_btn_text_dark_normal = 2130837795;
	public static final int common_google_signin_btn_text_dark_normal_background = 2130837796;

	public static final int common_google_signin_btn_text_disabled = 2130837797;

	public static final int common_google_signin_btn_text_light = 2130837798;
	public static final int common_google_signin_btn_text_light_focused = 2130837799;
	public static final int common_google_signin_btn_text_light_normal = 2130837800;
	public static final int common_google_signin_btn_text_light_normal_background = 2130837801;

	public static final int googleg_disabled_color_18 = 2130837810;
	public static final int googleg_standard_color_18 = 2130837811;
}
