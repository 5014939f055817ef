/*
 * Activity for one bus route in one direction. It hosts VistaPorRecorridoFragment and adds a
 * refresh action that reruns the bus update task owned by the Radar application. It uses old-style
 * managed dialogs: showDialog calls onCreateDialog once per id and onPrepareDialog on every show,
 * which saves the dialog instance in a field. onClick then tells the dialogs apart by comparing
 * against those fields. Two preferences decide whether the help dialogs appear. irAParadero
 * scrolls the route to the stop passed in the intent.
 */
package cl.valmeno.transantiago.radar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cl.valmeno.radar.SimpleView;
import cl.valmeno.transantiago.radar.dto.DistanciaMicro;
import cl.valmeno.transantiago.radar.dto.Micro;
import cl.valmeno.transantiago.radar.dto.Paradero;
import cl.valmeno.transantiago.radar.tasks.ActualizarMicros;

import java.util.ArrayList;

/**
 * Actividad que muestra la información de un recorrido específico.
 *
 */
public class VistaPorRecorrido extends VistaResultados implements DialogInterface.OnClickListener{
	
	/**
	 * Ids passed to showDialog and matched in onCreateDialog, onPrepareDialog and the dismiss
	 * logic. They must stay distinct.
	 */
	private static final int DIALOG_VER_PARADERO = 100;
	private static final int DIALOG_VER_MICRO = 110;
	private static final int DIALOG_INFO = 120;
	private static final int DIALOG_CORTO = 140;
	
	/**
	 * Each field is set in onPrepareDialog and cleared in onClick. They let one listener work out
	 * which dialog was clicked.
	 */
	DialogInterface paraderoDialog;
	DialogInterface microDialog;
	DialogInterface infoDialog;
	DialogInterface cortoDialog;
	
	/**
	 * Set just before showDialog, because onPrepareDialog and verParadero read them.
	 */
	Paradero paraderoSeleccionado;
	Micro microSeleccionada;
	
