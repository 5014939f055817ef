/*
 * Models a stop with code and name, a screen position, and a tally of observed distance values
 * kept sorted so that the preferred value sits at index 0; addPosicion records observations and
 * the two getters read that head entry.
 */
package cl.valmeno.transantiago.radar.dto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Paradero extends CodigoNombreDTO {
	private List<DistanciaParadero> distancias;
	private int posicion;
	private int posicionSinEscalar;

	public Paradero() {
		this.setDistancias(new ArrayList<DistanciaParadero>());
	}

	@Override
	public String toString() {
		return "[" + this.getCodigo() + "]" + this.getNombre();
	}

	public String toJson() {
		return "{\"codigo\":\"" + this.getCodigo() + "\",\"nombre\":\""
				+ this.getNombre() + "\"}";
	}

	/**
	 * Finds an existing tally through DistanciaParadero.equals, which matches on valor, or appends
	 * a new unverified one, then counts it and re-sorts. Example: [300(1)] plus 500 gives [500(1),
	 * 300(1)], since ties on count favour the larger value; adding 300 again gives [300(2),
	 * 500(1)].
	 */
	public void addPosicion(int valor) {
		DistanciaParadero dist = new DistanciaParadero();
		dist.setValor(valor);
		int indice = getDistancias().indexOf(dist);
		if (indice >= 0) {
			dist = getDistancias().get(indice);
		} else {
			getDistancias().add(dist);
		}
		dist.oneUp();
		Collections.sort(getDistancias());
	}

	public int getDistanciaCalculada() {
		// -1 marks a stop with no recorded distance.
		return getDistancias().isEmpty() ? -1 : getDistancias().get(0)
				.getValor();
	}

	public boolean isDistanciaVerificada() {
		return !getDistancias().isEmpty() ? getDistancias().get(0)
				.isVerificada() : false;
	}

	public List<DistanciaParadero> getDistancias() {
		return distancias;
	}

	public void setDistancias(List<DistanciaParadero> distancias) {
		this.distancias = distancias;
	}

	public int getPosicion() {
		return posicion;
	}

	public void setPosicion(int posicion) {
		this.posicion = posicion;
	}

	public void setPosicionSinEscalar(int posicionSinEscalar) {
		this.posicionSinEscalar = posicionSinEscalar;
	}

	public int getPosicionSinEscalar() {
		return posicionSinEscalar;
	}
}
