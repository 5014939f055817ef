package cl.valmeno.transantiago.radar;

import android.widget.ProgressBar;

import cl.valmeno.transantiago.radar.dto.DistanciaMicro;
import cl.valmeno.transantiago.radar.dto.Micro;
import cl.valmeno.transantiago.radar.dto.Paradero;
import cl.valmeno.transantiago.radar.manager.InternetRequestsManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the buses of a route by asking the bus-arrival service stop by stop, and learns the
 * distances between consecutive stops from the buses seen at both.
 */
public class ProcesadorMicros {

	private Radar radarApp;

	public ProcesadorMicros(Radar radarApp) {
		this.radarApp = radarApp;
	}

	/**
	 * Fills micros, cleared first, with one Micro a plate. The stops are asked from the last one
	 * back to the first, so each bus ends with the paradero and distancia of the nearest stop
	 * ahead of it and its newest DistanciaMicro is that stop's. With actualizacionCorta only the
	 * stops up to codParadero and paraderosExtra past it are asked. Returns false when the
	 * service can't be read.
	 */
	public boolean process(List<Paradero> paraderos, String codRecorrido, String codParadero,
			List<Micro> micros, ProgressBar barraCargando, boolean actualizacionCorta, int paraderosExtra) {
		micros.clear();
		InternetRequestsManager internetRequestsManager = radarApp.getInternetRequestsManager();

		int ultimo = paraderos.size() - 1;
		Paradero elegido = new Paradero();
		elegido.setCodigo(codParadero);
		if (actualizacionCorta && paraderos.indexOf(elegido) >= 0) {
			ultimo = Math.min(ultimo, paraderos.indexOf(elegido) + paraderosExtra);
		}
		barraCargando.setMax(ultimo + 1);

		// Plate -> distance to the stop after the current one, for the buses seen there.
		Map<String, Integer> vistasSiguiente = new HashMap<String, Integer>();
		for (int i = ultimo; i >= 0; i--) {
			Paradero paradero = paraderos.get(i);
			List<Micro> vistas = internetRequestsManager.obtenerMicros(paradero.getCodigo(), codRecorrido);
			if (vistas == null) {
				return false;
			}
			Map<String, Integer> vistasAqui = new HashMap<String, Integer>();
			for (Micro vista : vistas) {
				int indice = micros.indexOf(vista);
				Micro micro = indice >= 0 ? micros.get(indice) : vista;
				if (indice < 0) {
					micro.recorrido = codRecorrido;
					micros.add(micro);
				}
				micro.paradero = paradero.getCodigo();
				micro.distancia = vista.distancia;
				micro.tiempo = vista.tiempo;
				DistanciaMicro distanciaMicro = new DistanciaMicro();
				distanciaMicro.setCodParadero(paradero.getCodigo());
				distanciaMicro.setTiempo(vista.tiempo);
				micro.add(distanciaMicro);

				// Seen here and at the next stop: the difference is the metres between the two.
				Integer siguiente = vistasSiguiente.get(vista.patente);
				if (siguiente != null) {
					paraderos.get(i + 1).addPosicion(siguiente - vista.distancia);
				}
				vistasAqui.put(vista.patente, vista.distancia);
			}
			vistasSiguiente = vistasAqui;
			barraCargando.incrementProgressBy(1);
		}
		return true;
	}
}
