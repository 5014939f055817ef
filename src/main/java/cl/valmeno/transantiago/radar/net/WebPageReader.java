package cl.valmeno.transantiago.radar.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a page over HTTP, sending and keeping the session cookie. Both calls return the page's
 * lines, or null when the server can't be read.
 */
public class WebPageReader {

	/**
	 * GET, with data as the query; none when data is null.
	 */
	public static PageData read(String urlStr, String data, Cookies cookies) {
		try {
			URL url = new URL(data == null ? urlStr : urlStr + "?" + data);
			return leer((HttpURLConnection) url.openConnection(), null, cookies);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * POST, with data as the form's body.
	 */
	public static PageData post(String urlStr, String data, Cookies cookies) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(urlStr).openConnection();
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			return leer(con, data, cookies);
		} catch (IOException e) {
			return null;
		}
	}

	private static PageData leer(HttpURLConnection con, String data, Cookies cookies) throws IOException {
		con.setConnectTimeout(10000);
		con.setReadTimeout(20000);
		if (!cookies.get().isEmpty()) {
			con.setRequestProperty("Cookie", cookies.get());
		}
		if (data != null) {
			con.setDoOutput(true);
			OutputStream out = con.getOutputStream();
			out.write(data.getBytes("UTF-8"));
			out.close();
		}
		try {
			BufferedReader input = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			cookies.read(con.getHeaderFields());
			PageData page = new PageData();
			page.readAll(input);
			input.close();
			return page;
		} finally {
			con.disconnect();
		}
	}
}
