/*
 * Fetches the buses approaching one stop, identified by codParadero, off the UI thread. Each
 * constructor binds either a ParaderoView or a SimpleView. The background step stamps every bus
 * with the stop code and one DistanciaMicro holding its reported time. It then asks the server for
 * models by plate, assigns brand and model and hands the list to the bound view. onPostExecute
 * hides the indeterminate progress indicators, then redraws the view or shows an error toast.
 */
package cl.valmeno.transantiago.radar.tasks;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cl.valmeno.radar.SimpleView;
import cl.valmeno.transantiago.radar.Radar;
import cl.valmeno.transantiago.radar.dto.DistanciaMicro;
import cl.valmeno.transantiago.radar.dto.Micro;
import cl.valmeno.transantiago.radar.manager.InternetRequestsManager;
import cl.valmeno.transantiago.radar.utils.CategorizadorMicros;
import cl.valmeno.transantiago.radar.views.ParaderoView;

import java.util.List;
import java.util.Map;

public class BuscarMicros extends AsyncTask<Void, Void, Boolean> {
    Radar radarApp;
    ProgressBar barraActualizar;
    TextView labelStatus;
    ParaderoView vistaParadero;
    SimpleView vistaSimple;
    String codParadero;
    boolean inicial;

    public BuscarMicros(Radar radar, ProgressBar barraActualizar, TextView labelStatus, ParaderoView vistaParadero, String codParadero, boolean inicial) {
        this.radarApp = radar;
        this.barraActualizar = barraActualizar;
        this.labelStatus = labelStatus;
        this.vistaParadero = vistaParadero;
        this.codParadero = codParadero;
        this.inicial=inicial;
    }

    public BuscarMicros(Radar radar, ProgressBar barraActualizar, TextView labelStatus, SimpleView vistaParadero, String codParadero, boolean inicial) {
        this.radarApp = radar;
        this.barraActualizar = barraActualizar;
        this.labelStatus = labelStatus;
        this.vistaSimple = vistaParadero;
        this.codParadero = codParadero;
        this.inicial=inicial;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        labelStatus.setText("Actualizando");
        labelStatus.setVisibility(View.VISIBLE);

        barraActualizar.setIndeterminate(true);
        barraActualizar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        InternetRequestsManager internetRequestsManager = radarApp.getInternetRequestsManager();
        List<Micro> micros = internetRequestsManager.obtenerMicros(codParadero);
        // A null list means the request failed and the task returns false; an empty list still
        // counts as success and leaves the view with no buses.
        if (micros!=null) {
            for (Micro m : micros) {
                m.paradero = codParadero;
                // Each bus gets one distance record for this stop, carrying the time the server
                // reported for it, appended through m.add.
                DistanciaMicro d = new DistanciaMicro();
                d.setCodParadero(codParadero);
                d.setTiempo(m.tiempo);
                m.add(d);
            }

            Map<String, Integer> modelos = internetRequestsManager.buscarModelosMicros(micros, radarApp.getKeyCode());
            clasificarMicros(micros, modelos);

            // Whichever constructor ran leaves the other view field null, so this null test
            // selects the bound view.
            if (vistaParadero!=null)
                vistaParadero.setMicros(micros);
            else {
                vistaSimple.setMicros(micros);
            }
            return true;
        }
        return false;
    }

    /**
     * Same rule as in ActualizarMicros: the brand always comes from the route, and the model comes
     * from the plate-keyed server map when present, else from the route.
     */
    private void clasificarMicros(List<Micro> micros, Map<String, Integer> modelos) {
        for (Micro m: micros){
            m.marca = CategorizadorMicros.getMarca(m.recorrido);
            Integer modelo = modelos.get(m.patente);
            if (modelo!=null)
                m.modelo= modelo;
            else
                m.modelo = CategorizadorMicros.getModelo(m.recorrido);
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        labelStatus.setVisibility(View.INVISIBLE);
        barraActualizar.setVisibility(View.INVISIBLE);

        if (aBoolean) {
            // The ParaderoView gets a layout pass and the SimpleView only a redraw; inicial marks
            // the view initialized on the first load only.
            if (vistaParadero!=null) {
                vistaParadero.requestLayout();
                if (inicial)
                    vistaParadero.setInicializada(true);
            } else {
                vistaSimple.invalidate();
                if (inicial)
                    vistaSimple.setInicializada(true);
            }
        } else {
            // The failure toast takes its context from whichever view is bound, so it needs the
            // same null test as above.
            if (vistaParadero!=null) {
                Toast.makeText(vistaParadero.getContext(), "No se puede obtener ubicación de buses desde servicio SIMT (http://m.ibus.cl), ", Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(vistaSimple.getContext(), "No se puede obtener ubicación de buses desde servicio SIMT (http://m.ibus.cl), ", Toast.LENGTH_LONG).show();
        }
    }
}
