/*
 * Builds the search tab with four spinners chained in order: choosing a prefix lists its routes, a
 * route lists its directions, and a direction lists its stops. Route and stop data come from the
 * application's managers. The two search buttons start disabled, and the fragment registers with
 * the application as a network listener. It runs the initial load task once a connection exists,
 * enables the buttons on later reconnects and disables them on disconnect. MenuPrincipal reads the
 * spinners' selections from this fragment's view and can also enable the buttons through
 * habilitarBotones.
 */
package cl.valmeno.transantiago.radar;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cl.valmeno.transantiago.radar.dto.DireccionRecorrido;
import cl.valmeno.transantiago.radar.dto.Paradero;
import cl.valmeno.transantiago.radar.dto.Recorrido;
import cl.valmeno.transantiago.radar.manager.ParaderosManager;
import cl.valmeno.transantiago.radar.manager.RecorridosManager;
import cl.valmeno.transantiago.radar.tasks.CargaInicialFromText;

import java.util.List;

public class MenuPrincipalFragment extends Fragment implements
		NetworkStatusListener {

	/**
	 * Created once per view; an AsyncTask runs only once, so onConnected starts it only while it
	 * is still PENDING.
	 */
	CargaInicialFromText cargaInicial;
	Button botonBuscar;
	Button botonParadero;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_menu_principal,
				container, false);

		// Adapter para prefijo
		final PrefixAdapter adapterPrefijos = new PrefixAdapter(getActivity(),
				R.layout.fila_prefijo);
		Spinner comboPrefijo = (Spinner) rootView
				.findViewById(R.id.comboPrefijo);
		comboPrefijo.setAdapter(adapterPrefijos);

		// Adapter para recorridos
		final ArrayAdapter<Recorrido> adapterRecorridos = new ArrayAdapter<Recorrido>(
				getActivity(), android.R.layout.simple_spinner_item);
		adapterRecorridos
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The route spinner gets its adapter only when a prefix is chosen, in
		// actualizaComboRecorridos.
		final Spinner comboRecorrido = (Spinner) rootView
				.findViewById(R.id.comboRecorrido);

		// Adapter para direcciones
		final ArrayAdapter<DireccionRecorrido> adapterDirecciones = new ArrayAdapter<DireccionRecorrido>(
				getActivity(), android.R.layout.simple_spinner_item);
		adapterDirecciones
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner comboDireccion = (Spinner) rootView
				.findViewById(R.id.comboDireccion);

		// Adapter para paraderos
		final ParaderoAdapter adapterParaderos = new ParaderoAdapter(
				getActivity(), R.layout.paradero_dos_lineas);
		adapterParaderos
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner comboParadero = (Spinner) rootView
				.findViewById(R.id.comboParadero);

		// Each listener refills the next spinner's adapter from the selected item, so a change at
		// one level is passed down the chain.
		comboPrefijo
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						String prefijo = (String) parent
								.getItemAtPosition(pos);

						actualizaComboRecorridos(comboRecorrido,
								adapterRecorridos, prefijo);

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});

		comboRecorrido
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						Recorrido recorrido = (Recorrido) parent
								.getItemAtPosition(pos);

						actualizaComboDirecciones(comboDireccion,
								adapterDirecciones, recorrido);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});

		comboDireccion
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						DireccionRecorrido direccion = (DireccionRecorrido) parent
								.getItemAtPosition(pos);

						actualizaComboParaderos(comboParadero, adapterParaderos,
								direccion);

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});

		final ProgressBar progressCargando = (ProgressBar) rootView
				.findViewById(R.id.progressCargando);
		final TextView labelLoading = (TextView) rootView
				.findViewById(R.id.labelLoading);

		botonBuscar = (Button) rootView.findViewById(R.id.botonBuscar);
		botonParadero = (Button) rootView.findViewById(R.id.botonParadero);

		Radar radarApp = (Radar) getActivity().getApplication();
		radarApp.addNetworkStatusListener(this);

		cargaInicial = new CargaInicialFromText(radarApp, adapterPrefijos,
				adapterRecorridos, progressCargando, labelLoading,
				(MenuPrincipal) getActivity());

		// The buttons stay disabled until a connection is confirmed; see onConnected and
		// MenuPrincipal.habilitarBotones.
		botonBuscar.setEnabled(false);
		botonParadero.setEnabled(false);

		// Without a network the load waits, and onConnected starts it when the connection comes
		// back.
		if (radarApp.isConnected()) {
			cargaInicial.execute();
		} else {
			Toast.makeText(getActivity(), "Red desconectada",
					Toast.LENGTH_SHORT).show();
		}

		return rootView;
	}

	private void actualizaComboDirecciones(Spinner comboDireccion,
			ArrayAdapter<DireccionRecorrido> adapterDirecciones,
			Recorrido recorrido) {
		adapterDirecciones.clear();
		// Adds every direction of the route in array order, replacing the previous list.
		for (int i = 0; i < recorrido.getDireccionesRecorrido().length; i++) {
			adapterDirecciones.add(recorrido.getDireccionesRecorrido()[i]);
		}

		comboDireccion.setAdapter(adapterDirecciones);
	}

	private void actualizaComboRecorridos(Spinner comboRecorrido,
			ArrayAdapter<Recorrido> adapterRecorrido, String prefijo) {
		adapterRecorrido.clear();

		Radar radarApp = (Radar) getActivity().getApplication();
		RecorridosManager recorridosManager = radarApp.getRecorridosManager();

		// Routes for the selected prefix come from the application's RecorridosManager.
		List<Recorrido> recorridos = recorridosManager
				.obtenerRecorridos(prefijo);

		for (Recorrido recorrido : recorridos) {
			adapterRecorrido.add(recorrido);
		}

		comboRecorrido.setAdapter(adapterRecorrido);
	}

	private void actualizaComboParaderos(Spinner comboParadero,
			ArrayAdapter<Paradero> adapterParaderos, DireccionRecorrido direccion) {
		adapterParaderos.clear();

		Radar radarApp = (Radar) getActivity().getApplication();
		ParaderosManager paraderosManager = radarApp.getParaderosManager();

		// Stops are looked up by the code of the selected direction.
		List<Paradero> paraderos = paraderosManager.obtenerParaderos(direccion
				.getCodigo());

		for (Paradero paradero : paraderos) {
			adapterParaderos.add(paradero);
		}

		comboParadero.setAdapter(adapterParaderos);
	}

	/**
	 * The view that the listener was added with is gone, so it hears no more network changes.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((Radar) getActivity().getApplication()).removeNetworkStatusListener(this);
	}

	@Override
	public void onConnected() {
		// The first connection after an offline start runs the load; if the task is already
		// running or has finished, the buttons are enabled straight away.
		if (cargaInicial.getStatus() == AsyncTask.Status.PENDING) {
			cargaInicial.execute();
		} else {
			botonBuscar.setEnabled(true);
			botonParadero.setEnabled(true);
		}
	}

	@Override
	public void onDisconnected() {
		// Searches are blocked while offline by disabling both buttons.
		botonBuscar.setEnabled(false);
		botonParadero.setEnabled(false);
	}
}
