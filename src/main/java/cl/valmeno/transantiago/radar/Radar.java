/*
 * Builds the app-wide services once, in onCreate. Both database managers share one DBAdapter, and
 * the route analyzer gets a ProcesadorMicros bound back to this application. The connectivity
 * state is read first and then handed to the ConnectionChangeReceiver registered for later
 * changes. connect and disconnect set the flag and then call every registered
 * NetworkStatusListener in the order they were added. The internet manager and the bus update are
 * made only when first asked for, and the update is made again once the previous one has finished.
 * keyCode and tipoProcesadorMicros are kept as set.
 */
package cl.valmeno.transantiago.radar;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import cl.valmeno.transantiago.radar.db.DBAdapter;
import cl.valmeno.transantiago.radar.manager.AssetFileRequestManager;
import cl.valmeno.transantiago.radar.manager.InternetRequestsManager;
import cl.valmeno.transantiago.radar.manager.ParaderosManager;
import cl.valmeno.transantiago.radar.manager.RecorridosManager;
import cl.valmeno.transantiago.radar.tasks.ActualizarMicros;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: it holds the managers, the route analyzer and the shared bus update, keeps
 * what the version check hands it, and tells every NetworkStatusListener of connectivity changes.
 */
public class Radar extends Application {

	/**
	 * Devices that are sent test ads.
	 */
	public static final String[] TEST_DEVICE_IDS = {};

	/**
	 * Last known connectivity: it starts from the active network in onCreate and after that
	 * changes only through connect and disconnect.
	 */
	private boolean connected;
	/**
	 * Listeners are called in the order they were added; a listener added twice is called twice,
	 * and remove drops only its first entry.
	 */
	private List<NetworkStatusListener> listeners = new ArrayList<NetworkStatusListener>();
	private RecorridosManager recorridosManager;
	private ParaderosManager paraderosManager;
	private AssetFileRequestManager assetFileRequestManager;
	private InternetRequestsManager internetRequestsManager;
	private AnalizadorRecorrido analizadorRecorrido;
	private ActualizarMicros actualizarMicros;
	private String tipoProcesadorMicros;
	private String keyCode;

	@Override
	public void onCreate() {
		super.onCreate();
		DBAdapter adapter = new DBAdapter(this);
		recorridosManager = new RecorridosManager(adapter);
		paraderosManager = new ParaderosManager(adapter);
		assetFileRequestManager = new AssetFileRequestManager(this);
		analizadorRecorrido = new AnalizadorRecorrido(this, new ProcesadorMicros(this));

		NetworkInfo red = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network (null) counts as disconnected.
		connected = red != null && red.isConnected();
		// The receiver gets this application and the state just read, so it starts from the same
		// connectivity flag.
		registerReceiver(new ConnectionChangeReceiver(this, connected),
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public boolean isConnected() {
		return connected;
	}

	public void connect() {
		connected = true;
		// Every listener is told, even when the flag was already true.
		for (NetworkStatusListener listener : listeners) {
			listener.onConnected();
		}
	}

	public void disconnect() {
		connected = false;
		for (NetworkStatusListener listener : listeners) {
			listener.onDisconnected();
		}
	}

	public void addNetworkStatusListener(NetworkStatusListener listener) {
		listeners.add(listener);
	}

	public void removeNetworkStatusListener(NetworkStatusListener listener) {
		listeners.remove(listener);
	}

	public RecorridosManager getRecorridosManager() {
		return recorridosManager;
	}

	public ParaderosManager getParaderosManager() {
		return paraderosManager;
	}

	public AssetFileRequestManager getAssetFileRequestManager() {
		return assetFileRequestManager;
	}

	/**
	 * Made on first use: its constructor reads the network, so call this off the main thread.
	 */
	public synchronized InternetRequestsManager getInternetRequestsManager() {
		if (internetRequestsManager == null) {
			internetRequestsManager = new InternetRequestsManager();
		}
		return internetRequestsManager;
	}

	public AnalizadorRecorrido getAnalizadorRecorrido() {
		return analizadorRecorrido;
	}

	/**
	 * The shared update; a new one once the last has finished, since an AsyncTask runs once.
	 */
	public ActualizarMicros getActualizarMicros() {
		// A task that is still pending or running is returned as is, so callers share it instead
		// of starting a second update.
		if (actualizarMicros == null || actualizarMicros.getStatus() == AsyncTask.Status.FINISHED) {
			actualizarMicros = new ActualizarMicros();
		}
		return actualizarMicros;
	}

	public void setTipoProcesadorMicros(String tipoProcesadorMicros) {
		this.tipoProcesadorMicros = tipoProcesadorMicros;
	}

	public String getKeyCode() {
		return keyCode;
	}

	public void setKeyCode(String keyCode) {
		this.keyCode = keyCode;
	}
}
