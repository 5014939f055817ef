/*
 * Scrapes the lines of an HTML page held in PageData into route, bus and stop lists using plain
 * substring search. Each public method reads from the current cursor to the end of the data, so a
 * second call on the same PageData needs rewind first. The bus readers work in two stages. A
 * marker line starts a bus block, and then a helper reads ahead for labelled fields. checkKey
 * takes each field from the text between its label and the next tag.
 */
package cl.valmeno.transantiago.radar.procesadores;

import cl.valmeno.transantiago.radar.dto.DireccionRecorrido;
import cl.valmeno.transantiago.radar.dto.Micro;
import cl.valmeno.transantiago.radar.dto.Paradero;
import cl.valmeno.transantiago.radar.dto.Recorrido;
import cl.valmeno.transantiago.radar.net.PageData;

import java.util.ArrayList;
import java.util.List;

public class ProcesadorDatos {


    /**
     * Each line is tested on its own, and lines without a route definition are dropped.
     */
    public static List<Recorrido> getRecorridos(PageData data) {
        List<Recorrido> recorridos = new ArrayList<Recorrido>();

        String t = data.read();
        while (t != null) {


            Recorrido r = checkRecorrido(t);
            if (r != null) {
                recorridos.add(r);
            }

            t = data.read();
        }

        return recorridos;
    }



    /**
     * Expects a line like arrSentido["R1"] followed by four quoted strings: the names of direction
     * 0 and direction 1, then their codes. Returns null when the marker is missing, starts the
     * line, or has no closing quote and bracket after it.
     */
    private static Recorrido checkRecorrido(String line) {
        int iCod = line.indexOf("arrSentido[");
        if (iCod > 0) {
            int fCod = line.indexOf("\"]", iCod);
            if (fCod > iCod) {

                // Adding 12 skips the 11 characters of arrSentido[ and the opening quote, so
                // arrSentido["R1"] gives codigo R1.
                String codigo = line.substring(iCod + 12, fCod);

                DireccionRecorrido[] direcciones = new DireccionRecorrido[]{new DireccionRecorrido(), new DireccionRecorrido()};

                // Starting at fCod + 2 skips the closing quote and bracket. Each pair of indexOf
                // calls then moves to the next quoted string, so all four strings must be on this
                // line.
                int ini = line.indexOf("\"", fCod+2);
                int fin = line.indexOf("\"", ini+1);
                direcciones[0].setNombre(line.substring(ini+1, fin));
                ini = line.indexOf("\"", fin+1);
                fin = line.indexOf("\"", ini+1);
                direcciones[1].setNombre(line.substring(ini+1, fin));

                ini = line.indexOf("\"", fin+1);
                fin = line.indexOf("\"", ini+1);
                direcciones[0].setCodigo(line.substring(ini+1, fin));
                ini = line.indexOf("\"", fin+1);
                fin = line.indexOf("\"", ini+1);
                direcciones[1].setCodigo(line.substring(ini+1, fin));

                Recorrido recorrido = new Recorrido();

                recorrido.setCodigo( codigo);
                recorrido.setDireccionesRecorrido(direcciones);

                return recorrido;
            }
        }

        return null;
    }




    /**
     * Each marker line hands control to getMicroRecorrido, which moves the shared cursor past the
     * bus fields. The loop then continues after them, and blocks lacking a field add nothing.
     */
    public static List<Micro> getMicrosDeRecorridoParadero(PageData data) {

        List<Micro> micros = new ArrayList<Micro>();

        String t = data.read();
        while (t != null) {

            if (esMicro(t)) {

                Micro micro = getMicroRecorrido(data);
                if (micro != null) {
                    micros.add(micro);
                }

            }
            t = data.read();
        }

        return micros;
    }

    /**
     * Same scan as above, but each block also yields the service code, which is stored in
     * recorrido.
     */
    public static List<Micro> getMicrosDeParadero(PageData data) {

        List<Micro> micros = new ArrayList<Micro>();

        String t = data.read();
        while (t != null) {

            if (esMicro(t)) {

                Micro micro = getMicroParadero(data);
                if (micro != null) {
                    micros.add(micro);
                }

            }
            t = data.read();
        }

        return micros;
    }

    private static boolean esMicro(String t) {
        return t.indexOf("siguiente_respuesta") >= 0 || t.indexOf("proximo_respuesta") >= 0 || t.indexOf("proximo_solo_paradero") >= 0;
    }

    private static boolean esProximaMicro(String t) {
        return t.indexOf("proximo_solo_paradero") >= 0;
    }

