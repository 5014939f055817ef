package cl.valmeno.transantiago.radar;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings: prefActualizaCorto (update only up to the chosen stop) and prefActualizaParaderos
 * (the stops past it that are updated too), read by ActualizarMicros.
 */
public class Opciones extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferencias);
	}
}
