/*
 * Starts MenuPrincipal through iniciarApp and checks what the first and later starts do. These are
 * the two tabs, the database built from the bundled routes, and the notices shown. They also
 * include the rebuild when the stored internal version is older, and the migration of distances
 * from a version-4 database. The last tests cover the new-version notice with its notes and key.
 * Settings live in the CONFIG_1_1 preferences, and the server's answer is set through the servidor
 * field before a start.
 */
package cl.valmeno.transantiago.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cl.valmeno.transantiago.radar.dto.DistanciaParadero;
import cl.valmeno.transantiago.radar.dto.Paradero;

/**
 * The start, the first load of the bundled routes (J1) and the version check (J2).
 */
public class MenuPrincipalTest extends Pruebas {

	/**
	 * These preferences hold the notice flags and VERSION_INTERNA.
	 */
	private static SharedPreferences config() {
		return radar().getSharedPreferences("CONFIG_1_1", Context.MODE_PRIVATE);
	}

	private static List<String> prefijos(MenuPrincipal actividad) {
		Spinner spinner = (Spinner) actividad.findViewById(R.id.comboPrefijo);
		List<String> prefijos = new ArrayList<>();
		for (int i = 0; i < spinner.getCount(); i++) {
			prefijos.add((String) spinner.getItemAtPosition(i));
		}
		return prefijos;
	}

