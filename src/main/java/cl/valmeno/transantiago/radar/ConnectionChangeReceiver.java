/*
 * Turns connectivity broadcasts into calls to Radar.connect or Radar.disconnect, but only when the
 * state changes. The last known state lives in connected, seeded by the constructor. A missing
 * active network counts as disconnected. An active network that is not yet connected triggers
 * neither call.
 */
package cl.valmeno.transantiago.radar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/*
 * Receptor de cambios de conexion
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	private Radar app;
	/**
	 * Guards against repeated broadcasts of the same state calling the app again.
	 */
	private boolean connected;

	public ConnectionChangeReceiver(Radar app, boolean connected) {
		this.app = app;
		this.connected = connected;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		if (activeNetInfo != null) {
			// An active but unconnected network leaves the state unchanged.
			if(activeNetInfo.isConnected()) {
				connected(context, activeNetInfo);
			}
		} else {
			disconnected(context);
		}
	}

	private void disconnected(Context context) {
		if(connected) {
			connected = false;
			//Enlace a red caida
			app.disconnect();
		}
	}

	private void connected(Context context, NetworkInfo activeNetInfo) {
		if (!connected) {
			connected = true;
			//Enlace por red establecido
			app.connect();
		}
	}
}
