package cl.valmeno.transantiago.radar.dto;

/**
 * Base of the DTOs that have a code and a name. Two of them are equal when their codes are, so a
 * list can be searched with an instance that has only its code set.
 */
public class CodigoNombreDTO {
	private String codigo;
	private String nombre;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	@Override
	public boolean equals(Object o) {
		return (o != null && o instanceof CodigoNombreDTO) ? String.valueOf(codigo).equals(
				String.valueOf(((CodigoNombreDTO) o).codigo)) : false;
	}

	@Override
	public int hashCode() {
		return String.valueOf(codigo).hashCode();
	}
}
