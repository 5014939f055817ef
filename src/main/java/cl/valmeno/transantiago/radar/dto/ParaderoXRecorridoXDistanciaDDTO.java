package cl.valmeno.transantiago.radar.dto;

/**
 * Holds one bundled DISTANCIAS row: the metres from the previous stop to this one in a direction.
 */
public class ParaderoXRecorridoXDistanciaDDTO {
	private String codDireccion;
	private String codParadero;
	private int distancia;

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

	public int getDistancia() {
		return distancia;
	}

	public void setDistancia(int distancia) {
		this.distancia = distancia;
	}
}
