/*
 * Callbacks an object registers with the application to hear about network connection changes.
 */
package cl.valmeno.transantiago.radar;

public interface NetworkStatusListener {
	public void onConnected();

	public void onDisconnected();
}
