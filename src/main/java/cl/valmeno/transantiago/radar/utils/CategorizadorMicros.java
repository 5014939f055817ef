/*
 * Maps the first character of a route string to two small integer categories through fixed lookup
 * tables, one for marca and one for modelo. Both tables share the same seventeen keys: the digits
 * 1 to 7 and the letters A to J.
 */
package cl.valmeno.transantiago.radar.utils;

import java.util.HashMap;
import java.util.Map;

public class CategorizadorMicros {

	static private Map<String, Integer> marcas;
	static private Map<String, Integer> modelos;

	static{
    	marcas = new HashMap<String, Integer>();
    	marcas.put("1", 0);
    	marcas.put("2", 1);
    	marcas.put("3", 2);
    	marcas.put("4", 3);
    	marcas.put("5", 4);
    	marcas.put("6", 5);
    	marcas.put("7", 6);
    	marcas.put("A", 7);
    	marcas.put("B", 5);
    	marcas.put("C", 5);
    	marcas.put("D", 3);
    	marcas.put("E", 2);
    	marcas.put("F", 6);
    	marcas.put("G", 1);
    	marcas.put("H", 2);
    	marcas.put("I", 2);
    	marcas.put("J", 4);

		modelos = new HashMap<String, Integer>();
		modelos.put("1", 0);
		modelos.put("2", 0);
		modelos.put("3", 1);
		modelos.put("4", 0);
		modelos.put("5", 0);
		modelos.put("6", 0);
		modelos.put("7", 1);
		modelos.put("A", 2);
		modelos.put("B", 2);
		modelos.put("C", 2);
		modelos.put("D", 2);
		modelos.put("E", 2);
		modelos.put("F", 1);
		modelos.put("G", 2);
		modelos.put("H", 2);
		modelos.put("I", 2);
		modelos.put("J", 2);
    }

	public static int getMarca(String recorrido){
		// Only the first character is used: "B01" and "B99" both give 5 here and 2 from getModelo.
		// A first character that is not a key yields null, which throws when unboxed to int.
		return marcas.get(recorrido.substring(0,1));
	}

	public static int getModelo(String recorrido){
		return modelos.get(recorrido.substring(0,1));
	}

}
