/*
 * Carries one stop's place along a route direction, with the same three values as a PARAXRECORRIDO
 * row: direction code, stop code and order.
 */
package cl.valmeno.transantiago.radar.dto;

public class ParaderoXRecorridoDDTO {
	private String codDireccion;
	private String codParadero;
	private int orden;

	public String getCodDireccion() {
		return codDireccion;
	}

	public void setCodDireccion(String codDireccion) {
		this.codDireccion = codDireccion;
	}

	public String getCodParadero() {
		return codParadero;
	}

	public void setCodParadero(String codParadero) {
		this.codParadero = codParadero;
	}

	public int getOrden() {
		return orden;
	}

	public void setOrden(int orden) {
		this.orden = orden;
	}
}
