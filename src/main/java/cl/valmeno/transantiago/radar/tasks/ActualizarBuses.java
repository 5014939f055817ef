/*
 * Reports one bus's information to the server off the UI thread through the application's
 * InternetRequestsManager, passing the app key code. Back on the UI thread, it redraws the given
 * view and shows a short toast saying whether the request returned true.
 */
package cl.valmeno.transantiago.radar.tasks;

import android.os.AsyncTask;
import android.widget.Toast;

import cl.valmeno.radar.SimpleView;
import cl.valmeno.transantiago.radar.Radar;
import cl.valmeno.transantiago.radar.dto.Micro;
import cl.valmeno.transantiago.radar.manager.InternetRequestsManager;

public class ActualizarBuses extends AsyncTask<Void, Void, Boolean> {
    private Radar radarApp;
    private SimpleView vista;
    private Micro micro;

    public ActualizarBuses(Radar radarApp, Micro micro, SimpleView vista) {
        this.radarApp = radarApp;
        this.micro = micro;
        this.vista=vista;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        InternetRequestsManager internetRequestsManager = radarApp.getInternetRequestsManager();
        // The Boolean returned here is what onPostExecute receives; false leads to the failure
        // toast, and the view is not redrawn.
        return internetRequestsManager.informarMicro(micro, radarApp.getKeyCode());
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean){
            vista.invalidate();
            Toast.makeText(radarApp,"Información de bus actualizada",Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(radarApp,"No se pudo actulizar la información del bus",Toast.LENGTH_SHORT).show();
        }
    }
}
