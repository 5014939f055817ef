/*
 * Tests drive the stop screen the way a user does: from the search tab to the stop button to the
 * activity started with the recorded intent. They read the buses that SimpleView holds through
 * reflection on its private fields. Two synthesized taps on a bus label open InfoDialog, which
 * reports a bus type to the stub server; the toasts and the type seen on a later load show the
 * outcome. Every abrir call starts a fresh app load against the same server, so a type reported
 * earlier in a test is visible on the next open.
 */
package cl.valmeno.transantiago.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cl.valmeno.radar.SimpleView;
import cl.valmeno.transantiago.radar.dto.Micro;

/**
 * The stop screen (J6) and the bus-type report from a bus's info (J8).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VistaPorParaderoTest extends Pruebas {

	/**
	 * Each tap adds 1000 ms, so successive taps carry distinct, increasing event times.
	 */
	private long tiempo = SystemClock.uptimeMillis();

	/** Opens the screen of stop PA103 from the search tab and waits for its buses. */
	private static VistaPorParadero abrir() throws Exception {
		MenuPrincipal menu = iniciarApp();
		buscar(menu, "B", "B12", "MALL PLAZA VESPUCIO", "PA103");
		// The click only records the intent; the activity is then built from it by hand.
		menu.findViewById(R.id.botonParadero).performClick();
		VistaPorParadero actividad = Robolectric.buildActivity(VistaPorParadero.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		esperar(() -> vista(actividad).isInicializada());
		return actividad;
	}

	private static SimpleView vista(VistaPorParadero actividad) {
		return (SimpleView) actividad.findViewById(R.id.vistaSimpleParadero);
	}

	/**
	 * getDeclaredField finds only fields declared on SimpleView itself, not inherited ones.
	 */
	private static Object campo(SimpleView vista, String nombre) throws Exception {
		Field campo = SimpleView.class.getDeclaredField(nombre);
		campo.setAccessible(true);
		return campo.get(vista);
	}

	@SuppressWarnings("unchecked")
	private static List<Micro> micros(SimpleView vista) throws Exception {
		return (List<Micro>) campo(vista, "micros");
	}

	/**
	 * Returns null when no bus in the view has that plate.
	 */
	private static Micro bus(VistaPorParadero actividad, String patente) throws Exception {
		for (Micro micro : micros(vista(actividad))) {
			if (micro.patente.equals(patente)) {
				return micro;
			}
		}
		return null;
	}

	/**
	 * A tap on the top line of the bus's label, placed as SimpleView draws it before any scroll;
	 * the labels of the buses after it start lower.
	 */
	private void tocar(SimpleView vista, Micro micro) throws Exception {
		// For example, with a 320 px wide view and a label of 100, bloque is about 11.64 and
		// bloques is 2, so x is about 313.4 and y is about 23.3 plus the font height plus 3.
		float bloque = vista.getWidth() / 27.5f;
		float bloques = micro.getEtiqueta() / 50f;
		float x = (28.5f - bloques) * bloque + 5, y = bloques * bloque + (Float) campo(vista, "fontHeight") + 3;
		long t = tiempo += 1000;
		vista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up follows the down by 10 ms at the same point, so the view sees a short tap with no
		// movement.
		vista.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Opens the info of a bus with two taps on its label. */
	private InfoDialog abrirInfo(VistaPorParadero actividad, String patente) throws Exception {
		tocar(vista(actividad), bus(actividad, patente));
		tocar(vista(actividad), bus(actividad, patente));
		// The dialog is added by tag asynchronously, so the test waits for the fragment before
		// casting it.
		esperar(() -> actividad.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		return (InfoDialog) actividad.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	@Test
	public void laPantallaMuestraLosBusesQueVienenAlParadero() throws Exception {
		VistaPorParadero actividad = abrir();

		assertEquals("Parada 3 / Plaza Vespucio", actividad.getTitle().toString());
		List<String> buses = new ArrayList<>();
		// B12 (brand 5, type 2) and 210 (brand 1, type 0): the two nearest of each direction that
		// comes to PA103.
		for (Micro micro : micros(vista(actividad))) {
			buses.add(micro.recorrido + " " + micro.patente + " " + micro.distancia + " " + micro.tiempo + " " + micro.marca + micro.modelo);
		}
		// Sorting makes the comparison independent of the order in which the view keeps its buses.
		Collections.sort(buses);
		assertEquals("[210 210I-02 1733 5 min. 10, 210 210I-03 466 2 min. 10, B12 B12I-01 1870 5 min. 52, B12 B12I-02 766 2 min. 52]",
				buses.toString());
		// The view is drawn into a 320x400 bitmap with no assertion; the drawing code only has to
		// run without throwing.
		vista(actividad).draw(new Canvas(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void elTipoDeBusElegidoSeInformaYQueda() throws Exception {
		VistaPorParadero actividad = abrir();
		InfoDialog info = abrirInfo(actividad, "B12I-02");

		assertEquals("PA103 << 2 min.", ((ListView) info.getView().findViewById(R.id.listaTiempos)).getAdapter().getItem(0));
		RadioGroup tipos = (RadioGroup) info.getView().findViewById(R.id.radioTipo);
		// The radio preselected is the bus's current type: B12I-02 has model 2 and tipo3 is
		// checked, while tipo1 later gives model 0.
		assertEquals(R.id.tipo3, tipos.getCheckedRadioButtonId());
		tipos.check(R.id.tipo1);
		info.getView().findViewById(R.id.btnInfo).performClick();
		esperar(() -> "Información de bus actualizada".equals(ShadowToast.getTextOfLatestToast()));

		// A second abrir loads the stop again, and the bus comes back with model 0, the type just
		// reported.
		assertEquals(0, bus(abrir(), "B12I-02").modelo);
	}

	@Test
	public void sinTipoMismoTipoYRechazo() throws Exception {
		VistaPorParadero actividad = abrir();
		InfoDialog info = abrirInfo(actividad, "B12I-02");
		RadioGroup tipos = (RadioGroup) info.getView().findViewById(R.id.radioTipo);

		tipos.clearCheck();
		info.getView().findViewById(R.id.btnInfo).performClick();
		// With nothing checked, the dialog rejects the press with a toast before sending anything.
		assertEquals("Seleccione un tipo de Bus", ShadowToast.getTextOfLatestToast());

		// The type that the bus already has is not reported.
		ShadowToast.reset();
		tipos.check(R.id.tipo3);
		info.getView().findViewById(R.id.btnInfo).performClick();
		esperar(() -> true);
		// The toasts were reset just before, so null means the unchanged type produced no message
		// at all.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(info.isRemoving() || !info.isAdded());

		// A report signed with another key is refused.
		radar().setKeyCode("otra-clave");
		// The previous dialog has been dismissed, so the info is opened again before reporting
		// with the new key.
		info = abrirInfo(actividad, "B12I-02");
		((RadioGroup) info.getView().findViewById(R.id.radioTipo)).check(R.id.tipo2);
		info.getView().findViewById(R.id.btnInfo).performClick();
		esperar(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("No se pudo actulizar la información del bus", ShadowToast.getTextOfLatestToast());
	}
}
