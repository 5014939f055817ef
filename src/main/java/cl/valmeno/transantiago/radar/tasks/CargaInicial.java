/*
 * Fills the route selection lists at startup. The background step reads the stored routes and,
 * only when none are stored, downloads them and saves each one through RecorridosManager. On the
 * UI thread it then adds the stored prefixes to the prefix adapter and the routes to the route
 * adapter, and hides the loading indicators.
 */
package cl.valmeno.transantiago.radar.tasks;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import cl.valmeno.transantiago.radar.PrefixAdapter;
import cl.valmeno.transantiago.radar.Radar;
import cl.valmeno.transantiago.radar.dto.DireccionRecorrido;
import cl.valmeno.transantiago.radar.dto.Recorrido;
import cl.valmeno.transantiago.radar.manager.InternetRequestsManager;
import cl.valmeno.transantiago.radar.manager.RecorridosManager;

import java.util.List;

public class CargaInicial extends AsyncTask<Void, Void, Boolean> {

    /**
     * Written in doInBackground and read in onPostExecute; it holds either the stored routes or
     * the freshly downloaded ones.
     */
    List<Recorrido> recorridos;
    Radar radarApp;
    ArrayAdapter<DireccionRecorrido> direccionesAdapter;
    ArrayAdapter<Recorrido> recorridosAdapter;
    PrefixAdapter prefixAdapter;
    ProgressBar imagenCargando;
    TextView textoCargando;

    public CargaInicial(Radar radar, PrefixAdapter prefixAdapter, ArrayAdapter<Recorrido> recorridosAdapter, ArrayAdapter<DireccionRecorrido> direccionesAdapter, ProgressBar imagenCargando, TextView textoCargando) {
        radarApp=radar;
        this.direccionesAdapter = direccionesAdapter;
        this.recorridosAdapter=recorridosAdapter;
        this.prefixAdapter=prefixAdapter;
        this.imagenCargando=imagenCargando;
        this.textoCargando=textoCargando;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        imagenCargando.setVisibility(View.VISIBLE);
        textoCargando.setVisibility(View.VISIBLE);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        RecorridosManager recorridosManager =radarApp.getRecorridosManager();
        recorridos = recorridosManager.obtenerRecorridos(null);
        // Only an empty store triggers the download and save, so once routes are stored later runs
        // read them locally.
        if (recorridos.isEmpty()) {
            InternetRequestsManager internetRequestsManager = radarApp.getInternetRequestsManager();
            recorridos = internetRequestsManager.obtenerRecorridos();
            guardarRecorridos(recorridos,recorridosManager);
        }
        // Always true, so onPostExecute fills the adapters on every run, including a download that
        // returned no routes.
        return true;
    }

    private void guardarRecorridos(List<Recorrido> recorridos, RecorridosManager manager) {
        for (Recorrido recorrido: recorridos){
            manager.crearRecorrido(recorrido);
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean) {
            RecorridosManager recorridosManager = radarApp.getRecorridosManager();
            // Prefixes are read from the store after doInBackground has saved any downloaded
            // routes, so a first run already sees them.
            List<String> prefijos = recorridosManager.obtenerPrefijos();
            for (String prefijo:prefijos){
                prefixAdapter.add(prefijo);
            }
            for (Recorrido recorrido:recorridos){
                recorridosAdapter.add(recorrido);
            }
            imagenCargando.setVisibility(View.INVISIBLE);
            textoCargando.setVisibility(View.INVISIBLE);
        }
    }
}
