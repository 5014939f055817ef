/*
 * Loads the stops of one route direction into the shared AnalizadorRecorrido and the bound view,
 * then starts the bus refresh. A caller picks one init overload to bind either a RecorridoView or
 * a SimpleView. The background step reads the stops through ParaderosManager and sets route,
 * direction, stops and selected stop on the analyzer before giving the stops to the view.
 * onPostExecute hides the indicators, redraws and shows the activity's info. It then schedules a
 * move to the selected stop and launches the app's shared ActualizarMicros unless that task is
 * running.
 */
package cl.valmeno.transantiago.radar.tasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cl.valmeno.radar.SimpleView;
import cl.valmeno.transantiago.radar.AnalizadorRecorrido;
import cl.valmeno.transantiago.radar.Radar;
import cl.valmeno.transantiago.radar.VistaPorRecorrido;
import cl.valmeno.transantiago.radar.dto.Paradero;
import cl.valmeno.transantiago.radar.manager.ParaderosManager;
import cl.valmeno.transantiago.radar.views.RecorridoView;

import java.util.List;

public class CargaParaderos extends AsyncTask<Void, Void, Boolean> {
    Radar radarApp;
    ProgressBar barraActualizar;
    TextView labelStatus;
    RecorridoView vistaParaderos;
    SimpleView vistaRecorrido;
    String codRecorrido;
    String codDireccion;
    String codParadero;
    VistaPorRecorrido actividad;

    /**
     * Each overload sets only its own view field; later steps test vistaParaderos for null, so the
     * RecorridoView is used whenever it has been set.
     */
    public void init(Radar radarApp, String codRecorrido, String codDireccion, String codParadero, ProgressBar barraActualizar, TextView labelStatus, RecorridoView vistaParaderos, VistaPorRecorrido actividad) {
        this.radarApp = radarApp;
        this.codRecorrido = codRecorrido;
        this.codDireccion = codDireccion;
        this.codParadero=codParadero;
        this.barraActualizar = barraActualizar;
        this.labelStatus = labelStatus;
        this.vistaParaderos = vistaParaderos;
        this.actividad=actividad;
    }

    public void init(Radar radarApp, String codRecorrido, String codDireccion, String codParadero, ProgressBar barraActualizar, TextView labelStatus, SimpleView vistaParaderos, VistaPorRecorrido actividad) {
        this.radarApp = radarApp;
        this.codRecorrido = codRecorrido;
        this.codDireccion = codDireccion;
        this.codParadero=codParadero;
        this.barraActualizar = barraActualizar;
        this.labelStatus = labelStatus;
        this.vistaRecorrido = vistaParaderos;
        this.actividad=actividad;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        labelStatus.setText("Cargando Paraderos");
        labelStatus.setVisibility(View.VISIBLE);

        barraActualizar.setIndeterminate(true);
        barraActualizar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        ParaderosManager paraderosManager = radarApp.getParaderosManager();
        List<Paradero> paraderos = paraderosManager.obtenerParaderos(codDireccion);
        AnalizadorRecorrido analizadorRecorrido = radarApp.getAnalizadorRecorrido();
        // ActualizarMicros, launched in onPostExecute, reads its stops and direction from this
        // same analyzer, so route, direction, stops and selected stop are set here first.
        analizadorRecorrido.setRecorrido(codRecorrido,codDireccion,paraderos);
        analizadorRecorrido.setCodParadero(codParadero);
        if (vistaParaderos!=null) {
            vistaParaderos.setParaderos(paraderos);
            vistaParaderos.setInicializada(true);
        }
        else {
            vistaRecorrido.setParaderos(paraderos);
            vistaRecorrido.setInicializada(true);
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        labelStatus.setVisibility(View.INVISIBLE);
        barraActualizar.setVisibility(View.INVISIBLE);

        // The RecorridoView gets a layout pass and the SimpleView only a redraw, matching how
        // ActualizarMicros treats the same two view types.
        if (vistaParaderos!=null)
            vistaParaderos.requestLayout();
        else
            vistaRecorrido.invalidate();
        actividad.mostrarInfo();
        // The Handler is created in onPostExecute, on the UI thread, so irAParadero runs there 500
        // ms later, after the layout or redraw requested above.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                actividad.irAParadero();
            }
        };
        handler.postDelayed(runnable, 500);
        // The ActualizarMicros instance belongs to the application; it is re-initialized and
        // executed only when its status is not RUNNING, so a refresh already in progress is left
        // alone.
        ActualizarMicros actualizarMicros = radarApp.getActualizarMicros();
        if (actualizarMicros.getStatus()!= Status.RUNNING) {
            // The same view type bound to this task is passed on, with inicial true so the refresh
            // marks the view initialized.
            if (vistaParaderos!=null)
                actualizarMicros.init(radarApp,barraActualizar,labelStatus,vistaParaderos, true);
            else
                actualizarMicros.init(radarApp,barraActualizar,labelStatus,vistaRecorrido, true);
            actualizarMicros.execute();
        }
    }
}
