package cl.valmeno.transantiago.radar.dto;

/**
 * Holds one bundled DISTANCIAS row: the metres from the previous stop to this one in a direction.
 */
public class ParaderoXRecorridoXDistanciaDDTO extends ParaderoXRecorridoDDTO {
	private int distancia;

	public int getDistancia() {
		return distancia;
	}

	public void setDistancia(int distancia) {
		this.distancia = distancia;
	}
}
