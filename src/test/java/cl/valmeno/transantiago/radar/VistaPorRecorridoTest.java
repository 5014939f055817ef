package cl.valmeno.transantiago.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import cl.valmeno.radar.SimpleView;
import cl.valmeno.transantiago.radar.dto.DistanciaMicro;
import cl.valmeno.transantiago.radar.dto.DistanciaParadero;
import cl.valmeno.transantiago.radar.dto.Micro;
import cl.valmeno.transantiago.radar.dto.Paradero;

/**
 * The route screen with its live buses (J4), the refresh and the settings (J5), and the rules of
 * ProcesadorMicros that the screen rests on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VistaPorRecorridoTest extends Pruebas {

	/** Opens the route screen of B12 towards MALL PLAZA VESPUCIO from the search tab. */
	private static VistaPorRecorrido abrir(String codParadero) throws Exception {
		MenuPrincipal menu = iniciarApp();
		buscar(menu, "B", "B12", "MALL PLAZA VESPUCIO", codParadero);
		menu.findViewById(R.id.botonBuscar).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		return Robolectric.buildActivity(VistaPorRecorrido.class, intent).setup().get();
	}

	/** Plate -> the stop and metres of each bus shown. */
	private static Map<String, String> buses() {
		Map<String, String> buses = new HashMap<>();
		for (Micro micro : radar().getAnalizadorRecorrido().getMicros()) {
			buses.put(micro.patente, micro.recorrido + " " + micro.paradero + " " + micro.distancia + " " + micro.tiempo);
		}
		return buses;
	}

	private static ProgressBar barra() {
		return new ProgressBar(radar(), null, android.R.attr.progressBarStyleHorizontal);
	}

	@Test
	public void laPantallaMuestraLosBusesYAprendeDistancias() throws Exception {
		VistaPorRecorrido actividad = abrir("PA103");
		esperarBuses(actividad);

		assertEquals("B12 hacia MALL PLAZA VESPUCIO", actividad.getTitle().toString());
		SimpleView vista = (SimpleView) actividad.findViewById(R.id.vistaSimpleRecorrido);
		assertTrue(vista.isInicializada());
		// Half a second after the load the view scrolls until the chosen stop is three quarters down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		vista.draw(new Canvas(Bitmap.createBitmap(320, vista.getHeight(), Bitmap.Config.ARGB_8888)));
		Field desplazamiento = SimpleView.class.getDeclaredField("scrollValue");
		desplazamiento.setAccessible(true);
		assertEquals(vista.getHeight() * 3 / 4 - vista.getPosicionParadero("PA103"), (Float) desplazamiento.get(vista), 1);
		// Buses 01, 02 and 03 start 0, 1103 and 2207 m along the 3310 m of B12I: the stops are at
		// 400, 1050, 1870, 2410 and 3310 m.
		Map<String, String> esperados = new HashMap<>();
		esperados.put("B12I-01", "B12 PA101 400 1 min.");
		esperados.put("B12I-02", "B12 PA103 766 2 min.");
		esperados.put("B12I-03", "B12 PA104 203 1 min.");
		assertEquals(esperados, buses());

		// PA103 and PA104 shipped without a distance: learned from buses seen at the stop before.
		List<Paradero> paraderos = radar().getParaderosManager().obtenerParaderos("B12I");
		assertEquals("[820(1)]", paraderos.get(2).getDistancias().toString());
		assertEquals("[540(1)]", paraderos.get(3).getDistancias().toString());
		assertFalse(paraderos.get(2).isDistanciaVerificada());
		assertTrue(paraderos.get(4).isDistanciaVerificada());

		// Each notice shows on every open until "No mostrar mas este mensaje"; then the next one.
		String[] avisos = {"Instrucciones de uso", "Opción de actualizacion corta", "Opción de actualizacion corta", null};
		int[] botones = {DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL};
		for (int i = 0; i < avisos.length; i++) {
			if (i > 0) {
				ShadowAlertDialog.reset();
				esperarBuses(Robolectric.buildActivity(VistaPorRecorrido.class, actividad.getIntent()).setup().get());
			}
			AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(avisos[i], aviso == null ? null : shadowOf(aviso).getTitle());
			if (aviso != null) {
				pulsar(aviso, botones[i]);
			}
		}
	}

	@Test
	public void elPrimerParaderoTambienSeMuestraYCerrarAntesNoFalla() throws Exception {
		iniciarApp();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(radar().getDatabasePath("microsData").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("UPDATE DISTANCIAS SET DISTANCIA = ? WHERE COD_PARADERO = ?", new Object[] {0, "PA101"});
		db.close();
		Intent intent = new Intent(radar(), VistaPorRecorrido.class).putExtra("RECORRIDO", "B12").putExtra("COD_DIRECCION", "B12I")
				.putExtra("DIRECCION", "MALL PLAZA VESPUCIO").putExtra("COD_PARADERO", "PA101");
		VistaPorRecorrido actividad = Robolectric.buildActivity(VistaPorRecorrido.class, intent).setup().get();
		esperarBuses(actividad);
		SimpleView vista = (SimpleView) actividad.findViewById(R.id.vistaSimpleRecorrido);
		assertEquals(0, vista.getPosicionParadero("PA101"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		vista.draw(new Canvas(Bitmap.createBitmap(320, vista.getHeight(), Bitmap.Config.ARGB_8888)));
		Field desplazamiento = SimpleView.class.getDeclaredField("scrollValue");
		desplazamiento.setAccessible(true);
		assertEquals(vista.getHeight() * 3 / 4, (Float) desplazamiento.get(vista), 1);

		// Closed before the scroll, the screen is let go.
		ActivityController<VistaPorRecorrido> cerrada = Robolectric.buildActivity(VistaPorRecorrido.class, intent).setup();
		esperarBuses(cerrada.get());
		cerrada.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void refrescarMuestraLosBusesMovidos() throws Exception {
		VistaPorRecorrido actividad = abrir("PA103");
		esperarBuses(actividad);

		servidor.avanzar(60);
		shadowOf(actividad).clickMenuItem(R.id.action_refresh);
		esperarBuses(actividad);
		// 420 m on: bus 01 has passed PA101, 02 is 346 m from PA103, and 03 has passed PA104.
		assertEquals("B12 PA102 630 2 min.", buses().get("B12I-01"));
		assertEquals("B12 PA103 346 1 min.", buses().get("B12I-02"));
		assertEquals("B12 PA105 683 2 min.", buses().get("B12I-03"));

		radar().disconnect();
		shadowOf(actividad).clickMenuItem(R.id.action_refresh);
		assertEquals("Red desconectada", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void laActualizacionCortaDeOpcionesPideHastaUnParaderoMas() throws Exception {
		VistaPorRecorrido actividad = abrir("PA102");
		esperarBuses(actividad);
		assertEquals(3, buses().size());

		shadowOf(actividad).clickMenuItem(R.id.action_settings);
		Intent intent = shadowOf(actividad).getNextStartedActivity();
		assertEquals(Opciones.class.getName(), intent.getComponent().getClassName());
		Opciones opciones = Robolectric.buildActivity(Opciones.class, intent).setup().get();
		((CheckBoxPreference) opciones.findPreference("prefActualizaCorto")).setChecked(true);

		shadowOf(actividad).clickMenuItem(R.id.action_refresh);
		esperarBuses(actividad);
		// Only PA101, PA102 and PA103 are asked: bus 03, past PA103, is not seen.
		assertEquals("[B12I-01, B12I-02]", new TreeSet<>(buses().keySet()).toString());
		for (Micro micro : radar().getAnalizadorRecorrido().getMicros()) {
			for (DistanciaMicro distancia : micro.getDistancias()) {
				assertTrue(distancia.getCodParadero().compareTo("PA103") <= 0);
			}
		}
	}

	@Test
	public void elProcesadorJuntaCadaPatenteYAprendeDeParaderosSeguidos() throws Exception {
		iniciarApp();
		List<Paradero> paraderos = radar().getParaderosManager().obtenerParaderos("B12I");
		for (Paradero paradero : paraderos) {
			paradero.setDistancias(new ArrayList<DistanciaParadero>());
		}
		List<Micro> micros = new ArrayList<>();
		micros.add(new Micro());
		ProgressBar barra = barra();

		assertTrue(new ProcesadorMicros(radar()).process(paraderos, "B12", "PA103", micros, barra, false, 1));

		assertEquals(3, micros.size());
		assertEquals(5, barra.getProgress());
		// Bus 01 is seen at PA101, PA102 and PA103; it keeps the nearest, and its newest time is
		// that stop's.
		Micro bus = null;
		for (Micro micro : micros) {
			if (micro.patente.equals("B12I-01")) {
				bus = micro;
			}
		}
		assertEquals("PA101 400", bus.paradero + " " + bus.distancia);
		assertEquals("[PA101 << 1 min., PA102 << 3 min., PA103 << 5 min.]", bus.getDistancias().toString());
		// Each stop learns the metres from the stop before it, from the buses seen at both.
		assertEquals("[]", paraderos.get(0).getDistancias().toString());
		assertEquals("[650(1)]", paraderos.get(1).getDistancias().toString());
		assertEquals("[820(1)]", paraderos.get(2).getDistancias().toString());
		assertEquals("[540(1)]", paraderos.get(3).getDistancias().toString());
		assertEquals("[900(2)]", paraderos.get(4).getDistancias().toString());

		// A verified distance goes first, wherever it was read.
		Paradero verificado = new Paradero();
		verificado.addPosicion(1000);
		verificado.getDistancias().addAll(radar().getParaderosManager().obtenerParaderos("B12I").get(4).getDistancias());
		verificado.addPosicion(1000);
		assertEquals(900, verificado.getDistanciaCalculada());
		assertTrue(verificado.isDistanciaVerificada());
	}

	@Test
	public void sinServicioLaActualizacionFallaYConservaLosBuses() throws Exception {
		VistaPorRecorrido actividad = abrir("PA103");
		esperarBuses(actividad);
		List<Micro> mostrados = radar().getAnalizadorRecorrido().getMicros();

		servidor.detener();
		assertFalse(radar().getAnalizadorRecorrido().update(barra()));
		assertEquals(mostrados, radar().getAnalizadorRecorrido().getMicros());
		assertEquals(3, mostrados.size());
	}
}
