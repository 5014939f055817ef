/*
 * Turns JSON text held in PageData into DTOs using org.json. Each method reads from the shared
 * cursor. JSON errors are caught inside each method, so callers get partial or default results for
 * bad input.
 */
package cl.valmeno.transantiago.radar.procesadores;

import android.util.Log;

import cl.valmeno.transantiago.radar.dto.DireccionRecorrido;
import cl.valmeno.transantiago.radar.dto.InfoVersion;
import cl.valmeno.transantiago.radar.dto.Paradero;
import cl.valmeno.transantiago.radar.dto.Recorrido;
import cl.valmeno.transantiago.radar.net.PageData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcesadorJson {

    /**
     * Each line is a separate JSON object for one route. A line that fails to parse or lacks a key
     * is skipped whole, because the route is added only after all its directions and stops are
     * built.
     */
    @Deprecated
    public static List<Recorrido> getRecorridos(PageData data) {
        List<Recorrido> recorridos = new ArrayList<Recorrido>();

        String json = data.read();
        while (json != null) {
            try {
                JSONObject recorridoJson = new JSONObject(json);
                Recorrido recorrido = new Recorrido();
                recorrido.setCodigo( recorridoJson.getString("codigo"));

                Log.d("ProcesadorJson.getRecorridos", "Recorrido: " + recorrido.getCodigo());

                JSONArray direccionesJson = recorridoJson.getJSONArray("direcciones");
                // The array is sized from the JSON, so a route may have any number of directions,
                // unlike the fixed two of the text and HTML parsers.
                DireccionRecorrido[] direcciones = new DireccionRecorrido[direccionesJson.length()];
                for (int j = 0; j < direccionesJson.length(); j++) {
                    JSONObject direccionJson = direccionesJson.getJSONObject(j);
                    direcciones[j] = new DireccionRecorrido();
                    direcciones[j].setCodigo( direccionJson.getString("codigo"));
                    direcciones[j].setNombre( direccionJson.getString("nombre"));

                    JSONArray paraderosJson = direccionJson.getJSONArray("paraderos");
                    List<Paradero> paraderos = new ArrayList<Paradero>();
                    for (int k = 0; k < paraderosJson.length(); k++) {
                        JSONObject paraderoJson = paraderosJson.getJSONObject(k);

                        Paradero paradero = new Paradero();
                        paradero.setCodigo( paraderoJson.getString("codigo"));
                        paradero.setNombre( paraderoJson.getString("nombre"));
                        // The position is the stop's index within its direction, starting at 0, so
                        // the JSON array order defines the stop order.
                        paradero.setPosicion( k);

                        paraderos.add(paradero);
                    }

                    direcciones[j].setParaderos( paraderos);

                }

                recorrido.setDireccionesRecorrido( direcciones);

                recorridos.add(recorrido);


            } catch (JSONException e) {
                //continue
            }


            json = data.read();
        }

        return recorridos;
    }

    /**
     * Only the first line is read, and an empty page gives null. If parsing fails, setters already
     * called keep their values and the remaining fields stay as a new InfoVersion leaves them.
     */
    public static InfoVersion getVersion(PageData data) {
        InfoVersion info = new InfoVersion();
        String json = data.read();
        if (json == null) {
            return null;
        }
        try {
            JSONObject jsonObj = new JSONObject(json);
            info.setId( jsonObj.getString("version"));
            info.setMessage( jsonObj.getString("message"));
            info.setProcesador( jsonObj.getString("procesador"));
            info.setKeyCode( jsonObj.getString("key"));
        } catch (JSONException e) {
            //do nothing
        }

        return info;
    }

    /**
     * Expects one line holding a single object that maps each plate key to an integer. Entries are
     * added as keys are read, so a non-integer value ends the loop and the map keeps the entries
     * already put.
     */
    public static Map<String, Integer> getModelosMicro(PageData data) {
        String json = data.read();

        Map<String, Integer> res = new HashMap<String, Integer>();

        try {
            JSONObject jsonObj = new JSONObject(json);
            Iterator<String> patentes = jsonObj.keys();
            while (patentes.hasNext()) {
                String patente = patentes.next();
                res.put(patente, jsonObj.getInt(patente));
            }
        } catch (JSONException e) {
            //do nothing
        } catch (NullPointerException e) {
            // A NullPointerException is logged with the raw line, and the map returned keeps
            // whatever was put before it.
            Log.d("LEE MODELOS","NPE FOR"+json);
        }

        return res;
    }
}
