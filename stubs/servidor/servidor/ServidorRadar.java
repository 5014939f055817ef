package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Working replacement, on 127.0.0.1, of the two outside servers that the app talks to and that
 * can't be had here: the bus-arrival service (buscarAction.do) and the app's own server
 * (version.php, micro.php, micros.php, compartir.php, datosN.json). Its network is the app's
 * bundled stopData with the true metres between stops of red.txt (some of which the app does not
 * ship); BUSES buses run along each direction at VELOCIDAD m/s, and every answer is computed from
 * their positions at the time asked. Run from the project's root: java servidor.ServidorRadar PORT
 */
public class ServidorRadar {

	static final int BUSES = 3;
	static final int VELOCIDAD = 7;
	static final int RECORRIDOS_POR_PARTE = 2;

	/** The app's server settings, answered by version.php (empty without a version); clave signs the bus reports. */
	public String version = "1.0";
	public String notas = "Buses en tiempo real_Paraderos recientes";
	public String procesador = "SIMT";
	public String clave = "radar-clave";
	/** Whether the buses move with the clock; otherwise only avanzar moves them. */
	public boolean relojReal = true;

	/** Route code -> codigo, codDireccion1, nombre1, codDireccion2, nombre2. */
	private final Map<String, String[]> recorridos = new LinkedHashMap<>();
	private final Map<String, String> nombres = new HashMap<>();
	/** Direction -> its stops in order, each as codDireccion, codParadero, metres from the last. */
	private final Map<String, List<String[]>> direcciones = new LinkedHashMap<>();
	private final Map<String, Integer> modelos = new ConcurrentHashMap<>();
	private final long inicio = System.currentTimeMillis();
	private double segundosExtra;
	private int sesiones;
	private HttpServer server;

	public ServidorRadar() throws IOException {
		for (String l : Files.readAllLines(Paths.get("src/main/assets/stopData/j2recoridos.txt"))) {
			recorridos.put(l.split(",")[0], l.split(","));
		}
		for (String l : Files.readAllLines(Paths.get("src/main/assets/stopData/j2paraderos.txt"))) {
			nombres.put(l.substring(0, l.indexOf(',')), l.substring(l.indexOf(',') + 1));
		}
		for (String l : Files.readAllLines(Paths.get("stubs/servidor/red.txt"))) {
			direcciones.computeIfAbsent(l.split(",")[0], k -> new ArrayList<>()).add(l.split(","));
		}
	}

	public static void main(String[] args) throws IOException {
		int port = new ServidorRadar().iniciar(Integer.parseInt(args[0]));
		System.out.println("http://127.0.0.1:" + port + "/");
	}

