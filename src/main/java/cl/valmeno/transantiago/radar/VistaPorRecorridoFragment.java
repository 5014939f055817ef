/*
 * Shows the stops and buses of one route in a fragment. It reads the route, direction and stop
 * codes from its arguments and starts a CargaParaderos task that fills a SimpleView and its
 * progress widgets. The task also gets the host activity. The fragment listens for network changes
 * through the Radar application, so loading that was skipped while offline starts on reconnect. It
 * stops listening when its view is destroyed.
 */
package cl.valmeno.transantiago.radar;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cl.valmeno.radar.SimpleView;
import cl.valmeno.transantiago.radar.tasks.CargaParaderos;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class VistaPorRecorridoFragment extends Fragment implements NetworkStatusListener {

	/**
	 * A new loader is built with each view. onConnected checks its status to avoid a second run.
	 */
	CargaParaderos cargaParaderos;
	String recorrido;
	String codDireccion;
	String codParadero;
	
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_vista_por_recorrido2, container, false);
		
		AdView adView = (AdView)rootView.findViewById(R.id.adView);
        AdRequest.Builder builder = new AdRequest.Builder();
        // Devices in Radar.TEST_DEVICE_IDS get test ads.
        for( String deviceId : Radar.TEST_DEVICE_IDS){
        	builder.addTestDevice(deviceId);
        }
        AdRequest adRequest = builder.build();
        adView.loadAd(adRequest);
        
		Bundle args = getArguments();
		recorrido = args.getString("RECORRIDO");
		codDireccion = args.getString("COD_DIRECCION");
		codParadero = args.getString("COD_PARADERO");

		ProgressBar barraActualizar = (ProgressBar)rootView.findViewById(R.id.barraActualizar);
		TextView labelStatus = (TextView)rootView.findViewById(R.id.labelStatus);
		SimpleView vistaParaderos = (SimpleView)rootView.findViewById(R.id.vistaSimpleRecorrido);

		Radar radarApp = (Radar)getActivity().getApplication();
		// The listener is added before the task exists, but the task is created just below in the
		// same call.
		radarApp.addNetworkStatusListener(this);

		
		cargaParaderos = new CargaParaderos();
		// The host activity is cast to VistaPorRecorrido, so this fragment works only inside that
		// activity.
		cargaParaderos.init(radarApp, recorrido, codDireccion, codParadero, barraActualizar, labelStatus, vistaParaderos, (VistaPorRecorrido)getActivity());
		// When offline the task stays PENDING, and onConnected starts it later.
		if(radarApp.isConnected()){
			
			cargaParaderos.execute();
		}else{
			Toast.makeText(getActivity(), "Red desconectada", Toast.LENGTH_SHORT).show();
		}

		return rootView;
	}


	/**
	 * The view that the listener was added with is gone, so it hears no more network changes.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((Radar)getActivity().getApplication()).removeNetworkStatusListener(this);
	}

	@Override
	public void onConnected() {
		// An AsyncTask cannot execute twice, so only a loader that has never started is launched.
		// Reconnecting after a successful load does nothing.
		if(cargaParaderos.getStatus()== AsyncTask.Status.PENDING){
			cargaParaderos.execute();
		}
	}


	@Override
	public void onDisconnected() {
		
	}
}
