/*
 * A bus's record at one stop: the stop code and the wait text as received. toString prints the
 * code, then " << ", then the time.
 */
package cl.valmeno.transantiago.radar.dto;

/**
 * The wait time of a bus at one stop.
 */
public class DistanciaMicro {
	private String codParadero;
	private String tiempo;

	@Override
	public String toString() {
		return codParadero + " << " + tiempo;
	}

	public String getCodParadero() {
		return codParadero;
	}

	public void setCodParadero(String codParadero) {
		this.codParadero = codParadero;
	}

	public String getTiempo() {
		return tiempo;
	}

	public void setTiempo(String tiempo) {
		this.tiempo = tiempo;
	}
}
