/*
 * Tests set the device's network through Robolectric's ConnectivityManager shadow and the
 * connectivity broadcast, then check how Radar, its listeners and the open screens react. Each
 * test calls red in sequence, and each call idles the main looper so the receiver has run before
 * the next assertion. The tests cover three cases: a menu started offline stays empty and disabled
 * until the network comes; screens opened offline load when it returns while destroyed ones start
 * nothing; and listeners hear only real changes.
 */
package cl.valmeno.transantiago.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cl.valmeno.radar.SimpleView;

/**
 * The network state (J9): Radar, its ConnectionChangeReceiver and the screens that listen.
 */
public class RedTest extends Pruebas {

	/** Sets the device's network (null: none) and sends the connectivity broadcast. */
	private static void red(NetworkInfo.State estado) throws InterruptedException {
		ConnectivityManager cm = (ConnectivityManager) radar().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The detailed state is looked up by the same name as the state, which holds for the
		// CONNECTED and CONNECTING used here; null leaves the device with no active network.
		shadowOf(cm).setActiveNetworkInfo(estado == null ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.valueOf(estado.name()), ConnectivityManager.TYPE_WIFI, 0, true, estado));
		radar().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling once lets the receiver handle the broadcast before the caller asserts anything.
		esperar(() -> true);
	}

	@Test
	public void sinRedNoCargaYAlVolverLaRedCargaYHabilitaLosBotones() throws Exception {
		// The network is dropped before the activity is built, so its first load already sees no
		// network.
		red(null);
		MenuPrincipal actividad = Robolectric.buildActivity(MenuPrincipal.class).setup().get();
		Spinner prefijos = (Spinner) actividad.findViewById(R.id.comboPrefijo);
		assertEquals("Red desconectada", ShadowToast.getTextOfLatestToast());
		// Idling first shows the spinner stays empty because nothing was started, not because a
		// load is still pending.
		esperar(() -> true);
		assertEquals(0, prefijos.getCount());
		assertFalse(actividad.findViewById(R.id.botonBuscar).isEnabled());

		red(NetworkInfo.State.CONNECTED);
		// Both conditions are awaited: the prefixes come from the load, and the stop button is
		// enabled only afterwards.
		esperar(() -> prefijos.getCount() > 0 && actividad.findViewById(R.id.botonParadero).isEnabled());
		assertTrue(actividad.findViewById(R.id.botonBuscar).isEnabled());

		red(null);
		// red has already idled, so the buttons must be disabled synchronously by the disconnect
		// notice.
		assertFalse(actividad.findViewById(R.id.botonBuscar).isEnabled());
		assertFalse(actividad.findViewById(R.id.botonParadero).isEnabled());
	}

	@Test
	public void lasPantallasAbiertasSinRedCarganAlVolver() throws Exception {
		iniciarApp();
		red(null);
		Intent paradero = new Intent(radar(), VistaPorParadero.class).putExtra("PARADERO", "Parada 3 / Plaza Vespucio")
				.putExtra("COD_PARADERO", "PA103");
		VistaPorParadero vistaParadero = Robolectric.buildActivity(VistaPorParadero.class, paradero).setup().get();
		Intent recorrido = new Intent(radar(), VistaPorRecorrido.class).putExtra("RECORRIDO", "B12")
				.putExtra("COD_DIRECCION", "B12I").putExtra("DIRECCION", "MALL PLAZA VESPUCIO").putExtra("COD_PARADERO", "PA103");
		VistaPorRecorrido vistaRecorrido = Robolectric.buildActivity(VistaPorRecorrido.class, recorrido).setup().get();
		assertEquals("Red desconectada", ShadowToast.getTextOfLatestToast());
		// The same screens closed meanwhile start nothing when the network returns.
		ActivityController<MenuPrincipal> menu = Robolectric.buildActivity(MenuPrincipal.class).setup();
		ActivityController<VistaPorParadero> paraderoCerrado = Robolectric.buildActivity(VistaPorParadero.class, paradero).setup();
		ActivityController<VistaPorRecorrido> recorridoCerrado = Robolectric.buildActivity(VistaPorRecorrido.class, recorrido).setup();
		// The fragments are taken before destroy, since afterwards their tasks could no longer be
		// reached; "android:switcher:<container>:0" is the tag FragmentPagerAdapter gives the
		// first page.
		MenuPrincipalFragment menuFragmento = (MenuPrincipalFragment) menu.get().getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.container + ":0");
		VistaPorParaderoFragment paraderoFragmento = (VistaPorParaderoFragment) paraderoCerrado.get().getSupportFragmentManager()
				.findFragmentById(R.id.container);
		VistaPorRecorridoFragment recorridoFragmento = (VistaPorRecorridoFragment) recorridoCerrado.get().getSupportFragmentManager()
				.findFragmentById(R.id.container);
		menu.pause().stop().destroy();
		paraderoCerrado.pause().stop().destroy();
		recorridoCerrado.pause().stop().destroy();
		// The route screen has not loaded its stops yet, so back is refused with a toast and the
		// activity stays open.
		vistaRecorrido.onBackPressed();
		assertEquals("Espere la carga de paraderos", ShadowToast.getTextOfLatestToast());
		assertFalse(vistaRecorrido.isFinishing());

		red(NetworkInfo.State.CONNECTED);
		SimpleView simpleParadero = (SimpleView) vistaParadero.findViewById(R.id.vistaSimpleParadero);
		esperarBuses(vistaRecorrido);
		esperar(() -> simpleParadero.isInicializada());
		// B12I carries three buses in the stub data, so this count shows the route screen's load
		// ran after reconnecting.
		assertEquals(3, radar().getAnalizadorRecorrido().getMicros().size());
		// PENDING means execute was never called, so no destroyed screen started its task when the
		// network came back.
		assertEquals(AsyncTask.Status.PENDING, menuFragmento.cargaInicial.getStatus());
		assertEquals(AsyncTask.Status.PENDING, paraderoFragmento.buscarMicros.getStatus());
		assertEquals(AsyncTask.Status.PENDING, recorridoFragmento.cargaParaderos.getStatus());
	}

	@Test
	public void elReceptorAvisaSoloCuandoLaRedCambia() throws Exception {
		List<String> avisos = new ArrayList<>();
		radar().addNetworkStatusListener(new NetworkStatusListener() {
			@Override
			public void onConnected() {
				avisos.add("conectada");
			}

			@Override
			public void onDisconnected() {
				avisos.add("desconectada");
			}
		});

		// The device starts connected, so CONNECTED again gives no notice; CONNECTING counts as
		// disconnected and yields the first notice.
		red(NetworkInfo.State.CONNECTED);
		red(NetworkInfo.State.CONNECTING);
		// Two nulls and a CONNECTING in a row are all one disconnected state and give no further
		// notice.
		red(null);
		red(null);
		red(NetworkInfo.State.CONNECTING);
		assertFalse(radar().isConnected());
		red(NetworkInfo.State.CONNECTED);

		// Exactly one notice per real change, in the order the changes happened.
		assertEquals("[desconectada, conectada]", avisos.toString());
		assertTrue(radar().isConnected());
	}
}
