/*
 * Sorts bus entries by position, then pushes their etiqueta values apart so that each pair of
 * neighbours in list order ends up at least a given distance apart. Each too-close pair is widened
 * symmetrically, and the push travels onward in one direction until a gap is already wide enough.
 */
package cl.valmeno.transantiago.radar.utils;

import cl.valmeno.transantiago.radar.dto.Micro;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrdenadorMicros {
	
	
	private static void ordenarHaciaAbajo(List<Micro> lista, int pos, int distancia){
		if (pos < lista.size() - 1){
			// Example with distancia 30: etiquetas 100 and 110 give d 10 and d2 10, so they become
			// 90 and 120. Integer halving can leave the gap one short: d 11 gives d2 9 and a gap
			// of 29.
			int d = lista.get(pos + 1).getEtiqueta() - lista.get(pos).getEtiqueta();
			if (d < distancia){
				int d2 = (distancia - d)/2;
				lista.get(pos + 1).setEtiqueta(lista.get(pos + 1).getEtiqueta() + d2);
				lista.get(pos).setEtiqueta(lista.get(pos).getEtiqueta() - d2);
				ordenarHaciaAbajo(lista, pos + 1, distancia);
			}
		}
	}
	
	private static void ordenarHaciaArriba(List<Micro> lista, int pos, int distancia){
		if (pos > 0){
			int d = lista.get(pos).getEtiqueta() - lista.get(pos - 1).getEtiqueta();
			if (d < distancia){
				int d2 = (distancia - d)/2;
				lista.get(pos).setEtiqueta(lista.get(pos).getEtiqueta() + d2);
				lista.get(pos - 1).setEtiqueta(lista.get(pos - 1).getEtiqueta() - d2);
				ordenarHaciaArriba(lista, pos - 1, distancia);
			}
		}		
	}
	
	public static void ordenarLista(List<Micro> lista, int distancia){
		
		int size = lista.size();
		
		ordenarHaciaAbajo(lista, 0, distancia);
		// Interior entries are pushed both ways, while the ends have only one neighbour. An empty
		// list passes through, because both end calls fail their bounds checks.
		for (int i=1; i<size - 1; i++){
			ordenarHaciaArriba(lista, i, distancia);
			ordenarHaciaAbajo(lista, i, distancia);
		}
		ordenarHaciaArriba(lista, size - 1, distancia);
	}
	
	public static void ordenarMicros(List<Micro> micros){
		Collections.sort(micros, new Comparator<Micro>() {
			public int compare(Micro o1, Micro o2) {
				// Sorts ascending by posicion.
				int d = o2.getPosicion() - o1.getPosicion();
				if (d < 0)
					return 1;
				if (d > 0)
					return -1;
				return 0;
			}
		});

	}
}
