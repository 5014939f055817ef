/*
 * Fetches version information on a background thread, then on the UI thread copies the processor
 * type and key code into the Radar application and asks the MenuPrincipal activity to show a
 * notice when the installed version name sorts before the fetched id. doInBackground only fills
 * the shared version field, and onPostExecute reads it afterwards. A null fetch leaves the
 * application settings unchanged and shows no notice.
 */
package cl.valmeno.transantiago.radar.tasks;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import cl.valmeno.transantiago.radar.MenuPrincipal;
import cl.valmeno.transantiago.radar.Radar;
import cl.valmeno.transantiago.radar.dto.InfoVersion;
import cl.valmeno.transantiago.radar.manager.InternetRequestsManager;

public class RevisarNuevaVersion extends AsyncTask<Void, Void, Boolean> {

    Radar radarApp;
    InfoVersion version;
    MenuPrincipal actividad;

    public RevisarNuevaVersion(MenuPrincipal activity, Radar radar){
        this.radarApp = radar;
        actividad = activity;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        InternetRequestsManager internetRequestsManager = radarApp.getInternetRequestsManager();
        version = internetRequestsManager.obtenerVersion();
        // The result is always true; onPostExecute decides only by whether version is null.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if(version != null) {
            // Setea el tipo de procesador
            radarApp.setTipoProcesadorMicros(version.getProcesador());
            radarApp.setKeyCode(version.getKeyCode());

            // Revisa si existe nueva versión
            PackageManager manager = radarApp.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(radarApp.getPackageName(), 0);

                String actual = info.versionName;
                // compareTo compares the strings character by character: installed "1.2" against
                // fetched "1.3" gives a negative value and shows the notice. A null versionName
                // skips the check.
                if (actual != null && actual.compareTo(version.getId()) < 0){
                    actividad.avisoNuevaVersion(version);
                }

            } catch (PackageManager.NameNotFoundException e) {
                // A failed lookup only prints the trace; the processor type and key code set above
                // stay applied.
                e.printStackTrace();
            }
        }
    }
}
