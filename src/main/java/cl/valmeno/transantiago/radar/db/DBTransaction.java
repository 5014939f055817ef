package cl.valmeno.transantiago.radar.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * A transaction begun on its database when it is made; commit makes its work last.
 */
public class DBTransaction {
	private SQLiteDatabase db;

	public DBTransaction(SQLiteDatabase db) {
		this.db = db;
		db.beginTransaction();
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	public void commit() {
		db.setTransactionSuccessful();
		db.endTransaction();
	}
}
