/*
 * Exercises the app's network paths directly rather than through the screens. It covers bus-model
 * reports signed with a key, the first download of routes into an empty database, a route's stops
 * read by the analyzer, and the route data of each part with its stop positions. The codigos
 * helper turns a list into codes, taking a Paradero's code and any other item's toString, so
 * results compare as plain string lists.
 */
package cl.valmeno.transantiago.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cl.valmeno.transantiago.radar.dto.DireccionRecorrido;
import cl.valmeno.transantiago.radar.dto.Micro;
import cl.valmeno.transantiago.radar.dto.Paradero;
import cl.valmeno.transantiago.radar.dto.Recorrido;
import cl.valmeno.transantiago.radar.manager.InternetRequestsManager;
import cl.valmeno.transantiago.radar.tasks.CargaInicial;

/**
 * The app's calls to the two servers, against their replacement: the bus reports (J8) and the
 * older data paths (J11).
 */
public class InternetRequestsManagerTest extends Pruebas {

	private static List<String> codigos(List<? extends Object> lista) {
		List<String> codigos = new ArrayList<>();
		for (Object o : lista) {
			codigos.add(o instanceof Paradero ? ((Paradero) o).getCodigo() : o.toString());
		}
		return codigos;
	}

	@Test
	public void unModeloInformadoSeLeeConLaClaveYSeRechazaConOtra() {
		InternetRequestsManager manager = radar().getInternetRequestsManager();
		Micro micro = new Micro();
		micro.patente = "B12I-01";
		micro.modelo = 3;
		Micro otro = new Micro();
		otro.patente = "210I-02";

		// A report under the wrong key is refused and stores nothing, since the lookup with the
		// right key still finds no model.
		assertFalse(manager.informarMicro(micro, "otra-clave"));
		assertTrue(manager.buscarModelosMicros(Arrays.asList(micro), "radar-clave").isEmpty());
		assertTrue(manager.informarMicro(micro, "radar-clave"));
		// Only plates with a reported model come back; otro was never reported, so it is absent
		// from the map.
		assertEquals(Collections.singletonMap("B12I-01", 3), manager.buscarModelosMicros(Arrays.asList(otro, micro), "radar-clave"));
		// The same lookup with the wrong key returns an empty result.
		assertTrue(manager.buscarModelosMicros(Arrays.asList(otro, micro), "otra-clave").isEmpty());
	}

	@Test
	public void cargaInicialDescargaLosRecorridosConLaBaseVacia() throws Exception {
		PrefixAdapter prefijos = new PrefixAdapter(radar(), R.layout.fila_prefijo);
		ArrayAdapter<Recorrido> recorridos = new ArrayAdapter<>(radar(), android.R.layout.simple_spinner_item);
		CargaInicial carga = new CargaInicial(radar(), prefijos, recorridos, new ArrayAdapter<DireccionRecorrido>(radar(), 0),
				new ProgressBar(radar()), new TextView(radar()));
		// The load finishes asynchronously, so the test polls until the three prefixes appear.
		carga.execute();
		esperar(() -> prefijos.getCount() == 3);

		// The prefixes come sorted, one for each first character of the routes 210, 405 and B12.
		assertEquals(Arrays.asList("2", "4", "B"), Arrays.asList(prefijos.getItem(0), prefijos.getItem(1), prefijos.getItem(2)));
		assertEquals(3, recorridos.getCount());
		Recorrido b12 = radar().getRecorridosManager().obtenerRecorrido("B12");
		// The download also stored the routes in the database: B12's second direction is B12R,
		// whose toString is LA CISTERNA.
		assertEquals("B12R LA CISTERNA", b12.getDireccionesRecorrido()[1].getCodigo() + " " + b12.getDireccionesRecorrido()[1]);
	}

	@Test
	public void initRecorridoLeeLosParaderosDelServicio() {
		AnalizadorRecorrido analizador = radar().getAnalizadorRecorrido();
		// Asking for B12R fills getParaderos with its five stops in route order.
		analizador.initRecorrido("B12", "B12R");

		assertEquals(Arrays.asList("PA111", "PA112", "PA113", "PA114", "PA115"), codigos(analizador.getParaderos()));
		assertEquals("La Cisterna", analizador.getParaderos().get(4).getNombre());
	}

	@Test
	public void obtenerDatosLeeLosRecorridosDeUnaParte() {
		InternetRequestsManager manager = radar().getInternetRequestsManager();

		// Part 1 holds two routes and part 2 holds one; each part is read on its own.
		assertEquals(Arrays.asList("B12", "210"), codigos(manager.obtenerDatos(1)));
		List<Recorrido> parte = manager.obtenerDatos(2);
		assertEquals(Arrays.asList("405"), codigos(parte));
		DireccionRecorrido pudahuel = parte.get(0).getDireccionesRecorrido()[1];
		// The direction's stops come in route order, which here is not code order.
		assertEquals("405R PUDAHUEL [PA312, PA212, PA311]", pudahuel.getCodigo() + " " + pudahuel + " " + codigos(pudahuel.getParaderos()));
		assertEquals(2, pudahuel.getParaderos().get(2).getPosicion());
		// The stops just read can be reported back for the same route and direction.
		assertTrue(manager.informarParaderos("405", "405R", pudahuel.getParaderos()));
	}
}
