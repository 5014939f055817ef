/*
 * Records one candidate distance value for a stop, how many times it was observed and whether it
 * is verified; the ordering puts the preferred value first in a sorted list.
 */
package cl.valmeno.transantiago.radar.dto;

public class DistanciaParadero implements Comparable<DistanciaParadero> {
	private int valor;
	private int count;
	private boolean verificada;

	// Orders by count descending, then by valor descending; a verified
	// distance always sorts first.
	@Override
	public int compareTo(DistanciaParadero another) {
		// Starting at -1 covers the remaining case, where only this entry is verified. Example
		// with equal counts: comparing a 300 entry against a 500 entry returns 1, so 500 sorts
		// ahead of 300.
		int resultado = -1;
		if (another.verificada && !verificada) {
			resultado = 1;
		} else if (verificada == another.verificada) {
			if (another.count > this.count) {
				resultado = 1;
			} else if (another.count < this.count) {
				resultado = -1;
			} else if (another.valor > this.valor) {
				resultado = 1;
			} else if (another.valor < this.valor) {
				resultado = -1;
			} else {
				resultado = 0;
			}
		}
		return resultado;
	}

	@Override
	public boolean equals(Object obj) {
		// Only valor is compared, so a lookup by value finds the entry whatever its count or
		// verification.
		return (obj != null && obj instanceof DistanciaParadero) ? this.valor == ((DistanciaParadero) obj).valor
				: false;
	}

	@Override
	public String toString() {
		return String.valueOf(this.valor) + "(" + String.valueOf(this.count)
				+ ")";
	}

	public int getValor() {
		return valor;
	}

	public void setValor(int valor) {
		this.valor = valor;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Counts one more observation of this value.
	 */
	public void oneUp() {
		this.count++;
	}

	public boolean isVerificada() {
		return verificada;
	}

	public void setVerificada(boolean verificada) {
		this.verificada = verificada;
	}

}
