/*
 * Builds or rebuilds the local route database from bundled asset files. It reloads when the store
 * is empty or the activity's internal version is below TEXT_FILE_VERSION. The background step then
 * reads routes, stops, stop-per-route links and distances through AssetFileRequestManager,
 * generates the database, migrates kept distances and applies the asset list of invalid ones.
 * Along the way it publishes progress codes that onProgressUpdate turns into status texts and
 * activity screens. onPostExecute fills the prefix and route adapters from the store, hides the
 * loading indicators, stores TEXT_FILE_VERSION as the activity's version and shows the info
 * screen.
 */
package cl.valmeno.transantiago.radar.tasks;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import cl.valmeno.transantiago.radar.MenuPrincipal;
import cl.valmeno.transantiago.radar.PrefixAdapter;
import cl.valmeno.transantiago.radar.Radar;
import cl.valmeno.transantiago.radar.dto.Paradero;
import cl.valmeno.transantiago.radar.dto.ParaderoXRecorridoDDTO;
import cl.valmeno.transantiago.radar.dto.ParaderoXRecorridoXDistanciaDDTO;
import cl.valmeno.transantiago.radar.dto.Recorrido;
import cl.valmeno.transantiago.radar.manager.AssetFileRequestManager;
import cl.valmeno.transantiago.radar.manager.ParaderosManager;
import cl.valmeno.transantiago.radar.manager.RecorridosManager;

import java.util.List;

public class CargaInicialFromText extends AsyncTask<Void, Integer, Boolean> {

    /**
     * Version of the bundled asset files: a stored internal version below it forces a reload, e.g.
     * a stored 5 takes the reload branch while 6 skips it, and onPostExecute records this value
     * once loading ends.
     */
    private static final int TEXT_FILE_VERSION=6;
    Radar radarApp;
    ArrayAdapter<Recorrido> recorridosAdapter;
    PrefixAdapter prefixAdapter;
    ProgressBar imagenCargando;
    TextView textoCargando;
    MenuPrincipal actividad;

    public CargaInicialFromText(Radar radar, PrefixAdapter prefixAdapter, ArrayAdapter<Recorrido> recorridosAdapter, ProgressBar imagenCargando, TextView textoCargando, MenuPrincipal actividad) {
        radarApp=radar;
        this.recorridosAdapter=recorridosAdapter;
        this.prefixAdapter=prefixAdapter;
        this.imagenCargando=imagenCargando;
        this.textoCargando=textoCargando;
        this.actividad=actividad;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        imagenCargando.setVisibility(View.VISIBLE);
        imagenCargando.setIndeterminate(true);
        textoCargando.setText("Cargando recorridos");
        textoCargando.setVisibility(View.VISIBLE);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        RecorridosManager recorridosManager =radarApp.getRecorridosManager();
        List<Recorrido> recorridos = recorridosManager.obtenerRecorridos(null);

        // The two loading branches differ only in their first progress code, 1 for a first load
        // and 2 for a reload, which decides whether the activity shows its initial or its update
        // screen.
        if (recorridos.isEmpty()) {
            // Progress codes: 1 means first load, 2 means reload of newer files, 3 means the
            // database is being written, 4 means the distances are being processed.
            publishProgress(1);
            AssetFileRequestManager requestManager = radarApp.getAssetFileRequestManager();
            recorridos = requestManager.obtieneRecorridos();
            List<Paradero> paraderos = requestManager.obtieneParaderos();

            List<ParaderoXRecorridoDDTO> paraderosXRecorrido = requestManager.obtieneParaderosXRecorrido();
            List<ParaderoXRecorridoXDistanciaDDTO> distancias = requestManager.obtieneDistancias();
            publishProgress(3);
            guardarRecorridos(recorridos, paraderos, paraderosXRecorrido, distancias);
        }
        // la base se genero con archivos de una version anterior: se vuelve a cargar
        else if (actividad.getVersionInterna()<TEXT_FILE_VERSION) {
            publishProgress(2);
            AssetFileRequestManager requestManager = radarApp.getAssetFileRequestManager();
            recorridos = requestManager.obtieneRecorridos();
            List<Paradero> paraderos = requestManager.obtieneParaderos();

            List<ParaderoXRecorridoDDTO> paraderosXRecorrido = requestManager.obtieneParaderosXRecorrido();
            List<ParaderoXRecorridoXDistanciaDDTO> distancias = requestManager.obtieneDistancias();
            publishProgress(3);
            guardarRecorridos(recorridos, paraderos, paraderosXRecorrido, distancias);
        }
        // Always true, so onPostExecute refreshes the adapters and records the version even when
        // neither branch ran.
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Each code selects one status text; codes 1 and 2 also switch the activity screen, while
        // 3 and 4 only change the text.
        if (values[0]==1) {
            textoCargando.setText("Obteniendo informacion");
            actividad.mostrarInit();
        }
        if (values[0]==2) {
            textoCargando.setText("Actualizando informacion");
            actividad.mostrarInitUpdate();
        }
        if (values[0]==3) {
            textoCargando.setText("Generando base de datos");
        }
        if (values[0]==4) {
            textoCargando.setText("Procesando distancias");
        }
    }

    private void guardarRecorridos(List<Recorrido> recorridos, List<Paradero> paraderos, List<ParaderoXRecorridoDDTO> paraderosXRecorrido, List<ParaderoXRecorridoXDistanciaDDTO> distancias) {
        RecorridosManager recorridosManager = radarApp.getRecorridosManager();
        // Invalidation runs after migration, so it applies to the distances that migration brought
        // back.
        recorridosManager.generarBaseRecorridos(recorridos,paraderos,paraderosXRecorrido,distancias);
        // Distances kept from before the upgrade come back unverified, less the invalid ones.
        publishProgress(4);
        migrarDistancias();
        invalidarDistancias(radarApp.getAssetFileRequestManager().obtieneDistanciasInvalidas());
    }

    private void migrarDistancias() {
        ParaderosManager paraderosManager = radarApp.getParaderosManager();
        paraderosManager.migrarDistancias();
    }

    private void invalidarDistancias(List<ParaderoXRecorridoDDTO> distanciasInvalidas) {
        ParaderosManager paraderosManager = radarApp.getParaderosManager();
        paraderosManager.invalidarDistancias(distanciasInvalidas);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean) {
            RecorridosManager recorridosManager = radarApp.getRecorridosManager();
            List<String> prefijos = recorridosManager.obtenerPrefijos();
            for (String prefijo:prefijos){
                prefixAdapter.add(prefijo);
            }
            // Routes are re-read from the store rather than kept from doInBackground, which also
            // covers runs where no loading branch ran.
            List<Recorrido> recorridos = recorridosManager.obtenerRecorridos(null);
            for (Recorrido recorrido:recorridos){
                recorridosAdapter.add(recorrido);
            }
            imagenCargando.setVisibility(View.INVISIBLE);
            textoCargando.setVisibility(View.INVISIBLE);
            // The version is recorded only here, after the background step has finished, so a load
            // cancelled before this point keeps the old version and the next start takes the
            // reload branch again.
            actividad.setVersionInterna(TEXT_FILE_VERSION);
            actividad.mostrarInfo();
        }
    }
}
