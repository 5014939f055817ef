/*
 * Models one direction of a route: its code and name, the owning route code and its ordered stops,
 * written out as JSON that embeds each stop's own JSON.
 */
package cl.valmeno.transantiago.radar.dto;

import java.util.Iterator;
import java.util.List;

public class DireccionRecorrido extends CodigoNombreDTO {
	private String recorrido;
	private List<Paradero> paraderos;

	@Override
	public String toString() {
		return this.getNombre();
	}

	/**
	 * Builds for example {"codigo":"C","nombre":"N","paraderos":[{...},{...}]} with commas only
	 * between stops; paraderos must be set first, because an unset list fails on iterator().
	 */
	public String toJson() {
		StringBuilder sb = new StringBuilder();

		sb.append("{\"codigo\":\"");
		sb.append(this.getCodigo());
		sb.append("\",\"nombre\":\"");
		sb.append(this.getNombre());
		sb.append("\",\"paraderos\":[");

		Paradero paradero;
		Iterator<Paradero> iter = this.getParaderos().iterator();

		while (iter.hasNext()) {
			paradero = iter.next();
			sb.append(paradero.toJson());
			if (iter.hasNext()) {
				sb.append(",");
			}
		}

		sb.append("]}");

		return sb.toString();
	}

	public List<Paradero> getParaderos() {
		return paraderos;
	}

	public void setParaderos(List<Paradero> paraderos) {
		this.paraderos = paraderos;
	}

	public String getRecorrido() {
		return recorrido;
	}

	public void setRecorrido(String recorrido) {
		this.recorrido = recorrido;
	}

}
