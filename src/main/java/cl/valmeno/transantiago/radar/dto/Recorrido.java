/*
 * Models a route as a code plus exactly two directions created up front; setting the code pushes
 * it into both directions, and toJson nests each direction's JSON.
 */
package cl.valmeno.transantiago.radar.dto;

public class Recorrido extends CodigoNombreDTO {

	private DireccionRecorrido[] direccionesRecorrido;

	public Recorrido() {
		direccionesRecorrido = new DireccionRecorrido[2];
		for (int i = 0; i < direccionesRecorrido.length; i++) {
			direccionesRecorrido[i] = new DireccionRecorrido();
		}
	}

	@Override
	public void setCodigo(String codigo) {
		super.setCodigo(codigo);
		// Only the directions present at this moment get the code; an array passed to
		// setDireccionesRecorrido later keeps its own values until setCodigo runs again.
		for (int i = 0; i < this.direccionesRecorrido.length; i++) {
			this.direccionesRecorrido[i].setRecorrido(codigo);
		}
	}

	@Override
	public String toString() {
		return this.getCodigo();
	}

	public String toJson() {
		StringBuilder sb = new StringBuilder();

		sb.append("{\"codigo\":\"");
		sb.append(this.getCodigo());
		sb.append("\",\"direcciones\":[");

		// With the default two directions the output is
		// {"codigo":"C","direcciones":[{...},{...}]}; every array element must be non-null.
		for (int i = 0; i < this.direccionesRecorrido.length; i++) {
			sb.append(this.direccionesRecorrido[i].toJson());
			if (i < this.direccionesRecorrido.length - 1) {
				sb.append(",");
			}
		}

		sb.append("]}");

		return sb.toString();

	}

	public DireccionRecorrido[] getDireccionesRecorrido() {
		return direccionesRecorrido;
	}

	public void setDireccionesRecorrido(
			DireccionRecorrido[] direccionesRecorrido) {
		this.direccionesRecorrido = direccionesRecorrido;
	}

}
