/*
 * Base activity for the stop and route screens. It opens a dialog with a bus's arrival times and
 * lets the bus model be updated. mostrarInfoMicro saves the bus in a field, and
 * actualizarInfoMicro then uses it. That method starts an ActualizarBuses task on whichever
 * SimpleView the current fragment holds.
 */
package cl.valmeno.transantiago.radar;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import cl.valmeno.radar.SimpleView;
import cl.valmeno.transantiago.radar.dto.DistanciaMicro;
import cl.valmeno.transantiago.radar.dto.Micro;
import cl.valmeno.transantiago.radar.tasks.ActualizarBuses;

import java.util.ArrayList;

public class VistaResultados extends ActionBarActivity {
	/**
	 * Set by mostrarInfoMicro. actualizarInfoMicro requires it to be non-null.
	 */
	protected Micro micro;
	ActualizarBuses actualizarBuses;

	public void mostrarInfoMicro(Micro m) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		InfoDialog newFragment = new InfoDialog();
		Bundle args = new Bundle();

		ArrayList<String> lista = new ArrayList<String>();
		// Each distance becomes one line of "stop code << time" for the dialog.
		for (DistanciaMicro d : m.getDistancias()) {
			lista.add(d.getCodParadero() + " << " + d.getTiempo());
		}

		args.putStringArrayList("tiempos", lista);
		args.putInt("marca", m.marca);
		args.putString("patente", "Ab-1234");
		args.putInt("modelo", m.modelo);

		newFragment.setArguments(args);

		newFragment.show(fragmentManager, "dialog");
		micro = m;
	}

	public void actualizarInfoMicro(int modelo) {
		// If the chosen model matches the current one, nothing is sent.
		if (modelo != micro.modelo) {

			Radar radar = (Radar) getApplication();
			if (radar.isConnected()) {
				// Only one update runs at a time. A new task is created for each update because a
				// finished AsyncTask cannot be rerun.
				if (actualizarBuses == null
						|| actualizarBuses.getStatus() == AsyncTask.Status.FINISHED) {
					Fragment fragment = getSupportFragmentManager()
							.findFragmentById(R.id.container);
					SimpleView vistaParadero = (SimpleView) fragment.getView()
							.findViewById(R.id.vistaSimpleParadero);
					// The stop screen's view id is tried first and then the route screen's, so the
					// same code serves both subclasses.
					if (vistaParadero == null) {
						vistaParadero = (SimpleView) fragment.getView()
								.findViewById(R.id.vistaSimpleRecorrido);
					}
					if (vistaParadero.isInicializada()) {

						// The model is changed on the shared Micro before the task receives it.
						micro.setModelo(modelo);

						actualizarBuses = new ActualizarBuses(radar, micro,
								vistaParadero);
						actualizarBuses.execute();
					}
				}
			} else {
				Toast.makeText(this, "Red desconectada", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
