/*
 * Drives MenuPrincipal's search tab and recent list through its views after iniciarApp. The
 * helpers read a spinner's items as strings and find the recent list by the tag that
 * FragmentPagerAdapter gives its second page. They also render a row to read its two lines and its
 * icon. The tests check the spinner cascade, and that each button both starts its screen and
 * records the search. They also check the cap of ten recent searches kept across a restart, and
 * that a search with nothing chosen only warns.
 */
package cl.valmeno.transantiago.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The search tab (J3) and the recent searches (J7).
 */
public class BusquedaTest extends Pruebas {

	private static List<String> items(MenuPrincipal actividad, int id) {
		Spinner spinner = (Spinner) actividad.findViewById(id);
		List<String> items = new ArrayList<>();
		for (int i = 0; i < spinner.getCount(); i++) {
			items.add(spinner.getItemAtPosition(i).toString());
		}
		return items;
	}

	private static ListView recientes(MenuPrincipal actividad) {
		// FragmentPagerAdapter tags each page "android:switcher:" plus the pager id and the
		// position, so ":1" is the RECIENTES page.
		return ((RecientesFragment) actividad.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.container + ":1")).getListView();
	}

	/** The two lines of a row of the recent list. */
	private static String fila(MenuPrincipal actividad, int posicion) {
		// A fresh row is built with no view to recycle, so its text can be read even for rows not
		// on screen.
		View fila = recientes(actividad).getAdapter().getView(posicion, null, recientes(actividad));
		return ((TextView) fila.findViewById(R.id.linea1)).getText() + " | " + ((TextView) fila.findViewById(R.id.linea2)).getText();
	}

	private static int icono(MenuPrincipal actividad, int posicion) {
		View fila = recientes(actividad).getAdapter().getView(posicion, null, recientes(actividad));
		// The Robolectric shadow reports which drawable resource the row's icon was made from.
		return shadowOf(((ImageView) fila.findViewById(R.id.tipo)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void laCascadaLlenaRecorridosDireccionesYParaderos() throws Exception {
		MenuPrincipal actividad = iniciarApp();
		buscar(actividad, "B", "B12", "LA CISTERNA", "PA113");

		// Prefix B leaves only B12, both of its directions show, and LA CISTERNA lists its five
		// stops as "[code]name".
		assertEquals(Arrays.asList("B12"), items(actividad, R.id.comboRecorrido));
		assertEquals(Arrays.asList("MALL PLAZA VESPUCIO", "LA CISTERNA"), items(actividad, R.id.comboDireccion));
		assertEquals(Arrays.asList("[PA111]AV. LA FLORIDA ESQ. / SERAFIN ZAMORA", "[PA112]AV. LA FLORIDA ESQ. / TRINIDAD",
				"[PA113]Parada 4 / Plaza Vespucio", "[PA114]AV. VICUNA MACKENNA ESQ. / DEPARTAMENTAL", "[PA115]La Cisterna"),
				items(actividad, R.id.comboParadero));
		// The chosen stop is drawn as a two-line row, with the code on top and the name below.
		View elegido = ((Spinner) actividad.findViewById(R.id.comboParadero)).getSelectedView();
		assertEquals("PA113", ((TextView) elegido.findViewById(R.id.linea1)).getText().toString());
		assertEquals("Parada 4 / Plaza Vespucio", ((TextView) elegido.findViewById(R.id.linea2)).getText().toString());
	}

	@Test
	public void losBotonesGuardanLaBusquedaYAbrenSuPantalla() throws Exception {
		MenuPrincipal actividad = iniciarApp();
		buscar(actividad, "B", "B12", "MALL PLAZA VESPUCIO", "PA103");

		actividad.findViewById(R.id.botonBuscar).performClick();
		Intent recorrido = shadowOf(actividad).getNextStartedActivity();
		assertEquals(VistaPorRecorrido.class.getName(), recorrido.getComponent().getClassName());
		// The route screen gets the route, the direction code B12I for MALL PLAZA VESPUCIO, the
		// direction's name and the stop code.
		assertEquals("B12 B12I MALL PLAZA VESPUCIO PA103", recorrido.getStringExtra("RECORRIDO") + " " + recorrido.getStringExtra("COD_DIRECCION")
				+ " " + recorrido.getStringExtra("DIRECCION") + " " + recorrido.getStringExtra("COD_PARADERO"));

		actividad.findViewById(R.id.botonParadero).performClick();
		Intent paradero = shadowOf(actividad).getNextStartedActivity();
		assertEquals(VistaPorParadero.class.getName(), paradero.getComponent().getClassName());
		// The stop screen gets the stop's full name and its code.
		assertEquals("Parada 3 / Plaza Vespucio PA103", paradero.getStringExtra("PARADERO") + " " + paradero.getStringExtra("COD_PARADERO"));

		// Each button saved its own entry: the newest, the stop search, comes first with the stop
		// icon, and the route search comes second with a bus icon.
		assertEquals(2, recientes(actividad).getCount());
		// A stop entry splits the name "Parada 3 / Plaza Vespucio" at the slash over its two
		// lines, keeping the space before the slash on the first.
		assertEquals("Parada 3  | Plaza Vespucio", fila(actividad, 0));
		assertEquals(R.drawable.parada, icono(actividad, 0));
		assertEquals("B12 hacia MALL PLAZA VESPUCIO | Parada 3 / Plaza Vespucio", fila(actividad, 1));
		assertEquals(R.drawable.redbus_2, icono(actividad, 1));

		// A click on the older one opens its screen again and moves it first.
		recientes(actividad).performItemClick(null, 1, 1);
		// The extras are compared as strings, since a Bundle has no value equality.
		assertEquals(recorrido.getExtras().toString(), shadowOf(actividad).getNextStartedActivity().getExtras().toString());
		assertEquals("B12 hacia MALL PLAZA VESPUCIO | Parada 3 / Plaza Vespucio", fila(actividad, 0));
		// The count is unchanged, so the entry was moved rather than added again.
		assertEquals(2, recientes(actividad).getCount());
	}

	@Test
	public void laListaGuardaLasDiezUltimasYSobreviveAlReinicio() throws Exception {
		MenuPrincipal actividad = iniciarApp();
		// Both B12 directions have five stops and 210 PUENTE ALTO has four, which makes fourteen
		// stop searches in all.
		String[][] busquedas = {{"B12", "MALL PLAZA VESPUCIO"}, {"B12", "LA CISTERNA"}, {"210", "PUENTE ALTO"}};
		for (String[] busqueda : busquedas) {
			// The prefix is the route's first character: "B" for B12 and "2" for 210.
			elegir(actividad, R.id.comboPrefijo, busqueda[0].substring(0, 1));
			elegir(actividad, R.id.comboRecorrido, busqueda[0]);
			elegir(actividad, R.id.comboDireccion, busqueda[1]);
			Spinner paraderos = (Spinner) actividad.findViewById(R.id.comboParadero);
			for (int i = 0; i < paraderos.getCount(); i++) {
				paraderos.setSelection(i);
				// Each stop of the direction is searched once, in spinner order, so the last stop
				// of the last route ends up first.
				actividad.findViewById(R.id.botonParadero).performClick();
			}
		}
		// Fourteen stops searched: the last ten stay.
		assertEquals(10, recientes(actividad).getCount());
		assertEquals("AV. CONCHA Y TORO | esq. SAN CARLOS", fila(actividad, 0));
		// The first four searches were dropped, so the oldest row left is the fifth stop of B12
		// toward MALL PLAZA VESPUCIO.
		assertEquals("Mall Plaza Vespucio | ", fila(actividad, 9));

		// A search made again moves to the front and drops nothing.
		elegir(actividad, R.id.comboPrefijo, "B");
		// The route spinner is not set because B12 is the only route under B; PA115 is already
		// among the ten entries.
		elegir(actividad, R.id.comboDireccion, "LA CISTERNA");
		elegir(actividad, R.id.comboParadero, "PA115");
		actividad.findViewById(R.id.botonParadero).performClick();
		assertEquals("La Cisterna | ", fila(actividad, 0));
		// The oldest row stays, since the repeated search was already within the ten.
		assertEquals("Mall Plaza Vespucio | ", fila(actividad, 9));

		// A second start reads the list back from storage, with the moved entry still first.
		MenuPrincipal otra = iniciarApp();
		assertEquals(10, recientes(otra).getCount());
		assertEquals("La Cisterna | ", fila(otra, 0));
	}

	@Test
	public void sinSeleccionAvisaYNoGuarda() throws Exception {
		// The app is taken offline and the activity is built directly rather than through
		// iniciarApp, so nothing is chosen when the buttons are pressed.
		radar().disconnect();
		MenuPrincipal actividad = Robolectric.buildActivity(MenuPrincipal.class).setup().get();

		// The button handlers are called directly with a null view.
		actividad.onRecorrido(null);
		assertEquals("Falta información para realizar la búsqueda", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		actividad.onParadero(null);
		assertEquals("Falta información para realizar la búsqueda", ShadowToast.getTextOfLatestToast());
		assertEquals(0, recientes(actividad).getCount());
		assertNull(shadowOf(actividad).getNextStartedActivity());
		// Nothing was written to the RECIENTES preferences either; TOTAL reads 0 when it is
		// absent.
		assertEquals(0, radar().getSharedPreferences("RECIENTES", Context.MODE_PRIVATE).getInt("TOTAL", 0));
	}
}