    /**
     * Reads ahead until patente, tiempo and distancia are all found or data runs out. Returns null
     * if any of them is missing. The line after the last field is left for the caller.
     */
    private static Micro getMicroRecorrido(PageData data) {
        String patente = null;
        String tiempo = null;
        String distancia = null;

        String t = data.read();
        // The search does not stop at the next marker line, so a block missing a field takes that
        // field from later lines.
        while (t != null && (patente == null || tiempo == null || distancia == null)) {
            // One line can supply several fields, so every field still missing is tested against
            // it.
            if (patente == null) {
                patente = checkPatenteRecorrido(t);
            }
            if (tiempo == null) {
                tiempo = checkTiempoRecorrido(t);
            }
            if (distancia == null) {
                distancia = checkDistanciaRecorrido(t);
            }

            if (patente == null || tiempo == null || distancia == null) {
                t = data.read();
            }
        }

        Micro micro;

        if (patente != null && tiempo != null && distancia != null) {
            micro = new Micro();
            micro.patente = patente;
            micro.tiempo = tiempo;
            // A distance like "350 mts." becomes 350. Text that is not a number after the suffix
            // is removed throws NumberFormatException out of the public method.
            micro.distancia = Integer.parseInt(distancia.replace(" mts.", "").trim());

        } else {
            micro = null;
        }

        return micro;
    }

    private static String checkPatenteRecorrido(String line) {
        String key = "proximo_bus_respuesta";
        return checkKey(line, key);
    }

    private static String checkTiempoRecorrido(String line) {
        String key = "proximo_tiempo_respuesta";
        return checkKey(line, key);
    }

    private static String checkDistanciaRecorrido(String line) {
        String key = "proximo_distancia_respuesta";
        return checkKey(line, key);
    }

    /**
     * Returns the text between the label and the next '<', trimmed, after skipping the two
     * characters right after the label. For <td id="proximo_bus_respuesta">AB12</td> the skipped
     * characters are the quote and '>', giving AB12. A label at index 0 counts as absent.
     */
    private static String checkKey(String line, String key) {
        String s;
        int pos = line.indexOf(key);
        if(pos > 0) {
            int pos2 = line.indexOf("<", pos);
            s = line.substring(pos+2+key.length(), pos2).trim();
        } else {
            s = null;
        }

        return s;
    }


    /**
     * Same look-ahead as getMicroRecorrido with a fourth field, the service. The line after the
     * last field found is left for the caller, and a missing field gives null.
     */
    private static Micro getMicroParadero(PageData data) {
        String servicio = null;
        String patente = null;
        String tiempo = null;
        String distancia = null;

        String t = data.read();
        while (t != null && (servicio == null || patente == null || tiempo == null || distancia == null)) {
            if (servicio == null) {
                servicio = checkServicioParadero(t);
            }
            if (patente == null) {
                patente = checkPatenteParadero(t);
            }
            if (tiempo == null) {
                tiempo = checkTiempoParadero(t);
            }
            if (distancia == null) {
                distancia = checkDistanciaParadero(t);
            }

            if (servicio == null || patente == null || tiempo == null || distancia == null) {
                t = data.read();
            }
        }

        Micro micro;

        if (servicio != null && patente != null && tiempo != null && distancia != null) {
            micro = new Micro();
            micro.recorrido = servicio;
            micro.patente = patente;
            micro.tiempo = tiempo;
            micro.distancia = Integer.parseInt(distancia.replace(" mts.", "").trim());

        } else {
            micro = null;
        }

        return micro;
    }

    private static String checkServicioParadero(String line) {
        String key = "servicio_respuesta_solo_paradero";
        return checkKey(line, key);
    }

    private static String checkPatenteParadero(String line) {
        String key = "bus_respuesta_solo_paradero";
        return checkKey(line, key);
    }

    private static String checkTiempoParadero(String line) {
        String key = "tiempo_respuesta_solo_paradero";
        return checkKey(line, key);
    }

    private static String checkDistanciaParadero(String line) {
        String key = "distancia_respuesta_solo_paradero";
        return checkKey(line, key);
    }

    /**
     * Ignores everything up to the stop select line; after it, each line with an option tag
     * becomes a Paradero. The select line itself is not searched for options, and no closing tag
     * ends the scan.
     */
    public static List<Paradero> getParaderos(PageData data) {
        List<Paradero> paraderos = new ArrayList<Paradero>();
        boolean okParaderos = false;
        String t = data.read();
        while (t != null) {

            if (!okParaderos) {
                okParaderos = checkInicioParaderos(t);
            } else {

                Paradero r = checkParadero(t);
                if (r != null) {
                    paraderos.add(r);
                }

            }

            t = data.read();
        }

        return paraderos;
    }

    private static boolean checkInicioParaderos(String line) {
        return line.indexOf("<select name=\"paradero\"") >= 0;
    }

    /**
     * Reads lines like <option value="P1">Main St</option>. Adding 15 skips the 15 characters of
     * <option value=", giving code P1 and name Main St. The closing </option> must be on the same
     * line.
     */
    private static Paradero checkParadero(String line) {
        int iCod = line.indexOf("<option value=\"");
        if (iCod > 0) {
            int fCod = line.indexOf("\">", iCod);
            if (fCod > iCod) {
                String codigo = line.substring(iCod + 15, fCod);
                int fNom = line.indexOf("</option>", fCod);
                String nombre = line.substring(fCod + 2, fNom);

                Paradero paradero = new Paradero();
                paradero.setCodigo( codigo);
                paradero.setNombre( nombre);

                return paradero;
            }
        }

        return null;
    }

}
