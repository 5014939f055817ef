/*
 * Parses comma-separated text streams into stop, route and stop-per-direction lists, one record
 * per line. Each method wraps the stream in a reader using the platform default charset and reads
 * to the end without closing it, leaving that to the caller. Only getRecorridos tolerates bad
 * lines; in the others a malformed line throws and the whole list is lost.
 */
package cl.valmeno.transantiago.radar.procesadores;

import android.util.Log;

import cl.valmeno.transantiago.radar.dto.DireccionRecorrido;
import cl.valmeno.transantiago.radar.dto.Paradero;
import cl.valmeno.transantiago.radar.dto.ParaderoXRecorridoDDTO;
import cl.valmeno.transantiago.radar.dto.ParaderoXRecorridoXDistanciaDDTO;
import cl.valmeno.transantiago.radar.dto.Recorrido;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ProcesadorTextos {

    /**
     * Splits at the first comma only, so "P1,Av. One, North" gives code P1 and name "Av. One,
     * North". A line without a comma makes substring throw.
     */
    public static List<Paradero> getParaderos(InputStream in) throws IOException {
        List<Paradero> paraderos = new ArrayList<Paradero>();

        Paradero paradero;
        int p;
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line = reader.readLine();
        while (line != null) {
            p = line.indexOf(',');

            paradero = new Paradero();
            paradero.setCodigo( line.substring(0, p));
            paradero.setNombre( line.substring(p+1));

            paraderos.add(paradero);

            line = reader.readLine();
        }

        return paraderos;
    }

    /**
     * Expects five fields: the route code, then the code and name of direction 0, then the code
     * and name of direction 1, as in "R1,R1a,North,R1b,South". Extra fields are ignored.
     */
    public static List<Recorrido> getRecorridos(InputStream in) throws IOException {
        List<Recorrido> recorridos = new ArrayList<Recorrido>();

        Recorrido recorrido;

        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line = reader.readLine();
        while (line != null) {
            try {


                String[] parts = line.split(",");

                recorrido = new Recorrido();
                recorrido.setCodigo(parts[0]);

                DireccionRecorrido[] direcciones = new DireccionRecorrido[2];

                direcciones[0] = new DireccionRecorrido();
                direcciones[0].setCodigo(parts[1]);
                direcciones[0].setNombre(parts[2]);

                direcciones[1] = new DireccionRecorrido();
                direcciones[1].setCodigo(parts[3]);
                direcciones[1].setNombre(parts[4]);

                recorrido.setDireccionesRecorrido(direcciones);

                recorridos.add(recorrido);

            } catch (Exception e) {
                // A line with too few fields throws ArrayIndexOutOfBoundsException and is logged
                // and skipped. String.split drops trailing empty fields, so "R1,R1a,North,R1b,"
                // has only four parts and is skipped too.
                Log.d("Procesador textos", line);
            }

            line = reader.readLine();
        }

        return recorridos;
    }

    /**
     * Each line holds a direction code, a stop code and an integer order, as in "R1a,P1,3". A
     * non-integer order throws NumberFormatException and ends the whole call.
     */
    public static List<ParaderoXRecorridoDDTO> getParaderosXRecorrido(InputStream in) throws IOException {
        List<ParaderoXRecorridoDDTO> paraderosXRecorrido = new ArrayList<ParaderoXRecorridoDDTO>();

        ParaderoXRecorridoDDTO paraderoXRecorrido;

        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line = reader.readLine();
        while (line != null) {
            String[] parts = line.split(",");

            paraderoXRecorrido = new ParaderoXRecorridoDDTO();
            paraderoXRecorrido.setCodDireccion( parts[0]);
            paraderoXRecorrido.setCodParadero( parts[1]);
            paraderoXRecorrido.setOrden(  Integer.parseInt(parts[2]));

            paraderosXRecorrido.add(paraderoXRecorrido);

            line = reader.readLine();
        }

        return paraderosXRecorrido;
    }

    /**
     * Reads only the direction and stop codes of each line; any later fields are ignored and the
     * order is never set here.
     */
    public static List<ParaderoXRecorridoDDTO> getDistanciasInvalidas(InputStream in) throws IOException {
        List<ParaderoXRecorridoDDTO> paraderosXRecorrido = new ArrayList<ParaderoXRecorridoDDTO>();

        ParaderoXRecorridoDDTO paraderoXRecorrido;

        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line = reader.readLine();
        while (line != null) {
            String[] parts = line.split(",");

            paraderoXRecorrido = new ParaderoXRecorridoDDTO();
            paraderoXRecorrido.setCodDireccion( parts[0]);
            paraderoXRecorrido.setCodParadero( parts[1]);

            paraderosXRecorrido.add(paraderoXRecorrido);

            line = reader.readLine();
        }

        return paraderosXRecorrido;
    }

    /**
     * Like getParaderosXRecorrido, but the third field is a distance read as an int, so
     * "R1a,P1,420" gives 420.
     */
    public static List<ParaderoXRecorridoXDistanciaDDTO> getDistancias(InputStream in) throws IOException {
        List<ParaderoXRecorridoXDistanciaDDTO> distancias = new ArrayList<ParaderoXRecorridoXDistanciaDDTO>();

        ParaderoXRecorridoXDistanciaDDTO distancia;

        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line = reader.readLine();
        while (line != null) {
            String[] parts = line.split(",");

            distancia = new ParaderoXRecorridoXDistanciaDDTO();
            distancia.setCodDireccion( parts[0]);
            distancia.setCodParadero( parts[1]);
            distancia.setDistancia( Integer.parseInt(parts[2]));

            distancias.add(distancia);

            line = reader.readLine();
        }

        return distancias;
    }
}
