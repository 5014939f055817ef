package cl.valmeno.transantiago.radar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cl.valmeno.transantiago.radar.dto.Paradero;
import servidor.ServidorRadar;

/**
 * Base of the tests: the replacement servers of stubs/, started for each test and pointed at by
 * the app's settings, and helpers that drive the app as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Pruebas {

	protected ServidorRadar servidor;

	@Before
	public void iniciarServidor() throws Exception {
		servidor = new ServidorRadar();
		servidor.relojReal = false;
		String url = "http://127.0.0.1:" + servidor.iniciar(0) + "/";
		System.setProperty("radar.simtUrl", url + "web/buscarAction.do");
		System.setProperty("radar.demeUrl", url + "transantiago/");
	}

	@After
	public void detenerServidor() {
		servidor.detener();
	}

	protected static Radar radar() {
		return (Radar) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds; the tasks' background work runs meanwhile. */
	public static void esperar(BooleanSupplier condicion) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; !condicion.getAsBoolean(); i++) {
			assertTrue("timed out", i < 500);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts the app and waits for its first load and its version check. */
	protected static MenuPrincipal iniciarApp() throws InterruptedException {
		MenuPrincipal actividad = Robolectric.buildActivity(MenuPrincipal.class).setup().get();
		Spinner prefijos = (Spinner) actividad.findViewById(R.id.comboPrefijo);
		esperar(() -> prefijos.getCount() > 0 && actividad.revisarNuevaVersion.getStatus() == android.os.AsyncTask.Status.FINISHED);
		return actividad;
	}

	/** Waits for the bus update of a route screen to finish. */
	protected static void esperarBuses(VistaPorRecorrido actividad) throws InterruptedException {
		TextView estado = (TextView) actividad.findViewById(R.id.labelStatus);
		esperar(() -> estado.getVisibility() == View.INVISIBLE && "Actualización terminada".equals(estado.getText().toString()));
	}

	/** Picks the item shown as valor (a stop by its code) in a spinner of the search tab. */
	protected static void elegir(MenuPrincipal actividad, int id, String valor) throws InterruptedException {
		Spinner spinner = (Spinner) actividad.findViewById(id);
		for (int i = 0; i < spinner.getCount(); i++) {
			Object item = spinner.getItemAtPosition(i);
			if (item.toString().equals(valor) || item instanceof Paradero && ((Paradero) item).getCodigo().equals(valor)) {
				spinner.setSelection(i);
			}
		}
		esperar(() -> true);
	}

	protected static void buscar(MenuPrincipal actividad, String prefijo, String recorrido, String direccion, String paradero)
			throws InterruptedException {
		elegir(actividad, R.id.comboPrefijo, prefijo);
		elegir(actividad, R.id.comboRecorrido, recorrido);
		elegir(actividad, R.id.comboDireccion, direccion);
		elegir(actividad, R.id.comboParadero, paradero);
	}

	/** Presses a button of a dialog; the dialog calls its listener through the main looper. */
	protected static void pulsar(Dialog dialogo, int boton) throws InterruptedException {
		((AlertDialog) dialogo).getButton(boton).performClick();
		esperar(() -> true);
	}

	/** The latest alert dialog shown under this title. */
	protected static AlertDialog dialogo(String titulo) {
		AlertDialog dialogo = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (titulo.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				dialogo = (AlertDialog) d;
			}
		}
		return dialogo;
	}

	/** The titles, or else the messages, of the alert dialogs shown so far. */
	protected static List<String> dialogos() {
		List<String> textos = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			CharSequence titulo = shadowOf((AlertDialog) d).getTitle();
			textos.add(String.valueOf(titulo != null && titulo.length() > 0 ? titulo : shadowOf((AlertDialog) d).getMessage()));
		}
		return textos;
	}
}