	/**
	 * Stop code from the intent, used by the fragment arguments and by irAParadero.
	 */
	String codParadero;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vista_por_recorrido);

		Intent intent = getIntent(); 
		String recorrido = intent.getStringExtra("RECORRIDO");
		String direccion = intent.getStringExtra("DIRECCION");
		String codDireccion = intent.getStringExtra("COD_DIRECCION");
		codParadero = intent.getStringExtra("COD_PARADERO");
		
		setTitle(recorrido + " hacia "+ direccion);
		
	
		// On recreation the fragment manager restores the existing fragment, and adding another
		// one would stack a second copy in the container.
		if(savedInstanceState==null){
			Fragment fragment = new VistaPorRecorridoFragment();
			Bundle fragmentArgs = new Bundle();
			
			fragmentArgs.putString("RECORRIDO", recorrido);
			fragmentArgs.putString("COD_DIRECCION", codDireccion);
			fragmentArgs.putString("COD_PARADERO", codParadero);
			
			fragment.setArguments(fragmentArgs);
			getSupportFragmentManager().beginTransaction()
			.add(R.id.container, fragment).commit();
		}
		
	}





	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.vista_por_recorrido, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Radar  radar = (Radar)getApplication();
		ActualizarMicros actualizarMicros = radar.getActualizarMicros();
		// The task is kept by the application object, so it would otherwise keep running after
		// this screen closes.
		if(actualizarMicros.getStatus()== AsyncTask.Status.RUNNING){
			actualizarMicros.cancel(true);
		}

	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		boolean res;
		int id = item.getItemId();
		if (id == R.id.action_refresh) {
			actualizar();
			res=true;
		}else if(id == R.id.action_settings){
			Intent i = new Intent(this, Opciones.class);
            startActivity(i);
            res=true;
		}else{
			res = super.onOptionsItemSelected(item);
		}

		return res;
	}




	public void actualizar(){
		Radar  radar = (Radar)getApplication();
		ActualizarMicros actualizarMicros = radar.getActualizarMicros();
		
		if(radar.isConnected()){
			// A task that is already running is left alone, so repeated taps do not start
			// overlapping updates.
			if (actualizarMicros.getStatus()!= AsyncTask.Status.RUNNING){
				Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);

				ProgressBar barraActualizar = (ProgressBar)fragment.getView().findViewById(R.id.barraActualizar);
				TextView labelStatus = (TextView)fragment.getView().findViewById(R.id.labelStatus);
				SimpleView vistaParaderos = (SimpleView)fragment.getView().findViewById(R.id.vistaSimpleRecorrido);
				
				// Before the stops have loaded, a refresh does nothing.
				if(vistaParaderos.isInicializada()){
					actualizarMicros.init(radar, barraActualizar, labelStatus, vistaParaderos, false);
					actualizarMicros.execute();
				}
			}
		}else{
			Toast.makeText(this, "Red desconectada", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void setParaderoSeleccionado(Paradero paradero){
		// A null stop is ignored and no dialog is shown.
		if(paradero!=null){
			paraderoSeleccionado = paradero;
			showDialog(DIALOG_VER_PARADERO);
		}
	}
	
	public void setMicroSeleccionada(Micro micro){
		if(micro!=null){
			microSeleccionada = micro;
			showDialog(DIALOG_VER_MICRO);
		}
	}
	
	public void mostrarInfo(){
		// Both flags default to true, so the instructions appear first. The short-update notice
		// appears only after the user has turned the instructions off with the neutral button.
		if(estadoInfo()){
			showDialog(DIALOG_INFO);
			
		}else if(estadoCorto()){
			showDialog(DIALOG_CORTO);
		}
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		StringBuilder bld;

		switch (id) {
		case DIALOG_INFO:
			builder.setTitle("Instrucciones de uso");

			bld = new StringBuilder();

			bld.append("* Para actualizar el estado de los buses utilice la acci\u00f3n actualizar en la esquina superior derecha.\n");
			bld.append("* En el men\u00fa de opciones puede activar la actualizaci\u00f3n de buses solo hasta el paradero seleccionado.\n");
			bld.append("* Seleccione un bus para poder corregir el tipo de bus");

			builder.setMessage(bld.toString());

			builder.setCancelable(true);
			builder.setPositiveButton("Está bien", this);
			builder.setNeutralButton("No mostrar mas este mensaje", this);

			dialog = builder.create();
			break;
		case DIALOG_CORTO:
			builder.setTitle("Opción de actualizacion corta");

			bld = new StringBuilder();

			bld.append("* Se ha agregado la opción de actualizar los buses sólo hasta el paradero selecionado.\n");
			bld.append("* Esta característica se puede desactivar en el menú de opciones\n");

			builder.setMessage(bld.toString());

			builder.setCancelable(true);
			builder.setPositiveButton("Está bien", this);
			builder.setNeutralButton("No mostrar mas este mensaje", this);

			dialog = builder.create();
			break;

		// This message only covers the first creation. onPrepareDialog replaces it on every show
		// with the current stop, using a " - " separator.
		case DIALOG_VER_PARADERO:
			builder.setMessage("Desea ver la información del paradero "+paraderoSeleccionado.getCodigo() +" "+ paraderoSeleccionado.getNombre());

			builder.setCancelable(true);
			builder.setPositiveButton("Si", this);
			builder.setNegativeButton("No", this);

			dialog = builder.create();
			break;
		case DIALOG_VER_MICRO:
			// Starts empty. onPrepareDialog fills it each time with the selected bus's distances.
			// The null listener means tapping a row does nothing.
			ArrayAdapter<DistanciaMicro> adapter = new ArrayAdapter<DistanciaMicro>(this, android.R.layout.simple_list_item_1,new ArrayList<DistanciaMicro>());
			
			builder.setAdapter(adapter, null);
			builder.setTitle("Tiempos de espera");
			builder.setCancelable(true);
			builder.setNeutralButton("Cerrar", this);

			dialog = builder.create();
			break;

		default:
			dialog = null;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_VER_PARADERO:
			((AlertDialog) dialog).setMessage("Desea ver la información del paradero "+paraderoSeleccionado.getCodigo() +" - "+ paraderoSeleccionado.getNombre());
			paraderoDialog = dialog;

			break;
		case DIALOG_VER_MICRO:
			@SuppressWarnings("unchecked")
			ArrayAdapter<DistanciaMicro> adapter = (ArrayAdapter<DistanciaMicro>) ((AlertDialog) dialog).getListView().getAdapter();
			adapter.clear();
			// The list is cleared and refilled so a reused dialog does not show the previous bus.
			for (DistanciaMicro distancia : microSeleccionada.getDistancias()){
				adapter.add(distancia);
			}
			microDialog = dialog;

			break;
		case DIALOG_INFO:
			this.infoDialog = dialog;
			break;
		case DIALOG_CORTO:
			this.cortoDialog = dialog;
			break;
		default:
			break;
		}
	}
	
	

	@Override
	public void onBackPressed() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
		SimpleView vistaParaderos = (SimpleView)fragment.getView().findViewById(R.id.vistaSimpleRecorrido);
		Radar radar = (Radar)getApplication();
		ActualizarMicros actualizarMicros = radar.getActualizarMicros();
		// Back is blocked while the stops are loading or a bus update is running, and a toast
		// explains why.
		if(vistaParaderos!=null && !vistaParaderos.isInicializada()){
			Toast.makeText(this, "Espere la carga de paraderos", Toast.LENGTH_SHORT).show();
		}else if(actualizarMicros.getStatus()== AsyncTask.Status.RUNNING){
			Toast.makeText(this, "Espere la actualizacion de buses", Toast.LENGTH_SHORT).show();
		}else{
			super.onBackPressed();
		}
		
			
	}
	

	/**
	 * All dialogs share this listener. The field that holds the clicked dialog marks the one being
	 * answered, and it is cleared so later clicks are not routed to it.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Radar radar = (Radar)getApplication();
		ActualizarMicros actualizarMicros = radar.getActualizarMicros();
		// Only the stop dialog's positive button acts. It opens the stop unless an update is
		// running.
		if(dialog==paraderoDialog){
			paraderoDialog = null;
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				if(actualizarMicros.getStatus()== AsyncTask.Status.RUNNING){
					Toast.makeText(this, "Espere la actualizacion de buses", Toast.LENGTH_SHORT).show();
				}else{
					verParadero();
				}

				break;
			default:
				break;
			}
		}
		
		if(dialog==infoDialog){
			infoDialog = null;
			switch (which) {
			// The neutral button is the "don't show again" choice, which turns off that dialog's
			// preference.
			case DialogInterface.BUTTON_NEUTRAL:
				noMostrarMasInfo();
				break;
			default:
				break;
			}
		}
		
		if(dialog==cortoDialog){
			cortoDialog = null;
			switch (which) {
			case DialogInterface.BUTTON_NEUTRAL:
				noMostrarMasCorto();
				break;
			default:
				break;
			}
		}
		
		if(dialog==microDialog){
			microDialog = null;
		}
		
		// Every click dismisses the dialog, including buttons that trigger no other action.
		dialog.dismiss();
	}
	
	private void noMostrarMasInfo(){
		// Stores false under INFO_RECORRIDOS in the CONFIG_1_1 file, which is what estadoInfo
		// reads. commit writes synchronously.
		SharedPreferences pref = getSharedPreferences("CONFIG_1_1", MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		ed.putBoolean("INFO_RECORRIDOS", false);
		ed.commit();
	}

	private boolean estadoInfo() {
		SharedPreferences pref = getSharedPreferences(
				"CONFIG_1_1", MODE_PRIVATE);
		return pref.getBoolean("INFO_RECORRIDOS",
				true);
	}
	
	private void noMostrarMasCorto(){
		// Same file as the instructions flag, but the key is INFO_CORTO, which estadoCorto reads.
		SharedPreferences pref = getSharedPreferences("CONFIG_1_1", MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		ed.putBoolean("INFO_CORTO", false);
		ed.commit();
	}
	
	private boolean estadoCorto() {
		SharedPreferences pref = getSharedPreferences(
				"CONFIG_1_1", MODE_PRIVATE);
		return pref.getBoolean("INFO_CORTO",
				true);
	}
	

	public void verParadero(){
		// Passes the selected stop using the same PARADERO and COD_PARADERO keys that
		// VistaPorParaderoFragment reads from its arguments.
		Intent intent = new Intent(this, VistaPorParadero.class);
		intent.putExtra("PARADERO", paraderoSeleccionado.getNombre());
		intent.putExtra("COD_PARADERO", paraderoSeleccionado.getCodigo());
		startActivity(intent);
	}
	
	/**
	 * Scrolls the route view to the stop in codParadero. It retries every 500 ms while the view is
	 * not loaded or the stop is not found, and stops once the screen is closed.
	 */
	public void irAParadero(){
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
		// Returning here ends the retry loop once the fragment or its view is gone.
		if(fragment==null || fragment.getView()==null){
			return;
		}
		SimpleView vistaRecorrido = (SimpleView)fragment.getView().findViewById(R.id.vistaSimpleRecorrido);
		if(vistaRecorrido.isInicializada()){
			int posicion = vistaRecorrido.getPosicionParadero(codParadero);
			// A negative position means the stop code is not in the loaded route yet.
			if(posicion<0){
				Handler handler = new Handler();
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						irAParadero();
					}
				};
				handler.postDelayed(runnable, 500);
			}else{
				vistaRecorrido.scrollToPos(posicion);
				// Asks for a redraw so the new scroll position is shown.
				vistaRecorrido.postInvalidate();
			}
		}else{
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					irAParadero();
				}
			};
			handler.postDelayed(runnable, 500);
		}
	}
}
