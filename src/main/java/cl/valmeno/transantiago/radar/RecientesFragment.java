/*
 * List tab whose adapter is built here and filled by the host activity; item clicks go to that
 * activity too. The fragment therefore has to be hosted by a MenuPrincipal, or the casts fail.
 */
package cl.valmeno.transantiago.radar;

import android.os.Bundle;
import android.support.v4.app.ListFragment;

/**
 * RECIENTES tab: the saved searches, newest first. A click on one is handled by MenuPrincipal.
 */
public class RecientesFragment extends ListFragment {

	private AdapterRecientes adapterRecientes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapterRecientes = new AdapterRecientes(getActivity(), R.layout.reciente_recorrido);
		((MenuPrincipal) getActivity()).llenarAdapterRecientes(adapterRecientes);
		setListAdapter(adapterRecientes);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This is set here rather than in onCreate because the list view exists only once the
		// fragment's view has been created.
		getListView().setOnItemClickListener((MenuPrincipal) getActivity());
	}

	public AdapterRecientes getAdapterRecientes() {
		return adapterRecientes;
	}
}
