/*
 * Refreshes bus positions along the route currently loaded in the application's shared
 * AnalizadorRecorrido. A caller first picks one init overload to bind either a RecorridoView or a
 * SimpleView, then executes the task. onPreExecute shows the status label and a progress bar reset
 * to 0. The background step reads the update preferences, runs the analyzer update, tags each bus
 * with brand and model, hands stops and buses to the bound view and stores every stop through
 * ParaderosManager. onPostExecute hides the indicators and either redraws or shows an error toast.
 */
package cl.valmeno.transantiago.radar.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cl.valmeno.radar.SimpleView;
import cl.valmeno.transantiago.radar.AnalizadorRecorrido;
import cl.valmeno.transantiago.radar.Radar;
import cl.valmeno.transantiago.radar.dto.Micro;
import cl.valmeno.transantiago.radar.dto.Paradero;
import cl.valmeno.transantiago.radar.manager.ParaderosManager;
import cl.valmeno.transantiago.radar.utils.CategorizadorMicros;
import cl.valmeno.transantiago.radar.views.RecorridoView;

import java.util.List;
import java.util.Map;

public class ActualizarMicros extends AsyncTask<Void, Integer, Boolean>{

    /**
     * Outcome of the analyzer update: set true in onPreExecute, overwritten in doInBackground, and
     * read by onPostExecute in place of its Boolean argument.
     */
    boolean estado;
    /**
     * When true, a successful refresh also marks the bound view as initialized, which is how the
     * first load of a screen is flagged.
     */
    boolean inicial;
    Radar radarApp;
    ProgressBar barraActualizar;
    TextView labelStatus;
    RecorridoView vistaParaderos;
    SimpleView vistaRecorrido;

    /**
     * Each overload sets only its own view field; later steps test vistaParaderos for null, so the
     * RecorridoView is used whenever it has been set.
     */
    public void init(Radar radarApp, ProgressBar barraActualizar, TextView labelStatus, RecorridoView vistaParaderos, boolean inicial){
        this.radarApp = radarApp;
        this.barraActualizar = barraActualizar;
        this.labelStatus = labelStatus;
        this.vistaParaderos = vistaParaderos;
        this.inicial=inicial;
    }

    public void init(Radar radarApp, ProgressBar barraActualizar, TextView labelStatus, SimpleView vistaParaderos, boolean inicial){
        this.radarApp = radarApp;
        this.barraActualizar = barraActualizar;
        this.labelStatus = labelStatus;
        this.vistaRecorrido = vistaParaderos;
        this.inicial=inicial;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        labelStatus.setText("Actualizando Buses");
        labelStatus.setVisibility(View.VISIBLE);

        barraActualizar.setIndeterminate(false);
        barraActualizar.setProgress(0);
        // The bar is handed to the analyzer's update in doInBackground, so it starts here from 0
        // in determinate mode.
        barraActualizar.setVisibility(View.VISIBLE);
        estado=true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Code 1 is published right after the analyzer update returns, whether it succeeded or
        // not.
        if (values[0]==1) {
            labelStatus.setText("Actualización terminada");
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        AnalizadorRecorrido analizadorRecorrido = radarApp.getAnalizadorRecorrido();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(radarApp);
        // A short update also takes a count of extra stops from a string preference defaulting to
        // "1"; Integer.parseInt throws NumberFormatException on a non-numeric stored value.
        boolean corta = prefs.getBoolean("prefActualizaCorto", false);
        int extra = Integer.parseInt(prefs.getString("prefActualizaParaderos", "1"));

        if (corta) {
            analizadorRecorrido.setActualizacionCorta(true);
            analizadorRecorrido.setParaderosExtra(extra);
        } else {
            analizadorRecorrido.setActualizacionCorta(false);
        }
        estado = analizadorRecorrido.update(barraActualizar);
        publishProgress(1);
        if (estado) {
            List<Paradero> paraderos = analizadorRecorrido.getParaderos();
            List<Micro> micros = analizadorRecorrido.getMicros();
            // Models are looked up on the server for the whole list in one call, keyed by
            // m.patente, and used by clasificarMicros below.
            Map<String, Integer> modelos = radarApp.getInternetRequestsManager().buscarModelosMicros(micros, radarApp.getKeyCode());
            clasificarMicros(micros, modelos);

            if (vistaParaderos != null) {
                vistaParaderos.setParaderos(paraderos);
                vistaParaderos.setMicros(micros);
            } else {
                vistaRecorrido.setParaderos(paraderos);
                vistaRecorrido.setMicros(micros);
            }
            analizadorRecorrido.getCodRecorrido();
            String codDireccion = analizadorRecorrido.getCodDireccion();
            // Each loaded stop is written back through ParaderosManager under the current
            // direction code, one call per stop.
            ParaderosManager paraderosManager = radarApp.getParaderosManager();
            for (Paradero paradero : paraderos) {
                paraderosManager.actualizarParadero(codDireccion, paradero);
            }
            return true;
        }

        return false;
    }

    /**
     * For every bus the brand always comes from its route; the model comes from the server map
     * when the bus's patente is a key there, else from the route, e.g. a bus absent from modelos
     * gets CategorizadorMicros.getModelo(recorrido).
     */
    private void clasificarMicros(List<Micro> micros, Map<String, Integer> modelos) {
        for (Micro m:micros){
            m.marca = CategorizadorMicros.getMarca(m.recorrido);
            Integer modelo = modelos.get(m.patente);
            if (modelo!=null)
                m.modelo= modelo;
            else
                m.modelo = CategorizadorMicros.getModelo(m.recorrido);
        }
    }

    @Override
    protected void onCancelled(Boolean aBoolean) {

    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        labelStatus.setVisibility(View.INVISIBLE);
        barraActualizar.setVisibility(View.INVISIBLE);

        // After a normal run estado and aBoolean carry the same outcome, since doInBackground
        // returns true only when estado is true.
        if (estado) {
            if (vistaParaderos!=null) {
                // The RecorridoView gets a layout pass, the SimpleView only a redraw; either is
                // marked initialized only when the task was started with inicial true.
                vistaParaderos.requestLayout();
                if (inicial)
                    vistaParaderos.setInicializada(true);
            } else {
                vistaRecorrido.invalidate();
                if (inicial)
                    vistaRecorrido.setInicializada(true);
            }
        } else {
            Toast.makeText(radarApp.getApplicationContext(),"No se puede obtener ubicación de buses desde servicio SIMT (http://m.ibus.cl), ", Toast.LENGTH_LONG).show();
        }
    }
}
