package cl.valmeno.transantiago.radar.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cl.valmeno.transantiago.radar.db.DBAdapter;
import cl.valmeno.transantiago.radar.db.DBTransaction;
import cl.valmeno.transantiago.radar.dto.DistanciaParadero;
import cl.valmeno.transantiago.radar.dto.Paradero;
import cl.valmeno.transantiago.radar.dto.ParaderoXRecorridoDDTO;
import cl.valmeno.transantiago.radar.dto.ParaderoXRecorridoXDistanciaDDTO;

import java.util.ArrayList;
import java.util.List;

public class ParaderosDAO extends GeneralDAO
{
	public ParaderosDAO(DBAdapter adapter)
	{
		super(adapter);
	}
	
	/**
	 * Empties PARADEROS, PARAXRECORRIDO and DISTANCIAS, so stored distances are lost too, not just
	 * stops. A null trx starts a new one. The caller keeps the returned trx and commits it.
	 */
	public DBTransaction limpiarParaderos(DBTransaction trx)
	{
		if (trx == null) 
		{
			trx = beginTransaction();
		}
		
		trx.getDb().delete("PARADEROS", null, null);
		trx.getDb().delete("PARAXRECORRIDO", null, null);
		trx.getDb().delete("DISTANCIAS", null, null);
		
		return trx;
	}
	
	/**
	 * Same chaining rule as the other writers: a null trx creates one, and the result must be
	 * passed to later calls and committed by the caller.
	 */
	public DBTransaction createParadero(Paradero paradero, DBTransaction trx)
	{
		// Prepara un nuevo registro para la tabla Paraderos
		ContentValues values = new ContentValues();
	  	values.put("CODIGO", paradero.getCodigo());
	  	values.put("NOMBRE", paradero.getNombre());
	  	
	  	if (trx == null) 
	  	{
			trx = beginTransaction();
		}
	  	
	  	// Inserta el nuevo registro en la tabla Paraderos
		trx.getDb().insert("PARADEROS", null, values);
		
		return trx;
	}
	
	public DBTransaction createParaderoXRecorrido(ParaderoXRecorridoDDTO paraderoXRecorrido, DBTransaction trx)
	{
		// Prepara un nuevo registro para la tabla ParaderoXRecorrido
		ContentValues values = new ContentValues();
		values.put("COD_DIRECCION", paraderoXRecorrido.getCodDireccion());
		values.put("COD_PARADERO", paraderoXRecorrido.getCodParadero());
		values.put("ORDEN", paraderoXRecorrido.getOrden());
	  	
	  	if (trx == null) 
	  	{
			trx = beginTransaction();
		}
		
	  	// Inserta el nuevo registro en la tabla ParaderoXRecorrido
		trx.getDb().insert("PARAXRECORRIDO", null, values);
		
		return trx;
	}
	
	/**
	 * Unlike createDistanciaParadero, this ignores any count or verified flag on the DTO. Every
	 * row gets CANTIDAD 99999 and VERIFICADA 1.
	 */
	public DBTransaction createParaderoXRecorridoXDistancia(ParaderoXRecorridoXDistanciaDDTO distancia, DBTransaction trx)
	{
		// Prepara un nuevo registro para la tabla Distancias
		ContentValues values = new ContentValues();
		values.put("COD_DIRECCION", distancia.getCodDireccion());
		values.put("COD_PARADERO", distancia.getCodParadero());
		values.put("DISTANCIA", distancia.getDistancia());
		values.put("CANTIDAD", 99999);
		values.put("VERIFICADA", 1);
	  	
	  	if (trx == null) 
	  	{
			trx = beginTransaction();
		}
		
	  	// Inserta el nuevo registro en la tabla Distancias
		trx.getDb().insert("DISTANCIAS", null, values);
		
		return trx;
	}
	
