package cl.valmeno.transantiago.radar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import servidor.ServidorRadar;

/**
 * Test helpers: the replacement servers of stubs/, pointed at by the app's settings, and a wait
 * for the app's tasks, whose background work runs on real threads.
 */
public class Pruebas {

	public static ServidorRadar iniciarServidor() throws Exception {
		ServidorRadar servidor = new ServidorRadar();
		String url = "http://127.0.0.1:" + servidor.iniciar(0) + "/";
		System.setProperty("radar.simtUrl", url + "web/buscarAction.do");
		System.setProperty("radar.demeUrl", url + "transantiago/");
		return servidor;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void esperar(BooleanSupplier condicion) throws InterruptedException {
		long fin = System.nanoTime() + 10_000_000_000L;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condicion.getAsBoolean()) {
			assertTrue("timed out", System.nanoTime() < fin);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
