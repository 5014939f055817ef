package cl.valmeno.transantiago.radar.dto;

/**
 * What the app's server says of the latest version: its id, its notes joined by "_", the bus
 * processor type and the key that signs the bus reports.
 */
public class InfoVersion {
	private String id;
	private String message;
	private String procesador;
	private String keyCode;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getProcesador() {
		return procesador;
	}

	public void setProcesador(String procesador) {
		this.procesador = procesador;
	}

	public String getKeyCode() {
		return keyCode;
	}

	public void setKeyCode(String keyCode) {
		this.keyCode = keyCode;
	}
}
