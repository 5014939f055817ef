/*
 * Base for the data-access classes: keeps the database adapter and starts transactions on its
 * writable database, which subclasses pass along.
 */
package cl.valmeno.transantiago.radar.dao;

import android.database.sqlite.SQLiteDatabase;

import cl.valmeno.transantiago.radar.db.DBAdapter;
import cl.valmeno.transantiago.radar.db.DBTransaction;

public class GeneralDAO
{
	protected DBAdapter adapter;
	
	public GeneralDAO(DBAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	public DBTransaction beginTransaction()
	{
		// Each call opens a new transaction; callers commit the returned object themselves.
		SQLiteDatabase db = this.adapter.getWritableDatabase();
		
		return new DBTransaction(db);
	}
}
