/*
 * Manages the route table through RecorridosDAO and, for full rebuilds, the stop tables through
 * ParaderosDAO, both built on the same DBAdapter.
 */
package cl.valmeno.transantiago.radar.manager;

import cl.valmeno.transantiago.radar.dao.ParaderosDAO;
import cl.valmeno.transantiago.radar.dao.RecorridosDAO;
import cl.valmeno.transantiago.radar.db.DBAdapter;
import cl.valmeno.transantiago.radar.db.DBTransaction;
import cl.valmeno.transantiago.radar.dto.Paradero;
import cl.valmeno.transantiago.radar.dto.ParaderoXRecorridoDDTO;
import cl.valmeno.transantiago.radar.dto.ParaderoXRecorridoXDistanciaDDTO;
import cl.valmeno.transantiago.radar.dto.Recorrido;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class RecorridosManager {
	RecorridosDAO dao;
	ParaderosDAO paraderosDao;
	
	public RecorridosManager(DBAdapter adapter) {
		dao = new RecorridosDAO(adapter);
		paraderosDao = new ParaderosDAO(adapter);
	}

	public void generarBaseRecorridos(List<Recorrido> recorridos, List<Paradero> paraderos,
			List<ParaderoXRecorridoDDTO> paraderosXRecorrido, List<ParaderoXRecorridoXDistanciaDDTO> distancias) {
		// One transaction is threaded through every DAO call, starting from null and reassigned
		// from each return. Both tables are wiped and all four lists loaded, in the order routes,
		// stops, stop-per-route rows and then distances, before the single commit. All four lists
		// must be non-null.
		DBTransaction trx = null;
		trx = dao.limpiarRecorridos(trx);
		trx = paraderosDao.limpiarParaderos(trx);
		for (Recorrido recorrido : recorridos) {
			trx = dao.createRecorrido(recorrido, trx);
		}
		for (Paradero paradero : paraderos) {
			trx = paraderosDao.createParadero(paradero, trx);
		}
		for (ParaderoXRecorridoDDTO paraderoXRecorrido : paraderosXRecorrido) {
			trx = paraderosDao.createParaderoXRecorrido(paraderoXRecorrido, trx);
		}
		for (ParaderoXRecorridoXDistanciaDDTO distancia : distancias) {
			trx = paraderosDao.createParaderoXRecorridoXDistancia(distancia, trx);
		}
		trx.commit();
	}
	
	public void crearRecorrido(Recorrido recorrido) {
		DBTransaction trx = dao.createRecorrido(recorrido, null);
		trx.commit();
	}
	
	public Recorrido obtenerRecorrido(String codigo) {
		return dao.getRecorridoByCodigo(codigo);
	}
	
	public List<Recorrido> obtenerRecorridos(String prefix) {
		return dao.getRecorridos(prefix);
	}
	
	public List<String> obtenerPrefijos() {
		List<String> prefijos = dao.getPrefijos();
		cleanDuplicates(prefijos);
		return prefijos;
	}
	
	private void cleanDuplicates(List<String> list) {
		// Removes duplicates in place through a HashSet, whose iteration order is arbitrary, so
		// the sort restores ascending order; for example, B, A, B becomes A, B. The list must be
		// modifiable because it is cleared and refilled.
		HashSet<String> set = new HashSet<String>();
		set.addAll(list);
		list.clear();
		list.addAll(set);
		Collections.sort(list);
	}
}
