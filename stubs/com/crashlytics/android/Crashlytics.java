// Stand-in for the crash-reporting library (no registry serves it): it lets the splash run and
// reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
