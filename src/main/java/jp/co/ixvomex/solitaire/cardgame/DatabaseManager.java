/*
 * Keeps one shared manager whose init() opens a writable SQLite database at version 1 through the
 * context that AppBean holds, so AppBean.setContext must have run first.
 */
package jp.co.ixvomex.solitaire.cardgame;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.ixvomex.solitaire.common.AppBean;

/**
 * The app's SQLite database, opened once and created on the first start.
 */
public class DatabaseManager {
	private static final String NAME = "solitaire.db";
	private static DatabaseManager instance;
	private SQLiteDatabase database;

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			instance = new DatabaseManager();
		}
		return instance;
	}

	public synchronized void init() {
		// Repeated calls return here, so the helper is built only once per manager.
		if (database != null) {
			return;
		}
		database = new SQLiteOpenHelper(AppBean.getContext(), NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}
}