	public DBTransaction createDistanciaParadero(String codDireccion, String codParadero, DistanciaParadero distanciaParadero, DBTransaction trx)
	{
		// Prepara un nuevo registro para la tabla Distancias
		ContentValues values = new ContentValues();
		values.put("COD_DIRECCION", codDireccion);
		values.put("COD_PARADERO", codParadero);
		values.put("DISTANCIA", distanciaParadero.getValor());
		values.put("CANTIDAD", distanciaParadero.getCount());
		// The boolean is stored as 1/0. getDistanciaFromCursor reads back only 1 as true.
		values.put("VERIFICADA", distanciaParadero.isVerificada() ? 1 : 0);
	  	
	  	if (trx == null) 
	  	{
			trx = beginTransaction();
		}
		
	  	// Inserta el nuevo registro en la tabla Distancias
		trx.getDb().insert("DISTANCIAS", null, values);
		
		return trx;
	}
	
	/**
	 * Removes every DISTANCIAS row for the direction/stop pair. Zero matches is not an error.
	 */
	public DBTransaction deleteDistanciasParadero(String codDireccion, String codParadero, DBTransaction trx)
	{
		String whereClause = "COD_DIRECCION = ? AND " +
							 "COD_PARADERO = ?";
		String[] whereArgs = new String[]{ codDireccion, codParadero }; 
		
		if (trx == null) 
	  	{
			trx = beginTransaction();
		}
		
		// Borra los registros en Distancias asociados al codDireccion y codParadero
		trx.getDb().delete("DISTANCIAS", whereClause, whereArgs);
		
		return trx;
	}
	
	/**
	 * Returns null when no stop has that code. If several match, only the first row is used.
	 */
	public Paradero getParaderoByCodigo(String codigo)
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		Paradero paradero = null;
		
		// Prepara la consulta
		String query = "SELECT CODIGO, NOMBRE FROM PARADEROS" +
				       " WHERE CODIGO = ?";
		String[] selectionArgs = new String[]{ codigo };
		
		try
		{
			db = this.adapter.getReadableDatabase();
			
			cursor = db.rawQuery(query, selectionArgs);
			
			// Si encontro el registro, instancia el objeto de negocio Paradero
			if (cursor.moveToFirst())
			{
				paradero = getParaderoFromCursor(cursor);
			}
		}
		finally
		{
			// The cursor is closed before its database.
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		
		return paradero;
	}
	
	/**
	 * The parameter is matched against PARAXRECORRIDO.COD_DIRECCION. Stops come back in ORDEN
	 * sequence. An unknown direction gives an empty list, never null.
	 */
	public List<Paradero> getParaderos(String codDireccion)
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		List<Paradero> paraderos = new ArrayList<Paradero>();
		
		// Prepara la consulta
		String query = "SELECT P.CODIGO, P.NOMBRE FROM PARADEROS P, " + 
							                              	   "PARAXRECORRIDO X " +
				       "WHERE P.CODIGO = X.COD_PARADERO" + 
				       " AND " + "X.COD_DIRECCION = ?" +
				       " ORDER BY X.ORDEN";
		String[] selectionArgs = new String[]{ codDireccion };
		
		try
		{
			db = this.adapter.getReadableDatabase();
			
			cursor = db.rawQuery(query, selectionArgs);
			
			// Using a for-each loop is not supported, since the interface Iterable is not implemented.
			// However, you can use the following idiom to facilitate iterating through the cursor's results:
			if (cursor.moveToFirst())
			{
			    while (!cursor.isAfterLast())
			    {
			    	Paradero paradero = getParaderoFromCursor(cursor);
			    	paraderos.add(paradero);
			    	
			        cursor.moveToNext();
			    }
			}
		}
		finally
		{
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		
		return paraderos;
	}
	
	/**
	 * Column 0 must be the code and column 1 the name, as in both SELECTs that call this.
	 */
	private Paradero getParaderoFromCursor(Cursor c)
	{
		String codigoParadero = c.getString(0);
		String nombreParadero = c.getString(1);
		
		Paradero paradero = new Paradero();    	
    	paradero.setCodigo(codigoParadero);
    	paradero.setNombre(nombreParadero);
    	
    	return paradero;
	}
	