	/** Starts serving on 127.0.0.1 (port 0: any free one) and returns the port. */
	public int iniciar(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::atender);
		server.start();
		return server.getAddress().getPort();
	}

	public void detener() {
		server.stop(0);
	}

	/** Moves every bus on as if the time had passed. */
	public synchronized void avanzar(int segundos) {
		segundosExtra += segundos;
	}

	private void atender(HttpExchange ex) throws IOException {
		String ruta = ex.getRequestURI().getPath();
		String pagina = ruta.substring(ruta.lastIndexOf('/') + 1);
		Map<String, String> p = parametros(ex.getRequestURI().getRawQuery());
		p.putAll(parametros(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		StringBuilder sb = new StringBuilder();
		int codigo = 200;
		if (pagina.equals("buscarAction.do")) {
			servicio(p, sb, ex);
		} else if (pagina.equals("version.php")) {
			sb.append(version == null ? "" : String.format("{\"version\":\"%s\",\"message\":\"%s\",\"procesador\":\"%s\",\"key\":\"%s\"}",
					version, notas, procesador, clave));
		} else if (pagina.equals("micro.php")) {
			String datos = p.getOrDefault("bus_data", "");
			String patente = campo(datos, "patente"), modelo = campo(datos, "modelo");
			boolean valido = md5(patente + clave + modelo).equals(campo(datos, "code"));
			if (valido) {
				modelos.put(patente, Integer.parseInt(modelo));
			}
			sb.append(valido ? "OK" : "ERROR");
		} else if (pagina.equals("micros.php")) {
			String datos = p.getOrDefault("buses_data", "");
			Matcher m = Pattern.compile("\"patentes\":\\[\"(.*?)\"\\]").matcher(datos);
			String[] patentes = m.find() ? m.group(1).split("\",\"") : new String[0];
			if (md5(String.join(clave, patentes)).equals(campo(datos, "code"))) {
				List<String> conocidos = new ArrayList<>();
				for (String patente : patentes) {
					if (modelos.containsKey(patente)) {
						conocidos.add("\"" + patente + "\":" + modelos.get(patente));
					}
				}
				sb.append("{").append(String.join(",", conocidos)).append("}");
			} else {
				sb.append("ERROR");
			}
		} else if (pagina.equals("compartir.php")) {
			sb.append("OK");
		} else if (pagina.matches("datos\\d+\\.json")) {
			datos(Integer.parseInt(pagina.replaceAll("\\D", "")), sb);
		} else {
			codigo = 404;
		}
		byte[] cuerpo = sb.toString().getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(codigo, cuerpo.length == 0 ? -1 : cuerpo.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(cuerpo);
		}
	}

	/** The bus-arrival service's pages, with the markers that the app's parser looks for. */
	private void servicio(Map<String, String> p, StringBuilder sb, HttpExchange ex) {
		String d = p.getOrDefault("d", "");
		if (d.equals("cargarServicios")) {
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=S" + (++sesiones) + "; Path=/");
			sb.append("<script>\n");
			for (String[] r : recorridos.values()) {
				sb.append(String.format("  arrSentido[\"%s\"] = new Array(\"%s\", \"%s\", \"%s\", \"%s\");\n",
						r[0], r[2], r[4], r[1], r[3]));
			}
			sb.append("</script>\n");
		} else if (d.equals("cargarParaderos")) {
			sb.append("<select name=\"paradero\">\n");
			for (String[] parada : direcciones.getOrDefault(p.get("destino"), new ArrayList<>())) {
				sb.append(String.format("  <option value=\"%s\">%s</option>\n", parada[1], nombres.get(parada[1])));
			}
			sb.append("</select>\n");
		} else if (d.equals("busquedaRapida")) {
			String[] pedido = p.getOrDefault("busqueda_rapida", "").split(" ");
			for (String dir : direccionesDe(pedido.length > 1 ? pedido[1] : "")) {
				for (Object[] bus : proximos(dir, pedido[0])) {
					sb.append(String.format("<div class=\"proximo_respuesta\">\n  <div id=\"proximo_bus_respuesta\">%s</div>\n"
							+ "  <div id=\"proximo_tiempo_respuesta\">%s</div>\n  <div id=\"proximo_distancia_respuesta\">%d mts.</div>\n</div>\n",
							bus[0], tiempo((Integer) bus[1]), bus[1]));
				}
			}
		} else if (d.equals("busquedaParadero")) {
			String paradero = p.getOrDefault("ingresar_paradero", "");
			for (String recorrido : recorridos.keySet()) {
				for (String dir : direccionesDe(recorrido)) {
					for (Object[] bus : proximos(dir, paradero)) {
						sb.append(String.format("<div class=\"proximo_solo_paradero\">\n  <div id=\"servicio_respuesta_solo_paradero\">%s</div>\n"
								+ "  <div id=\"bus_respuesta_solo_paradero\">%s</div>\n  <div id=\"tiempo_respuesta_solo_paradero\">%s</div>\n"
								+ "  <div id=\"distancia_respuesta_solo_paradero\">%d mts.</div>\n</div>\n",
								recorrido, bus[0], tiempo((Integer) bus[1]), bus[1]));
					}
				}
			}
		}
	}

	private List<String> direccionesDe(String recorrido) {
		List<String> lista = new ArrayList<>();
		if (recorridos.containsKey(recorrido)) {
			lista.add(recorridos.get(recorrido)[1]);
			lista.add(recorridos.get(recorrido)[3]);
		}
		return lista;
	}

	/** The buses of a direction still to reach the stop, as plate and metres: nearest first, two at most. */
	private synchronized List<Object[]> proximos(String dir, String paradero) {
		List<Object[]> buses = new ArrayList<>();
		List<String[]> paradas = direcciones.getOrDefault(dir, new ArrayList<>());
		int largo = 0, hasta = -1;
		for (String[] parada : paradas) {
			largo += Integer.parseInt(parada[2]);
			if (parada[1].equals(paradero)) {
				hasta = largo;
			}
		}
		double segundos = (relojReal ? (System.currentTimeMillis() - inicio) / 1000.0 : 0) + segundosExtra;
		for (int i = 0; i < BUSES && hasta >= 0; i++) {
			double avance = (i * largo / (double) BUSES + VELOCIDAD * segundos) % largo;
			if (avance <= hasta) {
				buses.add(new Object[] {String.format("%s-%02d", dir, i + 1), (int) (hasta - avance)});
			}
		}
		buses.sort(Comparator.comparing(bus -> (Integer) bus[1]));
		return buses.subList(0, Math.min(2, buses.size()));
	}

	private static String tiempo(int metros) {
		return String.format("%d min.", (metros / VELOCIDAD + 59) / 60);
	}

	/** Part n, from 1, of datosN.json: its routes one a line, with their stops. */
	private void datos(int n, StringBuilder sb) {
		List<String[]> todos = new ArrayList<>(recorridos.values());
		for (int i = (n - 1) * RECORRIDOS_POR_PARTE; i >= 0 && i < Math.min(todos.size(), n * RECORRIDOS_POR_PARTE); i++) {
			String[] r = todos.get(i);
			List<String> dirs = new ArrayList<>();
			for (int j = 1; j <= 3; j += 2) {
				List<String> paradas = new ArrayList<>();
				for (String[] parada : direcciones.get(r[j])) {
					paradas.add(String.format("{\"codigo\":\"%s\",\"nombre\":\"%s\"}", parada[1], nombres.get(parada[1])));
				}
				dirs.add(String.format("{\"codigo\":\"%s\",\"nombre\":\"%s\",\"paraderos\":[%s]}", r[j], r[j + 1], String.join(",", paradas)));
			}
			sb.append(String.format("{\"codigo\":\"%s\",\"direcciones\":[%s]}\n", r[0], String.join(",", dirs)));
		}
	}

	private static Map<String, String> parametros(String texto) {
		Map<String, String> p = new HashMap<>();
		for (String par : texto == null || texto.isEmpty() ? new String[0] : texto.split("&")) {
			int i = par.indexOf('=');
			p.put(i < 0 ? par : par.substring(0, i), i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	private static String campo(String json, String nombre) {
		Matcher m = Pattern.compile("\"" + nombre + "\":\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : "";
	}

	private static String md5(String texto) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
