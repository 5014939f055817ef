/*
 * Holds one micro: public route, stop, patente, timing, distance and display fields, plus a list
 * of distance readings and an optional parent link. Identity rests on patente alone.
 */
package cl.valmeno.transantiago.radar.dto;

import java.util.ArrayList;
import java.util.List;

public class Micro {
	public String recorrido;
	public String paradero;
	public String patente;
	public String tiempo;
	public int swapCount;
	public int distancia;
	public int posAnterior;
	public int velocidad;
	public int marca;
	public int modelo;
	public int fila;
	private int etiqueta;
	private int posicionSinEscalar;
	/**
	 * The newest reading is first, because add inserts at the head.
	 */
	private List<DistanciaMicro> distancias = new ArrayList<DistanciaMicro>();
	private int posicion;
	private Micro parent;

	public void setModelo(int modelo) {
		this.modelo = modelo;
	}

	public int getModelo() {
		return modelo;
	}

	public void setFila(int fila) {
		this.fila = fila;
	}

	public int getFila() {
		return fila;
	}

	public void add(DistanciaMicro distanciaMicro) {
		// Inserting at index 0 keeps the list in reverse order of addition; adding A and then B
		// gives [B, A].
		distancias.add(0, distanciaMicro);
	}

	public List<DistanciaMicro> getDistancias() {
		return distancias;
	}

	@Override
	public String toString() {
		return "Micro[" + this.patente + ", " + this.paradero + ", "
				+ this.distancia + ", " + this.getPosicion() + "]"
				+ this.distancias;
	}

	@Override
	public boolean equals(Object o) {
		return (o != null && o instanceof Micro) ? equals((Micro) o) : false;
	}

	public boolean equals(Micro m) {
		// patente must be non-null on this object, and m must be non-null.
		return this.patente.equals(m.patente);
	}

	public int getEtiqueta() {
		return etiqueta;
	}

	public void setEtiqueta(int etiqueta) {
		this.etiqueta = etiqueta;
	}

	public int getPosicion() {
		return posicion;
	}

	public void setPosicion(int posicion) {
		this.posicion = posicion;
		// Every position update also overwrites etiqueta, so a value set through setEtiqueta holds
		// only until the next setPosicion.
		this.setEtiqueta(posicion);
	}

	public Micro getParent() {
		return parent;
	}

	public void setParent(Micro parent) {
		this.parent = parent;
	}

	public String getSpriteCod() {
		// Joins modelo and marca, in that order, with a space; modelo 3 and marca 7 give "3 7".
		return "" + modelo + " " + marca;
	}

	public void setPosicionSinEscalar(int posicionSinEscalar) {
		this.posicionSinEscalar = posicionSinEscalar;
	}

	public int getPosicionSinEscalar() {
		return posicionSinEscalar;
	}
}