	public List<DistanciaParadero> getDistancias(String codDireccion, String codParadero)
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		List<DistanciaParadero> distancias = new ArrayList<DistanciaParadero>();
		
		// Prepara la consulta
		String[] consultaDistancias = { "DISTANCIA", 
										"CANTIDAD",
										"VERIFICADA" };
		String condicion = "COD_DIRECCION = ? AND " +
				           "COD_PARADERO = ?";
		String[] condicionArgs = { codDireccion, codParadero };
		
		try
		{
			db = this.adapter.getReadableDatabase();
			
			cursor = db.query("DISTANCIAS", consultaDistancias, condicion, condicionArgs, null, null, null);
			
			// Using a for-each loop is not supported, since the interface Iterable is not implemented.
			// However, you can use the following idiom to facilitate iterating through the cursor's results:
			if (cursor.moveToFirst())
			{
			    while (!cursor.isAfterLast())
			    {
			    	DistanciaParadero distancia = getDistanciaFromCursor(cursor);
			    	distancias.add(distancia);
			    	
			        cursor.moveToNext();
			    }
			}
		}
		finally
		{
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		
		return distancias;
	}
	
	private DistanciaParadero getDistanciaFromCursor(Cursor c)
	{
		// Indexes follow the projection order in getDistancias: DISTANCIA, CANTIDAD, VERIFICADA.
		int valorDistancia = c.getInt(0);
		int countDistancia = c.getInt(1);
		int verificada     = c.getInt(2);
		
		DistanciaParadero distancia = new DistanciaParadero();    	
		distancia.setValor(valorDistancia);
		distancia.setCount(countDistancia);
		// Any stored value other than 1, including 0 or NULL read as 0, yields false.
		distancia.setVerificada(verificada == 1 ? true : false);
    	
    	return distancia;
	}
	
	/**
	 * True only if a table named DISTANCE exists in sqlite_master.
	 */
	public boolean existenDistanciasAntiguas()
	{
		String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = 'DISTANCE'";
		Cursor cursor = this.adapter.getReadableDatabase().rawQuery(query, null);
		
		if (cursor != null)
		{
			if (cursor.getCount() > 0)
			{
				cursor.close();
				return true;
			}
			else
			{
				cursor.close();
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	public void migrarDistancias()
	{
		DBTransaction trx = beginTransaction();
		
		// Prepara el insert para copiar los datos de DISTANCE a DISTANCIAS, especificando que no estan verificadas
		String sqlInsert = "INSERT INTO DISTANCIAS" +
						   "(" +
						   "COD_DIRECCION, " +
						   "COD_PARADERO, " +
						   "DISTANCIA, " +
						   "CANTIDAD, " +
						   "VERIFICADA" +
						   ") " +
						   "SELECT " +
				           "DIRECCION, COD_PARADERO, DISTANCIA, CANTIDAD, 0 " +
				           "FROM DISTANCE;"; 
		
		// Copia los datos de la tabla antigua a la nueva tabla con el nuevo formato
		trx.getDb().execSQL(sqlInsert);
		
		// Confirma la migracion
		trx.commit();
	}
	
	/**
	 * An empty list never creates a transaction, so nothing is committed. Otherwise all deletes
	 * share the first trx and are committed once.
	 */
	public void invalidarDistancias(List<ParaderoXRecorridoDDTO> distanciasInvalidas)
	{
		DBTransaction trx = null; // Al primer delete, creara la transaccion
		
		for (ParaderoXRecorridoDDTO distanciaInvalida : distanciasInvalidas)
		{
			trx = deleteDistanciasParadero(distanciaInvalida.getCodDireccion(), distanciaInvalida.getCodParadero(), trx);
		}
		
		// Confirma la invalidacion, si hubo algun delete
		if (trx != null)
		{
			trx.commit();
		}
	}
}
