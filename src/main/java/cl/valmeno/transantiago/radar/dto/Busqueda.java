/*
 * Holds one saved search, made either by route or by stop as Tipo says, with the codes and display
 * names of its route, direction and stop; equality compares every field.
 */
package cl.valmeno.transantiago.radar.dto;

public class Busqueda {
	public enum Tipo {
		RECORRIDO, PARADERO
	}

	private Tipo tipo;
	private String codRecorrido;
	private String codDireccion;
	private String codParadero;
	private String nombreDireccion;
	private String nombreParadero;

	public Tipo getTipo() {
		return tipo;
	}

	public void setTipo(Tipo tipo) {
		this.tipo = tipo;
	}

	public String getCodRecorrido() {
		return codRecorrido;
	}

	public void setCodRecorrido(String codRecorrido) {
		this.codRecorrido = codRecorrido;
	}

	public String getCodDireccion() {
		return codDireccion;
	}

	public void setCodDireccion(String codDireccion) {
		this.codDireccion = codDireccion;
	}

	public String getNombreDireccion() {
		return nombreDireccion;
	}

	public void setNombreDireccion(String nombreDireccion) {
		this.nombreDireccion = nombreDireccion;
	}

	public String getCodParadero() {
		return codParadero;
	}

	public void setCodParadero(String codParadero) {
		this.codParadero = codParadero;
	}

	public String getNombreParadero() {
		return nombreParadero;
	}

	public void setNombreParadero(String nombreParadero) {
		this.nombreParadero = nombreParadero;
	}

	@Override
	public boolean equals(Object o) {
		// Anything that is not a Busqueda, including null, is unequal; for a Busqueda the typed
		// overload decides.
		return (o != null && o instanceof Busqueda) ? equals((Busqueda) o)
				: false;
	}

	/**
	 * Tipo is compared by identity, which is exact for enum constants. Each of b's five strings is
	 * dereferenced, so all of them must be non-null, while a null field on this object simply
	 * makes the result false.
	 */
	public boolean equals(Busqueda b) {
		return b.getTipo() == this.getTipo()
				&& b.getCodRecorrido().equals(this.getCodRecorrido())
				&& b.getCodDireccion().equals(this.getCodDireccion())
				&& b.getCodParadero().equals(this.getCodParadero())
				&& b.getNombreDireccion().equals(this.getNombreDireccion())
				&& b.getNombreParadero().equals(this.getNombreParadero());
	}
}
