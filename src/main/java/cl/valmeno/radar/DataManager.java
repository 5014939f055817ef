/*
 * Builds a fixed set of sample stops and buses in memory, without any external source.
 * getParaderos returns four stops in a set order, and getMicros links each bus to a stop by its
 * index in that list, so callers should pass it the list from getParaderos, or any list with at
 * least four stops in the same order.
 */
package cl.valmeno.radar;

import cl.valmeno.transantiago.radar.dto.Micro;
import cl.valmeno.transantiago.radar.dto.Paradero;

import java.util.ArrayList;
import java.util.List;

public class DataManager {
	
	public static List<Paradero> getParaderos() {
		List<Paradero> paraderos = new ArrayList<Paradero>();
		Paradero p = new Paradero();
		p.setCodigo("PG81");
		p.setNombre("AV. PDTE. J. ALESSANDRI R. ESQ. / AMAZONAS");
		// Unlike the other three stops, this first one gets no addPosicion call.
		paraderos.add(p);
		
		p = new Paradero();
		p.setCodigo("PG82");
		p.setNombre("Caletera / Yerbas Buenas");
		p.addPosicion(800);
		paraderos.add(p);
		
		p = new Paradero();
		p.setCodigo("PG83");
		p.setNombre("PARADERO 39  AV. VICUNA MACKENNA ESQ. / Rodeo");
		p.addPosicion(550);
		paraderos.add(p);
		
		p = new Paradero();
		p.setCodigo("PG84");
		p.setNombre("Caletera / Lo Blanco");
		p.addPosicion(600);
		paraderos.add(p);
		
		return paraderos;
	}

	/**
	 * Indexes up to 3 are read, so a list with fewer than four stops throws
	 * IndexOutOfBoundsException.
	 */
	public static List<Micro> getMicros(List<Paradero> paraderos) {
		List<Micro> micros = new ArrayList<Micro>();
		Micro m = new Micro();
		m.recorrido = "201e";
		m.distancia = 0;
		// Only the stop's code string is stored, so each bus refers to its stop by code.
		m.paradero = paraderos.get(1).getCodigo();
		m.marca = 1;
		m.modelo = 0;
		micros.add(m);
		
		m = new Micro();
		m.recorrido = "B12";
		m.distancia = 0;
		m.paradero = paraderos.get(1).getCodigo();
		m.marca = 5;
		m.modelo = 2;
		micros.add(m);
		
		m = new Micro();
		m.recorrido = "403";
		m.distancia = 0;
		m.paradero = paraderos.get(2).getCodigo();
		m.marca = 3;
		m.modelo = 1;
		micros.add(m);
		
		m = new Micro();
		m.recorrido = "302";
		m.distancia = 0;
		m.paradero = paraderos.get(3).getCodigo();
		m.marca = 2;
		m.modelo = 1;
		// Only the last two buses set fila; the others keep the field's starting value.
		m.fila = 1;
		micros.add(m);
		
		m = new Micro();
		m.recorrido = "125";
		m.distancia = 0;
		m.paradero = paraderos.get(2).getCodigo();
		m.marca = 0;
		m.modelo = 0;
		m.fila = 1;
		micros.add(m);
		
		// Five buses result: two at the second stop (PG82), two at the third (PG83), one at the
		// fourth (PG84) and none at the first (PG81).
		return micros;
	}

}