	@Test
	public void arrancaConSusDosPestanas() throws Exception {
		MenuPrincipal actividad = iniciarApp();

		// The manifest's application class is Radar.
		assertTrue(actividad.getApplication() instanceof Radar);
		// Both pages are found by the tags FragmentPagerAdapter gives them, for positions 0 and 1.
		assertTrue(actividad.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":0") instanceof MenuPrincipalFragment);
		assertTrue(actividad.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":1") instanceof RecientesFragment);
		assertEquals(2, actividad.getSupportActionBar().getTabCount());
	}

	@Test
	public void primeraCargaLlenaLaBaseYMuestraInstrucciones() throws Exception {
		MenuPrincipal actividad = iniciarApp();

		// The prefix spinner holds the sorted first characters of the bundled routes.
		assertEquals(Arrays.asList("2", "4", "B"), prefijos(actividad));
		// A full load stores internal version 6; a later test sets it to 5 to force a rebuild.
		assertEquals(6, actividad.getVersionInterna());
		// A first start shows the first-load notice and then the instructions.
		assertEquals(Arrays.asList("Carga inicial", "Instrucciones de uso"), dialogos());
		assertEquals(5, radar().getParaderosManager().obtenerParaderos("B12I").size());
		assertTrue(actividad.findViewById(R.id.botonBuscar).isEnabled());

		// "No mostrar mas este mensaje" on the instructions, "Está bien" on the first notice.
		pulsar(ShadowDialog.getShownDialogs().get(1), DialogInterface.BUTTON_NEUTRAL);
		pulsar(ShadowDialog.getShownDialogs().get(0), DialogInterface.BUTTON_POSITIVE);
		// Each button sets its own flag to false, so the next start shows neither dialog.
		assertFalse(config().getBoolean("INFO_PRINCIPAL", true));
		assertFalse(config().getBoolean("INIT_PRINCIPAL", true));
		ShadowDialog.reset();
		iniciarApp();
		assertEquals(0, dialogos().size());
	}

	@Test
	public void unArranqueLuegoNoReconstruyeSalvoVersionAnterior() throws Exception {
		iniciarApp();
		// Stores a learned distance of 815 for PA103, the third stop of B12I.
		Paradero aprendido = new Paradero();
		aprendido.setCodigo("PA103");
		aprendido.addPosicion(815);
		radar().getParaderosManager().actualizarParadero("B12I", aprendido);

		ShadowDialog.reset();
		iniciarApp();
		// The first-load notice does not come back even though it was never dismissed, so it
		// belongs to the load itself.
		assertEquals(Arrays.asList("Instrucciones de uso"), dialogos());
		// The learned distance survived, so the database was not rebuilt.
		assertEquals(815, radar().getParaderosManager().obtenerParaderos("B12I").get(2).getDistanciaCalculada());

		// An older stored version makes the next start rebuild under the "Actualizacion de
		// Recorridos" notice, lose the learned distance and store 6 again.
		config().edit().putInt("VERSION_INTERNA", 5).commit();
		ShadowDialog.reset();
		MenuPrincipal actividad = iniciarApp();
		assertEquals(Arrays.asList("Actualizacion de Recorridos", "Instrucciones de uso"), dialogos());
		// After the rebuild the stop has no learned value and reads -1.
		assertEquals(-1, radar().getParaderosManager().obtenerParaderos("B12I").get(2).getDistanciaCalculada());
		assertEquals(6, actividad.getVersionInterna());
	}

	@Test
	public void lasDistanciasDeLaVersion4SeMigranMenosLasInvalidas() throws Exception {
		// Builds a version-4 database by hand, under the app's name microsData and with the old
		// DISTANCIAS layout, before the app opens it.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(radar().getDatabasePath("microsData"), null);
		db.execSQL("CREATE TABLE RECORRIDOS(CODIGO TEXT)");
		db.execSQL("CREATE TABLE PARADEROS(CODIGO TEXT, NOMBRE TEXT)");
		db.execSQL("CREATE TABLE DISTANCIAS(DIRECCION TEXT, COD_PARADERO TEXT, DISTANCIA INTEGER, CANTIDAD INTEGER)");
		db.execSQL("CREATE TABLE PARAXRECORRIDO(COD_DIRECCION TEXT, COD_PARADERO TEXT, ORDEN INTEGER)");
		// Two old rows: PA103 with 818 over 4 readings, and PA104 with 500 over 9.
		db.execSQL("INSERT INTO DISTANCIAS VALUES ('B12I', 'PA103', 818, 4), ('B12I', 'PA104', 500, 9)");
		db.setVersion(4);
		db.close();

		iniciarApp();

		List<Paradero> paraderos = radar().getParaderosManager().obtenerParaderos("B12I");
		DistanciaParadero migrada = paraderos.get(2).getDistancias().get(0);
		// The PA103 row comes over as an unverified distance that keeps its value and its count.
		assertEquals(818, migrada.getValor());
		assertEquals(4, migrada.getCount());
		assertFalse(migrada.isVerificada());
		// The PA104 row is not carried over.
		assertTrue(paraderos.get(3).getDistancias().isEmpty());
		// The first stop of the direction reports its distance as verified.
		assertTrue(paraderos.get(0).isDistanciaVerificada());
	}

	@Test
	public void avisaUnaVersionNuevaConSusNotas() throws Exception {
		// The server announces 9.1, so a newer-version notice appears.
		servidor.version = "9.1";
		// With checkActivities on, starting an activity that nothing can handle fails, which is
		// why opening the store shows the error toast.
		shadowOf(radar()).checkActivities(true);
		iniciarApp();

		AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Nueva Versión disponible!", shadowOf(aviso).getTitle());
		// The notes arrive joined by "_" and are shown one per line after "* ", below "Versión
		// 9.1:".
		assertEquals("Versión 9.1:\n* Buses en tiempo real.\n* Paraderos recientes.\n", shadowOf(aviso).getMessage());
		// The key comes with the version answer and is kept in Radar.
		assertEquals("radar-clave", radar().getKeyCode());
		pulsar(aviso, DialogInterface.BUTTON_POSITIVE);
		assertEquals("No se pudo abrir Google Play Store", ShadowToast.getTextOfLatestToast());
		// Going to the store does not touch the first-load flag.
		assertTrue(config().getBoolean("INIT_PRINCIPAL", true));

		// "Está bien" on the first-load notice only hides that notice from then on.
		ShadowToast.reset();
		pulsar(dialogo("Carga inicial"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertFalse(config().getBoolean("INIT_PRINCIPAL", true));
	}

	@Test
	public void sinVersionNuevaNoHayAviso() throws Exception {
		iniciarApp();
		assertFalse(dialogos().contains("Nueva Versión disponible!"));
		assertEquals("radar-clave", radar().getKeyCode());

		// An empty answer is no version either: the check ends normally, and the settings stay.
		servidor.version = null;
		MenuPrincipal actividad = iniciarApp();
		// revisarNuevaVersion is the check's task, and it was not cancelled; the key from the
		// earlier start stays in Radar.
		assertFalse(actividad.revisarNuevaVersion.isCancelled());
		assertEquals("radar-clave", radar().getKeyCode());
	}

	@Test
	public void sinServidorArrancaSinAviso() throws Exception {
		servidor.version = "9.1";
		// With the server stopped the check gives up without a notice, and the start still shows
		// the usual first-run dialogs and the bundled prefixes.
		servidor.detener();
		MenuPrincipal actividad = iniciarApp();
		assertEquals(Arrays.asList("Carga inicial", "Instrucciones de uso"), dialogos());
		assertEquals(3, prefijos(actividad).size());
	}
}
