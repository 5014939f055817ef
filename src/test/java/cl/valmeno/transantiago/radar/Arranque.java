package cl.valmeno.transantiago.radar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

/**
 * The app's start (see the README): the replacement servers of stubs/ in their own process, then
 * the launcher activity under the manifest's application; once the first load has filled the
 * prefix spinner, a screenshot goes to target/radar.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

	@Test
	public void arrancar() throws Exception {
		Process servidor = new ProcessBuilder("java", "-cp", "target/test-classes", "servidor.ServidorRadar", "0").start();
		try {
			String url = new BufferedReader(new InputStreamReader(servidor.getInputStream())).readLine();
			System.setProperty("radar.simtUrl", url + "web/buscarAction.do");
			System.setProperty("radar.demeUrl", url + "transantiago/");

			MenuPrincipal actividad = Robolectric.buildActivity(MenuPrincipal.class).setup().get();
			Spinner prefijos = (Spinner) actividad.findViewById(R.id.comboPrefijo);
			Pruebas.esperar(() -> prefijos.getCount() > 0);

			View pantalla = actividad.getWindow().getDecorView();
			Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
			pantalla.draw(new Canvas(imagen));
			File archivo = new File("target/radar.png").getAbsoluteFile();
			try (FileOutputStream out = new FileOutputStream(archivo)) {
				imagen.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + archivo);
		} finally {
			servidor.destroy();
		}
	}
}
