/*
 * Wraps the app's network calls: form-style queries to the bus-arrival service at simtUrl, parsed
 * by ProcesadorDatos, and endpoints on the app's server at demeUrl, parsed by ProcesadorJson or
 * checked for an OK reply. Every request goes through WebPageReader with the one Cookies instance
 * made in the constructor. When no page comes back, most lookups return null, while obtenerDatos
 * and buscarModelosMicros return empty collections.
 */
package cl.valmeno.transantiago.radar.manager;

import cl.valmeno.transantiago.radar.dto.InfoVersion;
import cl.valmeno.transantiago.radar.dto.Micro;
import cl.valmeno.transantiago.radar.dto.Paradero;
import cl.valmeno.transantiago.radar.dto.Recorrido;
import cl.valmeno.transantiago.radar.net.Cookies;
import cl.valmeno.transantiago.radar.net.PageData;
import cl.valmeno.transantiago.radar.net.WebPageReader;
import cl.valmeno.transantiago.radar.procesadores.ProcesadorDatos;
import cl.valmeno.transantiago.radar.procesadores.ProcesadorJson;
import cl.valmeno.transantiago.radar.utils.CollectionUtils;
import cl.valmeno.transantiago.radar.utils.MD5Encoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InternetRequestsManager {
	
	/**
	 * The app's server and the bus-arrival service; the settings radar.demeUrl and radar.simtUrl
	 * point them elsewhere.
	 */
	private final String demeUrl = System.getProperty("radar.demeUrl", "http://www.transit-radar.example/transantiago/");
	private final String simtUrl = System.getProperty("radar.simtUrl", "http://web.smsbus.cl/web/buscarAction.do");
	/**
	 * Shared by every request from this instance; it is created once in the constructor and never
	 * replaced.
	 */
	Cookies cookies;
	
	public InternetRequestsManager() {
		cookies = new Cookies();
		
		String data = "d=cargarServicios";
		// Issues the service-list query once at construction and discards the response; it goes
		// out with the same cookies that every later call reuses.
		WebPageReader.read(simtUrl, data, cookies);
	}
	
	public List<Recorrido> obtenerRecorridos()
	{
		String data = "d=cargarServicios";
	
		PageData pagedata = WebPageReader.read(simtUrl, data, cookies);
		List<Recorrido> recorridos = null;
		if (pagedata != null) {
			recorridos = ProcesadorDatos.getRecorridos(pagedata);
		}
		return recorridos;
	}
	
	public List<Paradero> obtenerParaderos(String recorrido, String direccion)
	{
		String data = "d=cargarParaderos&servicio="+recorrido+"&destino="+direccion;
		
		PageData pagedata = WebPageReader.read(simtUrl, data, cookies);
		List<Paradero> paraderos = null;
		if (pagedata != null) {
			paraderos = ProcesadorDatos.getParaderos(pagedata);
		}
		return paraderos;
	}
	
	public List<Micro> obtenerMicros(String paradero, String recorrido)
	{
		// The stop and route codes are joined by a plus, which in form encoding stands for a
		// space; for example, stop PA1 and route 506 give busqueda_rapida=PA1+506.
		String data      = "d=busquedaRapida&busqueda_rapida="+paradero+"+"+recorrido;
		PageData pagedata = WebPageReader.read(simtUrl, data, cookies);
		List<Micro> micros = null;
		if (pagedata != null) {
			micros = ProcesadorDatos.getMicrosDeRecorridoParadero(pagedata);
		}
		return micros;
	}
	
	public List<Micro> obtenerMicros(String paradero)
	{
		String data      = "d=busquedaParadero&ingresar_paradero="+paradero;
		PageData pagedata = WebPageReader.read(simtUrl, data, cookies);
		List<Micro> micros = null;
		if (pagedata != null) {
			micros = ProcesadorDatos.getMicrosDeParadero(pagedata);
		}
		return micros;
	}
	
	public List<Recorrido> obtenerDatos(int part) {
		String urlstr;
		String postdata = null;
		
		// Data is split into numbered JSON files, so part 2 fetches demeUrl + datos2.json. With no
		// response this returns an empty list rather than null.
		urlstr = demeUrl + "datos" + part + ".json";
		PageData pagedata = WebPageReader.read(urlstr, postdata, cookies);
		List<Recorrido> datos;
		if (pagedata != null) {
			datos = ProcesadorJson.getRecorridos(pagedata);
		} else {
			datos = new ArrayList<Recorrido>();
		}
		return datos;
	}
	
	public InfoVersion obtenerVersion() {
		String urlstr = demeUrl + "version.php";
		String postdata = null;
		System.out.println(urlstr);
		PageData pagedata = WebPageReader.read(urlstr, postdata, cookies);
		InfoVersion version = null;
		if (pagedata != null) {
			version = ProcesadorJson.getVersion(pagedata);
		}
		return version;
	}
	
	public boolean informarParaderos(String codRecorrido, String codDireccion, List<Paradero> paraderos) {
		String urlstr = demeUrl + "compartir.php";
		
		String postdata = "NONE";
		
		PageData pagedata = WebPageReader.post(urlstr, postdata, cookies);
		return pagedata != null && "OK".equals(pagedata.read());		
	}
	
	public boolean informarMicro(Micro micro, String keyCode) {
		String urlstr = demeUrl + "micro.php";
		
		// The code field is the MD5 of plate, key and model concatenated in that order; for
		// example, plate AB12, key k and model M hash the string AB12kM.
		String mensaje = micro.patente + keyCode + micro.modelo;
		String postdata = "bus_data={\"patente\":\"" + micro.patente +
			"\", \"modelo\":\"" + micro.modelo +
			"\", \"code\":\"" + MD5Encoder.md5(mensaje) + "\"}";
		
		PageData pagedata = WebPageReader.post(urlstr, postdata, cookies);
		// Success means a response whose body is exactly OK; no response, or any other body, gives
		// false.
		return pagedata != null && "OK".equals(pagedata.read());		
	}
	
	public Map<String, Integer> buscarModelosMicros(List<Micro> micros, String keyCode) {
		String urlstr = demeUrl + "micros.php";
		
		List<String> patentes = new ArrayList<String>();
		for (Micro micro : micros) {
			patentes.add(micro.patente);
		}
		
		// The signed message is the plates joined with keyCode between them, the same implode used
		// below with a quote-comma-quote separator to build the JSON array; for example, plates
		// AB12 and CD34 with key k sign AB12kCD34.
		String mensaje = CollectionUtils.implode(keyCode, patentes);
		
		String postdata = "buses_data={\"patentes\":[\"" + CollectionUtils.implode("\",\"", patentes) + "\"], "
			+   "\"code\":\"" + MD5Encoder.md5(mensaje) + "\"}";
		
		
		PageData pagedata = WebPageReader.post(urlstr, postdata, cookies);
		Map<String, Integer> modelos = null;
		if (pagedata != null) {
			modelos = ProcesadorJson.getModelosMicro(pagedata);
		} else {
			// With no response an empty map is returned rather than null, so lookups on it simply
			// find nothing.
			modelos = new HashMap<String, Integer>();
		}
		return modelos;
	}
}
