/*
 * Loads the app's bundled stop and route data from text files under stopData/ in the Android
 * assets, with one method per file. Each method opens its asset, hands the stream to the matching
 * ProcesadorTextos parser and closes the stream. It turns an IOException into a null result, so
 * callers must check for null rather than catch.
 */
package cl.valmeno.transantiago.radar.manager;

import android.content.Context;

import cl.valmeno.transantiago.radar.dto.Paradero;
import cl.valmeno.transantiago.radar.dto.ParaderoXRecorridoDDTO;
import cl.valmeno.transantiago.radar.dto.ParaderoXRecorridoXDistanciaDDTO;
import cl.valmeno.transantiago.radar.dto.Recorrido;
import cl.valmeno.transantiago.radar.procesadores.ProcesadorTextos;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AssetFileRequestManager {
	
	/**
	 * Source of the AssetManager that each loader opens its file from; it is held for the lifetime
	 * of this object.
	 */
	Context context;
	public AssetFileRequestManager(Context context)
	{
		this.context = context;
	}

	public List<Recorrido> obtieneRecorridos() {
		List<Recorrido> recorridos = null;
		try {
			InputStream openInputStream;
			openInputStream = context.getAssets().open("stopData/j2recoridos.txt");
			recorridos = ProcesadorTextos.getRecorridos(openInputStream);
			openInputStream.close();
		} catch (IOException e) {
			// A missing asset or a read failure yields null, not an empty list, so null means the
			// data set could not be loaded.
			recorridos = null;
		}
		return recorridos;
	}

	public List<Paradero> obtieneParaderos() {
		List<Paradero> paraderos = null;
		try {
			InputStream openInputStream;
			openInputStream = context.getAssets().open("stopData/j2paraderos.txt");
			paraderos = ProcesadorTextos.getParaderos(openInputStream);
			openInputStream.close();
		} catch (IOException e) {
			paraderos = null;
		}
		return paraderos;
	}

	public List<ParaderoXRecorridoDDTO> obtieneParaderosXRecorrido() {
		List<ParaderoXRecorridoDDTO> paraderosXRecorrido = null;
		try {
			InputStream openInputStream;
			openInputStream = context.getAssets().open("stopData/j2paraderosXrecorridos.txt");
			paraderosXRecorrido = ProcesadorTextos.getParaderosXRecorrido(openInputStream);
			openInputStream.close();
		} catch (IOException e) {
			paraderosXRecorrido = null;
		}
		return paraderosXRecorrido;
	}

	/**
	 * Reads the invalid-distance list. Its element type is the same stop-per-route record as in
	 * obtieneParaderosXRecorrido, so only the source file and parser method differ.
	 */
	public List<ParaderoXRecorridoDDTO> obtieneDistanciasInvalidas() {
		List<ParaderoXRecorridoDDTO> distanciasInvalidas = null;
		try {
			InputStream openInputStream;
			openInputStream = context.getAssets().open("stopData/j2distanciasInvalidas.txt");
			distanciasInvalidas = ProcesadorTextos.getDistanciasInvalidas(openInputStream);
			openInputStream.close();
		} catch (IOException e) {
			distanciasInvalidas = null;
		}
		return distanciasInvalidas;
	}

	public List<ParaderoXRecorridoXDistanciaDDTO> obtieneDistancias() {
		List<ParaderoXRecorridoXDistanciaDDTO> distancias = null;
		try {
			InputStream openInputStream;
			openInputStream = context.getAssets().open("stopData/j2distancias.txt");
			distancias = ProcesadorTextos.getDistancias(openInputStream);
			openInputStream.close();
		} catch (IOException e) {
			distancias = null;
		}
		return distancias;
	}

}
