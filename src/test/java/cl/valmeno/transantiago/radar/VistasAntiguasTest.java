/*
 * Tests exercise RecorridoView and ParaderoView directly, building them outside their screens. The
 * views are filled through CargaParaderos, BuscarMicros or DataManager's sample data. dibujar lays
 * a view out 320 px wide and draws it; soltar taps it and pellizcar pinches it, and the tests then
 * check positions, dialogs, started activities and zoom. SombraActividad replaces
 * Activity.showDialog for the whole class, so each dialog id keeps one Dialog instance across
 * shows, and a reference kept by a test still points at the dialog shown again later.
 */
package cl.valmeno.transantiago.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cl.valmeno.radar.DataManager;
import cl.valmeno.transantiago.radar.dto.Micro;
import cl.valmeno.transantiago.radar.dto.Paradero;
import cl.valmeno.transantiago.radar.tasks.BuscarMicros;
import cl.valmeno.transantiago.radar.tasks.CargaParaderos;
import cl.valmeno.transantiago.radar.views.ParaderoView;
import cl.valmeno.transantiago.radar.views.RecorridoView;

/**
 * The older views RecorridoView and ParaderoView (J10), fed by their overloads of the tasks.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = VistasAntiguasTest.SombraActividad.class)
public class VistasAntiguasTest extends Pruebas {

	/**
	 * Managed dialogs as Android shows them: made and created once, prepared before every show.
	 * Robolectric's own showDialog prepares a dialog before creating it, when an AlertDialog's
	 * list has no adapter yet.
	 */
	@Implements(Activity.class)
	public static class SombraActividad extends ShadowActivity {
		/**
		 * Robolectric injects the shadowed activity, on which onCreateDialog and onPrepareDialog
		 * are then called by reflection.
		 */
		@RealObject
		private Activity actividad;
		/**
		 * One Dialog per id for the life of this shadow, as created by the activity's
		 * onCreateDialog.
		 */
		private final Map<Integer, Dialog> dialogos = new HashMap<>();

		@Implementation
		@Override
		protected boolean showDialog(int id, Bundle args) {
			if (!dialogos.containsKey(id)) {
				// The first show of an id creates the dialog and calls create(), so an AlertDialog
				// has built its views, including its list adapter, before onPrepareDialog touches
				// them.
				dialogos.put(id, ReflectionHelpers.callInstanceMethod(actividad, "onCreateDialog", ClassParameter.from(int.class, id)));
				dialogos.get(id).create();
			}
			// Preparing happens on every show, so the activity can update a reused dialog's text
			// each time; args is not passed on.
			ReflectionHelpers.callInstanceMethod(actividad, "onPrepareDialog", ClassParameter.from(int.class, id),
					ClassParameter.from(Dialog.class, dialogos.get(id)));
			dialogos.get(id).show();
			return true;
		}
	}

	/** Lays the view out 320 px wide and draws it, as a screen would. */
	private static void dibujar(View vista) {
		// The width is fixed at 320 and the height is left unspecified, so the view reports the
		// height its content needs.
		vista.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		vista.layout(0, 0, 320, vista.getMeasuredHeight());
		vista.draw(new Canvas(Bitmap.createBitmap(320, vista.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static void soltar(View vista, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Only an ACTION_UP is sent with no preceding down; the looper is then idled so any dialog
		// posted by the view is shown before the caller looks.
		vista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Two fingers 300 px apart that spread to 420. */
	private static void pellizcar(View vista) {
		long t = SystemClock.uptimeMillis();
		// The second finger needs its own pointer id 1; the first keeps the default 0.
		MotionEvent.PointerProperties[] dedos = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		dedos[1].id = 1;
		for (int paso = 0; paso <= 4; paso++) {
			MotionEvent.PointerCoords[] puntos = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
			puntos[0].x = puntos[1].x = 100;
			// In steps 0 to 4 the fingers are 300, 360, 420, 480 and 540 px apart: each step moves
			// them 30 px outward each.
			puntos[0].y = 50 - 30 * paso;
			puntos[1].y = 350 + 30 * paso;
			// The steps are: step 0 puts the first finger down, step 1 adds pointer index 1, and
			// the rest are moves; step 0 passes a pointer count of 1, so only the first finger is
			// used.
			int accion = paso == 0 ? MotionEvent.ACTION_DOWN : paso == 1
					? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
			// Each event is 20 ms after the previous one and shares the gesture's down time t.
			vista.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * paso, accion, paso == 0 ? 1 : 2, dedos, puntos, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

	@Test
	public void recorridoViewDibujaElRecorridoYAbreLoTocado() throws Exception {
		iniciarApp();
		Intent intent = new Intent(radar(), VistaPorRecorrido.class).putExtra("RECORRIDO", "B12").putExtra("COD_DIRECCION", "B12I")
				.putExtra("DIRECCION", "MALL PLAZA VESPUCIO").putExtra("COD_PARADERO", "PA103");
		VistaPorRecorrido actividad = Robolectric.buildActivity(VistaPorRecorrido.class, intent).setup().get();
		// The route screen's own update runs first, so the database already holds the distances
		// learned from its buses.
		esperarBuses(actividad);
		RecorridoView vista = new RecorridoView(actividad);
		TextView estado = new TextView(actividad);
		CargaParaderos carga = new CargaParaderos();
		// The task is pointed at the standalone view and a fresh status TextView, whose text and
		// visibility then signal the end of the load.
		carga.init(radar(), "B12", "B12I", "PA103", new ProgressBar(actividad), estado, vista, actividad);
		carga.execute();
		esperar(() -> "Actualización terminada".equals(estado.getText().toString()) && estado.getVisibility() == View.INVISIBLE);
		dibujar(vista);

		// The stops sit one below the other, each its scaled distance from the last; every bus
		// sits above the stop that it comes to.
		List<Paradero> paraderos = vista.getParaderos();
		for (int i = 1; i < paraderos.size(); i++) {
			assertTrue(paraderos.get(i).getPosicion() > paraderos.get(i - 1).getPosicion());
		}
		for (Micro micro : vista.getMicros()) {
			Paradero paradero = new Paradero();
			paradero.setCodigo(micro.paradero);
			// A Paradero holding only the bus's stop code serves as the key for indexOf.
			assertTrue(micro.getPosicion() < paraderos.get(paraderos.indexOf(paradero)).getPosicion());
		}
		// Index 4 is PA105, the last stop of B12I, and the view must be tall enough to contain it.
		assertTrue(vista.getMeasuredHeight() > paraderos.get(4).getPosicion());

		// A tap at the last stop's height asks whether to open that stop.
		soltar(vista, 200, paraderos.get(4).getPosicion());
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Desea ver la información del paradero PA105 - Mall Plaza Vespucio", shadowOf(dialogo).getMessage());
		// Cancelled with back, the question is not answered by a later "Está bien".
		dialogo.cancel();
		// After the cancel, a positive answer to another dialog, the instructions, must not start
		// the stop screen.
		pulsar(dialogo("Instrucciones de uso"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(null, shadowOf(actividad).getNextStartedActivity());
		soltar(vista, 200, paraderos.get(4).getPosicion());
		// Thanks to SombraActividad the second tap shows the same Dialog instance, so the old
		// reference can be pressed.
		pulsar(dialogo, DialogInterface.BUTTON_POSITIVE);
		Intent paradero = shadowOf(actividad).getNextStartedActivity();
		assertEquals(VistaPorParadero.class.getName(), paradero.getComponent().getClassName());
		assertEquals("Mall Plaza Vespucio PA105", paradero.getStringExtra("PARADERO") + " " + paradero.getStringExtra("COD_PARADERO"));

		Micro bus = vista.getMicros().get(0);
		// x = 10 at a bus's label height opens its waiting times rather than a stop.
		soltar(vista, 10, bus.getEtiqueta());
		dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Tiempos de espera", shadowOf(dialogo).getTitle());
		// The list's first row is the bus's first recorded distance.
		assertEquals(bus.getDistancias().get(0), dialogo.getListView().getAdapter().getItem(0));

		pellizcar(vista);
		assertTrue(vista.getScaleFactor() > 1);
	}

	@Test
	public void recorridoViewUbicaLosBusesDeEjemploEnSusParaderos() throws Exception {
		Intent intent = new Intent(radar(), VistaPorRecorrido.class).putExtra("RECORRIDO", "B12").putExtra("COD_DIRECCION", "B12I");
		// The activity is only instantiated, with no lifecycle, to serve as the view's context.
		RecorridoView vista = new RecorridoView(Robolectric.buildActivity(VistaPorRecorrido.class, intent).get());
		List<Paradero> paraderos = DataManager.getParaderos();
		// PG84 at 0 m from PG83 lies on it, and so does its bus.
		paraderos.get(3).getDistancias().get(0).setValor(0);
		vista.setParaderos(paraderos);
		vista.setMicros(DataManager.getMicros(paraderos));
		dibujar(vista);

		// PG81 has no distance and takes the view's default 200 m; PG82, 800 m further, lies twice
		// as far below it, since the scale is a square root.
		assertEquals(paraderos.get(1).getPosicion() - paraderos.get(0).getPosicion(), 2 * paraderos.get(0).getPosicion(), 2);
		for (Micro micro : vista.getMicros()) {
			Paradero paradero = new Paradero();
			paradero.setCodigo(micro.paradero);
			// DataManager's sample buses sit exactly on their stops, so positions are compared for
			// equality.
			assertEquals(paraderos.get(paraderos.indexOf(paradero)).getPosicion(), micro.getPosicion());
		}
		assertEquals(paraderos.get(2).getPosicion(), vista.getPosicionParadero("PG83"));
		// The zero distance set above places PG84 at PG83's height.
		assertEquals(paraderos.get(2).getPosicion(), paraderos.get(3).getPosicion());
	}

	@Test
	public void paraderoViewMuestraLosBusesQueVienen() throws Exception {
		iniciarApp();
		Intent intent = new Intent(radar(), VistaPorParadero.class).putExtra("PARADERO", "Parada 3 / Plaza Vespucio")
				.putExtra("COD_PARADERO", "PA103");
		VistaPorParadero actividad = Robolectric.buildActivity(VistaPorParadero.class, intent).setup().get();
		ParaderoView vista = new ParaderoView(actividad);
		Paradero paradero = new Paradero();
		paradero.setCodigo("PA103");
		paradero.setNombre("Parada 3 / Plaza Vespucio");
		vista.setParadero(paradero);
		new BuscarMicros(radar(), new ProgressBar(actividad), new TextView(actividad), vista, "PA103", true).execute();
		esperar(() -> vista.isInicializada());
		dibujar(vista);

		// The farthest bus (1870 m) sits at the top margin; nearer ones are nearer the stop.
		List<Micro> micros = vista.getMicros();
		// Four buses come to PA103: two of B12 and two of 210.
		assertEquals(4, micros.size());
		// B12I-01, at 1870 m, is the farthest and comes first, at the 50 px top margin.
		assertEquals("B12I-01 50", micros.get(0).patente + " " + micros.get(0).getPosicion());
		// 210I-03, at 466 m, is the nearest and comes last.
		assertEquals("210I-03", micros.get(3).patente);
		// Even the nearest bus stays above the bottom 50 px.
		assertTrue(micros.get(3).getPosicion() < vista.getMeasuredHeight() - 50);
	}
}
