/*
 * Defines and migrates the local SQLite schema: four tables for routes, stops, the stop order
 * within each route direction, and recorded stop distances, plus two indexes. The Android open
 * helper calls onCreate on a fresh database and onUpgrade when the stored version is lower than
 * DB_VERSION. onCreate runs the builder methods' statements in a fixed order, and several upgrade
 * branches reuse both the builders and onCreate itself.
 */
package cl.valmeno.transantiago.radar.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter extends SQLiteOpenHelper {
	private static String DB_NAME = "microsData";
	/**
	 * Raising this number makes the helper call onUpgrade on existing databases; onUpgrade has
	 * branches for stored versions 1 through 5.
	 */
	private static int DB_VERSION = 6;

	public DBAdapter(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Tables are created before the indexes, because the indexes need PARAXRECORRIDO and
		// DISTANCIAS to exist already.
		String sqlCreation = createRecorridosTable();
		db.execSQL(sqlCreation);
		sqlCreation = createParaderosTable();
		db.execSQL(sqlCreation);
		sqlCreation = createParaderosXRecorridoTable();
		db.execSQL(sqlCreation);
		sqlCreation = createDistanciasTable();
		db.execSQL(sqlCreation);
		sqlCreation = createParaderosIndex();
		db.execSQL(sqlCreation);
		sqlCreation = createDistanciasIndex();
		db.execSQL(sqlCreation);
	}

	private String createRecorridosTable() {
		StringBuffer sqlBuff = new StringBuffer();
		sqlBuff.append("CREATE TABLE RECORRIDOS(");
		sqlBuff.append("  PREFIX TEXT NOT NULL");
		// CODIGO is the key; PREFIX and the two direction code/name pairs are plain required
		// columns, so each route row stores exactly two directions.
		sqlBuff.append(", CODIGO TEXT PRIMARY KEY NOT NULL");
		sqlBuff.append(", COD_DIRECCION_1 TEXT NOT NULL");
		sqlBuff.append(", NOM_DIRECCION_1 TEXT NOT NULL");
		sqlBuff.append(", COD_DIRECCION_2 TEXT NOT NULL");
		sqlBuff.append(", NOM_DIRECCION_2 TEXT NOT NULL");
		sqlBuff.append(");");
		return sqlBuff.toString();
	}

	private String createParaderosXRecorridoTable() {
		StringBuffer sqlBuff = new StringBuffer();
		sqlBuff.append("CREATE TABLE PARAXRECORRIDO(");
		sqlBuff.append(" COD_DIRECCION TEXT NOT NULL");
		sqlBuff.append(", COD_PARADERO TEXT NOT NULL");
		sqlBuff.append(", ORDEN INTEGER NOT NULL");
		// With this composite key a stop can appear at most once per direction, and ORDEN gives
		// its place along that direction.
		sqlBuff.append(", PRIMARY KEY(COD_DIRECCION, COD_PARADERO)");
		sqlBuff.append(");");
		return sqlBuff.toString();
	}

	private String createParaderosTable() {
		StringBuffer sqlBuff = new StringBuffer();
		sqlBuff.append("CREATE TABLE PARADEROS(");
		sqlBuff.append(" CODIGO TEXT NOT NULL");
		sqlBuff.append(", NOMBRE TEXT NOT NULL");
		sqlBuff.append(", PRIMARY KEY(CODIGO)");
		sqlBuff.append(");");
		return sqlBuff.toString();
	}

	private String createDistanciasTable() {
		StringBuffer sqlBuff = new StringBuffer();
		sqlBuff.append("CREATE TABLE DISTANCIAS(");
		sqlBuff.append("  COD_DIRECCION TEXT NOT NULL");
		sqlBuff.append(", COD_PARADERO TEXT NOT NULL");
		sqlBuff.append(", DISTANCIA INTEGER NOT NULL");
		sqlBuff.append(", CANTIDAD INTEGER NOT NULL");
		sqlBuff.append(", VERIFICADA INTEGER NOT NULL");
		// The table has no primary key, so several rows may share the same direction and stop; the
		// DIST_PARA_RECO index serves lookups by that pair.
		sqlBuff.append(");");
		return sqlBuff.toString();
	}

	private String createDistanciasIndex() {
		StringBuffer sqlBuff = new StringBuffer();
		sqlBuff.append("CREATE INDEX DIST_PARA_RECO on DISTANCIAS(COD_DIRECCION,COD_PARADERO);");
		return sqlBuff.toString();
	}

	private String createParaderosIndex() {
		StringBuffer sqlBuff = new StringBuffer();
		sqlBuff.append("CREATE INDEX PARA_RECO on PARAXRECORRIDO(COD_DIRECCION);");
		return sqlBuff.toString();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sqlCreation;
		String sqlDrop;
		String sqlMove;
		// Each branch tests for one exact old version, so only one branch runs per upgrade; a
		// stored version outside 1 to 5 changes nothing.
		if (oldVersion == 1) {
			sqlCreation = createParaderosTable();
			db.execSQL(sqlCreation);
			sqlCreation = createDistanciasTable();
			db.execSQL(sqlCreation);
			sqlCreation = createParaderosIndex();
			db.execSQL(sqlCreation);
			sqlCreation = createDistanciasIndex();
			db.execSQL(sqlCreation);
		}
		if (oldVersion == 2) {
			// Version 2 discards its distance rows and recreates the table with the current
			// columns, then adds both indexes.
			sqlDrop = "DROP TABLE IF EXISTS DISTANCIAS;";
			db.execSQL(sqlDrop);
			sqlCreation = createDistanciasTable();
			db.execSQL(sqlCreation);
			sqlCreation = createParaderosIndex();
			db.execSQL(sqlCreation);
			sqlCreation = createDistanciasIndex();
			db.execSQL(sqlCreation);
		}
		// Version 3 drops these four tables and rebuilds the schema through onCreate, so their
		// data is lost.
		if (oldVersion == 3) {
			sqlDrop = "DROP TABLE IF EXISTS PARADEROS;";
			db.execSQL(sqlDrop);
			sqlDrop = "DROP TABLE IF EXISTS RECORRIDOS;";
			db.execSQL(sqlDrop);
			sqlDrop = "DROP TABLE IF EXISTS DISTANCIAS;";
			db.execSQL(sqlDrop);
			sqlDrop = "DROP TABLE IF EXISTS PARAXRECORRIDO;";
			db.execSQL(sqlDrop);
			onCreate(db);
		}
		if (oldVersion == 4) {
			sqlDrop = "DROP TABLE IF EXISTS PARADEROS;";
			db.execSQL(sqlDrop);
			sqlDrop = "DROP TABLE IF EXISTS RECORRIDOS;";
			db.execSQL(sqlDrop);
			// Unlike version 3, this branch keeps the distance rows under the name DISTANCE, and
			// onCreate then builds a fresh, empty DISTANCIAS next to it.
			sqlMove = "ALTER TABLE DISTANCIAS RENAME TO DISTANCE;";
			db.execSQL(sqlMove);
			sqlDrop = "DROP TABLE IF EXISTS PARAXRECORRIDO;";
			db.execSQL(sqlDrop);
			onCreate(db);
		}
		if (oldVersion == 5) {
			// A version 5 database already has all four tables, so only the two indexes are added.
			sqlCreation = createParaderosIndex();
			db.execSQL(sqlCreation);
			sqlCreation = createDistanciasIndex();
			db.execSQL(sqlCreation);
		}
	}

}
