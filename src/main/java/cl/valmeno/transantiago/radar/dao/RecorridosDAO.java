package cl.valmeno.transantiago.radar.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cl.valmeno.transantiago.radar.db.DBAdapter;
import cl.valmeno.transantiago.radar.db.DBTransaction;
import cl.valmeno.transantiago.radar.dto.DireccionRecorrido;
import cl.valmeno.transantiago.radar.dto.Recorrido;

import java.util.ArrayList;
import java.util.List;

public class RecorridosDAO extends GeneralDAO
{
	public RecorridosDAO(DBAdapter adapter)
	{
		super(adapter);
	}
	
	public DBTransaction limpiarRecorridos(DBTransaction trx)
	{
		if (trx == null) 
		{
			trx = beginTransaction();
		}
		
		trx.getDb().delete("RECORRIDOS", null, null);
		
		return trx;
	}
	
	/**
	 * PREFIX is the first character of the code, e.g. "B12" stores "B". An empty code throws
	 * StringIndexOutOfBoundsException.
	 */
	public DBTransaction createRecorrido(Recorrido recorrido, DBTransaction trx)
	{
		// Prepara un nuevo registro para la tabla Recorridos
		ContentValues values = new ContentValues();
		values.put("PREFIX", recorrido.getCodigo().substring(0, 1));
		values.put("CODIGO", recorrido.getCodigo());
		for (int i = 0; i < recorrido.getDireccionesRecorrido().length; i++)
		{
			// Direction columns are numbered from 1. The readers only select _1 and _2.
			values.put("COD_DIRECCION_" + (i + 1), recorrido.getDireccionesRecorrido()[i].getCodigo());
			values.put("NOM_DIRECCION_" + (i + 1), recorrido.getDireccionesRecorrido()[i].getNombre());
		}
	  	
	  	if (trx == null) 
	  	{
			trx = beginTransaction();
		}
	  	
	  	// Inserta el nuevo registro en la tabla Recorridos
		trx.getDb().insert("RECORRIDOS", null, values);
		
		return trx;
	}
	
	/**
	 * Returns null when no row has the code. Only the first match is used.
	 */
	public Recorrido getRecorridoByCodigo(String codigo)
	{
		// Prepara la consulta
		String[] consultaRecorridos = { "CODIGO", 
										"COD_DIRECCION_1",
										"NOM_DIRECCION_1",
										"COD_DIRECCION_2",
										"NOM_DIRECCION_2" };
		String condicion = "CODIGO = ?";
		String[] condicionArgs = { codigo };
		
		SQLiteDatabase db = this.adapter.getReadableDatabase();
		
		Cursor cursor = db.query("RECORRIDOS", consultaRecorridos, condicion, condicionArgs, null, null, null);
		
		// Si hay un registro, lo retorna instanciado
		Recorrido recorrido = null;
		if (cursor.moveToFirst())
		{
			recorrido = getRecorridoFromCursor(cursor);
		} 
		
		cursor.close();
		db.close();
		
		return recorrido;
	}
	
	public List<Recorrido> getRecorridos(String prefijo)
	{
		// Prepara la consulta
		String[] consultaRecorridos = { "CODIGO", 
										"COD_DIRECCION_1",
										"NOM_DIRECCION_1",
										"COD_DIRECCION_2",
										"NOM_DIRECCION_2" };
		String condicion = null;
		String[] condicionArgs = null;
		
		// Solo agrega el filtro de prefijo, si se especifico un prefijo
		if (prefijo != null)
		{
			condicion = "PREFIX = ?";
			condicionArgs = new String[]{ prefijo };
		}
		
		SQLiteDatabase db = this.adapter.getReadableDatabase();
		
		Cursor cursor = db.query("RECORRIDOS", consultaRecorridos, condicion, condicionArgs, null, null, null);
		
		List<Recorrido> recorridos = new ArrayList<Recorrido>();
		
		// Using a for-each loop is not supported, since the interface Iterable is not implemented.
		// However, you can use the following idiom to facilitate iterating through the cursor's results:
		if (cursor.moveToFirst())
		{
		    while (!cursor.isAfterLast())
		    {
		    	Recorrido recorrido = getRecorridoFromCursor(cursor);
		    	recorridos.add(recorrido);
		    	
		        cursor.moveToNext();
		    }
		}
		
		cursor.close();
		db.close();
		
		return recorridos;
	}
	
	/**
	 * Always builds exactly two directions from columns 1–4, whatever was stored.
	 */
	private Recorrido getRecorridoFromCursor(Cursor c)
	{
		String id = c.getString(0);
		String codDireccion1 = c.getString(1);
		String nomDireccion1 = c.getString(2);
		String codDireccion2 = c.getString(3);
		String nomDireccion2 = c.getString(4);
		
		DireccionRecorrido direccion1 = new DireccionRecorrido();
		direccion1.setCodigo(codDireccion1);
		direccion1.setNombre(nomDireccion1);
		DireccionRecorrido direccion2 = new DireccionRecorrido(); 
		direccion2.setCodigo(codDireccion2);
		direccion2.setNombre(nomDireccion2);
		DireccionRecorrido[] direcciones = new DireccionRecorrido[]{ direccion1, direccion2 };
		
		Recorrido recorrido = new Recorrido();
		recorrido.setCodigo(id);
		recorrido.setDireccionesRecorrido(direcciones);
		
		return recorrido;
	}
	
	/**
	 * One entry per RECORRIDOS row with no DISTINCT, so a prefix shared by several routes appears
	 * several times.
	 */
	public List<String> getPrefijos()
	{
		// Prepara la consulta
		String[] consultaRecorridos = { "PREFIX" };
		String condicion = null;
		String[] condicionArgs = null;
		
		SQLiteDatabase db = this.adapter.getReadableDatabase();
		
		Cursor cursor = db.query("RECORRIDOS", consultaRecorridos, condicion, condicionArgs, null, null, null);
		
		List<String> prefijos = new ArrayList<String>();
		
		// Using a for-each loop is not supported, since the interface Iterable is not implemented.
		// However, you can use the following idiom to facilitate iterating through the cursor's results:
		if (cursor.moveToFirst())
		{
		    while (!cursor.isAfterLast())
		    {
		    	String prefijo = cursor.getString(0);
		    	prefijos.add(prefijo);
		    	
		        cursor.moveToNext();
		    }
		}
		
		cursor.close();
		db.close();
		
		return prefijos;
	}
}
