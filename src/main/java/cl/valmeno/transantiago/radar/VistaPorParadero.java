package cl.valmeno.transantiago.radar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Actividad que muestra los buses que se dirigen a un paradero. It needs the "PARADERO" and
 * "COD_PARADERO" extras.
 */
public class VistaPorParadero extends VistaResultados {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vista_por_recorrido);

		Intent intent = getIntent();
		String paradero = intent.getStringExtra("PARADERO");
		String codParadero = intent.getStringExtra("COD_PARADERO");

		setTitle(paradero);

		// As in VistaPorRecorrido, a recreated activity gets its fragment back from the manager.
		if (savedInstanceState == null) {
			Fragment fragment = new VistaPorParaderoFragment();
			Bundle fragmentArgs = new Bundle();

			fragmentArgs.putString("PARADERO", paradero);
			fragmentArgs.putString("COD_PARADERO", codParadero);

			fragment.setArguments(fragmentArgs);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, fragment).commit();
		}
	}
}
