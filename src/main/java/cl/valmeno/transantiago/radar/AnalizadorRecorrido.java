/*
 * Holds the state for following buses along one route direction: the route and direction codes,
 * the stop list, and the options passed to a ProcesadorMicros. A caller sets the route with
 * setRecorrido and the options through the setters. It then calls update repeatedly, and getMicros
 * returns the list from the last successful run. Each update hands the spare list to the processor
 * and swaps it in only when processing reports success. setCompartirInformacion must be called
 * before setRecorrido for the stop list to be reported.
 */
package cl.valmeno.transantiago.radar;

import android.widget.ProgressBar;

import cl.valmeno.transantiago.radar.dto.Micro;
import cl.valmeno.transantiago.radar.dto.Paradero;
import cl.valmeno.transantiago.radar.manager.InternetRequestsManager;

import java.util.ArrayList;
import java.util.List;

public class AnalizadorRecorrido {

	private Radar radarApp;
	private List<Paradero> paraderos;
	private String codRecorrido;
	private String codDireccion;
	private boolean actualizacionCorta;
	private boolean compartirInformacion;
	private List<Micro> micros;
	/**
	 * Output buffer passed to procesador.process; it swaps with micros, so the two lists are
	 * reused instead of allocated on each update.
	 */
	private List<Micro> microsTemporal;
	private String codParadero;
	private int paraderosExtra;
	private ProcesadorMicros procesador;
	
	public AnalizadorRecorrido(Radar app, ProcesadorMicros procesador) {
		this.radarApp = app;
		this.micros = new ArrayList<>();
		this.microsTemporal = new ArrayList<>();
		this.procesador = procesador;
	}
	
	public void setRecorrido(String codRecorrido, String codDireccion, List<Paradero> paraderos) {
		setCodRecorrido(codRecorrido);
		setCodDireccion(codDireccion);
		this.paraderos = paraderos;
		// The sharing flag is read only here, so turning it on later does not report a route that
		// is already set.
		if (compartirInformacion) {
			InternetRequestsManager internetRequestsManager = radarApp.getInternetRequestsManager();
			internetRequestsManager.informarParaderos(getCodRecorrido(), getCodDireccion(), getParaderos());
		}
	}
	
	/**
	 * Unlike setRecorrido, fetches the stop list through InternetRequestsManager itself and never
	 * reports it, whatever the sharing flag.
	 */
	@Deprecated
	public void initRecorrido(String codRecorrido, String codDireccion) {
		setCodRecorrido(codRecorrido);
		setCodDireccion(codDireccion);
		InternetRequestsManager internetRequestsManager = radarApp.getInternetRequestsManager();
		paraderos = internetRequestsManager.obtenerParaderos(getCodRecorrido(), getCodDireccion());
	}

	/**
	 * Returns true only when process succeeds; on false, micros still holds the previous result.
	 */
	public boolean update(ProgressBar barraCargando) {
		boolean actualizado = false;
		// Every option is read at call time, so setter changes take effect on the next update.
		if (procesador.process(paraderos, codRecorrido, codParadero, microsTemporal, barraCargando, actualizacionCorta, paraderosExtra)) {
			// Intercambia las listas: la temporal recien procesada pasa a ser la vigente
			List<Micro> tmp = micros;
			micros = microsTemporal;
			microsTemporal = tmp;
			actualizado = true;
		}
		return actualizado;
	}

	public List<Paradero> getParaderos() {
		return paraderos;
	}
	
	public List<Micro> getMicros() {
		return micros;
	}

	public String getCodRecorrido() {
		return codRecorrido;
	}

	public void setCodRecorrido(String codRecorrido) {
		this.codRecorrido = codRecorrido;
	}

	public String getCodDireccion() {
		return codDireccion;
	}

	public void setCodDireccion(String codDireccion) {
		this.codDireccion = codDireccion;
	}

	public boolean isActualizacionCorta() {
		return actualizacionCorta;
	}

	public void setActualizacionCorta(boolean actualizacionCorta) {
		this.actualizacionCorta = actualizacionCorta;
	}

	public String getCodParadero() {
		return codParadero;
	}

	public void setCodParadero(String codParadero) {
		this.codParadero = codParadero;
	}

	public int getParaderosExtra() {
		return paraderosExtra;
	}

	public void setParaderosExtra(int paraderosExtra) {
		this.paraderosExtra = paraderosExtra;
	}

	public boolean isCompartirInformacion() {
		return compartirInformacion;
	}

	public void setCompartirInformacion(boolean compartirRecorridos) {
		this.compartirInformacion = compartirRecorridos;
	}
	
}
