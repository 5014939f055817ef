/*
 * Shows the live bus arrivals for a single stop inside a fragment. The stop name and code come
 * from the fragment arguments and are drawn in a SimpleView. A BuscarMicros task fills that view
 * and its progress widgets. The fragment registers itself with the Radar application for network
 * changes, so a task that could not start while offline starts once the network returns. The
 * fragment unregisters when its view is destroyed.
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
import cl.valmeno.transantiago.radar.dto.Paradero;
import cl.valmeno.transantiago.radar.tasks.BuscarMicros;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class VistaPorParaderoFragment extends Fragment implements NetworkStatusListener {
	
	/**
	 * Created once per view in onCreateView. onConnected reads it, so it must exist before any
	 * network callback arrives.
	 */
	BuscarMicros buscarMicros;
	
	public VistaPorParaderoFragment(){
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(
				R.layout.fragment_vista_por_paradero2, container, false);
		
		AdView adView = (AdView)rootView.findViewById(R.id.adView2);
        AdRequest.Builder builder = new AdRequest.Builder();
        // Each id in Radar.TEST_DEVICE_IDS is added to the request, so those devices receive test
        // ads rather than live ones.
        for( String deviceId : Radar.TEST_DEVICE_IDS){
        	builder.addTestDevice(deviceId);
        }
        AdRequest adRequest = builder.build();
        adView.loadAd(adRequest);
        
		Bundle args = getArguments();
		String paradero = args.getString("PARADERO");
		String codParadero = args.getString("COD_PARADERO");
		
		ProgressBar barraActualizar = (ProgressBar)rootView.findViewById(R.id.barraActualizar2);
		TextView labelStatus = (TextView)rootView.findViewById(R.id.labelStatus2);
		SimpleView vistaParaderos = (SimpleView)rootView.findViewById(R.id.vistaSimpleParadero);
		
		// The stop is built only from the two argument strings. A missing key leaves that field
		// null.
		Paradero parada = new Paradero();
		parada.setNombre(paradero);
		parada.setCodigo(codParadero);
		vistaParaderos.setParadero(parada);
		
		Radar radarApp = (Radar)getActivity().getApplication();
		// The listener is added before the task is created, so a reconnect can start the task that
		// the offline branch below skipped.
		radarApp.addNetworkStatusListener(this);
		
		buscarMicros = new BuscarMicros(radarApp, barraActualizar, labelStatus, vistaParaderos, codParadero, true);
		// When offline, the task stays PENDING and only a toast is shown. onConnected later runs
		// it.
		if(radarApp.isConnected()){
			buscarMicros.execute();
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
		// An AsyncTask can run only once, and a second execute throws IllegalStateException.
		// Checking for PENDING means only a task that never started is launched here. For example,
		// opening offline and then reconnecting runs it, but a second reconnect does nothing.
		if(buscarMicros.getStatus()==AsyncTask.Status.PENDING){
			buscarMicros.execute();
		}
	}


	@Override
	public void onDisconnected() {
		
	}
}
