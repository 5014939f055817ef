/*
 * Writes and reads stops together with their per-direction distance rows through ParaderosDAO,
 * grouping multi-row writes into one transaction that is committed at the end.
 */
package cl.valmeno.transantiago.radar.manager;

import cl.valmeno.transantiago.radar.dao.ParaderosDAO;
import cl.valmeno.transantiago.radar.db.DBAdapter;
import cl.valmeno.transantiago.radar.db.DBTransaction;
import cl.valmeno.transantiago.radar.dto.DistanciaParadero;
import cl.valmeno.transantiago.radar.dto.Paradero;
import cl.valmeno.transantiago.radar.dto.ParaderoXRecorridoDDTO;

import java.util.List;

public class ParaderosManager {
	ParaderosDAO dao;
	
	public ParaderosManager(DBAdapter adapter) {
		dao = new ParaderosDAO(adapter);
	}
	
	public void crearParadero(String codDireccion, Paradero paradero) {
		// Passing null lets the DAO start the transaction; every distance insert reuses it, and a
		// single commit covers the stop and all its distances.
		DBTransaction trx = dao.createParadero(paradero, null);
		for (DistanciaParadero distancia : paradero.getDistancias()) {
			dao.createDistanciaParadero(codDireccion, paradero.getCodigo(), distancia, trx);
		}
		trx.commit();
	}
	
	public void actualizarParadero(String codDireccion, Paradero paradero) {
		// Stops whose distance is marked verified are left untouched; otherwise the old distances
		// for this direction and stop are deleted and replaced in one transaction.
		if (!paradero.isDistanciaVerificada()) {
			DBTransaction trx = dao.deleteDistanciasParadero(codDireccion, paradero.getCodigo(), null);
			for (DistanciaParadero distancia : paradero.getDistancias()) {
				dao.createDistanciaParadero(codDireccion, paradero.getCodigo(), distancia, trx);
			}
			trx.commit();
		}
	}
	
	public List<Paradero> obtenerParaderos(String codDireccion) {
		List<Paradero> paraderos = dao.getParaderos(codDireccion);
		for (Paradero paradero : paraderos) {
			// Distances are fetched with one extra query per stop.
			paradero.setDistancias(dao.getDistancias(codDireccion, paradero.getCodigo()));
		}
		return paraderos;
	}

	public void migrarDistancias() {
		if (dao.existenDistanciasAntiguas()) {
			dao.migrarDistancias();
		}
	}
	
	public void invalidarDistancias(List<ParaderoXRecorridoDDTO> distanciasInvalidas) {
		dao.invalidarDistancias(distanciasInvalidas);
	}
	
}
