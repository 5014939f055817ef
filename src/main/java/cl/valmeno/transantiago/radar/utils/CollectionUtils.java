package cl.valmeno.transantiago.radar.utils;

import java.util.Iterator;
import java.util.List;

public class CollectionUtils {

	/**
	 * Joins the items with glue between them: ("-", [a, b]) gives "a-b".
	 */
	public static String implode(String glue, List<String> lista) {
		StringBuilder sb = new StringBuilder();
		Iterator<String> iter = lista.iterator();
		while (iter.hasNext()) {
			sb.append(iter.next());
			if (iter.hasNext()) {
				sb.append(glue);
			}
		}
		return sb.toString();
	}
}
