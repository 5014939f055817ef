/*
 * Main activity that hosts a two-tab pager: a search tab whose spinners pick route, direction and
 * stop, and a tab of recent searches. The two search buttons and a tap on a recent entry all go
 * through guardarBusqueda. It moves the search to the front of a list of at most ten, saves that
 * list in the "RECIENTES" preferences, refreshes the recents adapter, and then the matching route
 * or stop view is started. The public methods mostrarInit, mostrarInitUpdate and mostrarInfo show
 * notices that can be turned off with flags kept in the "CONFIG_1_1" preferences.
 * avisoNuevaVersion raises an update dialog, and a single onClick serves every dialog button.
 */
package cl.valmeno.transantiago.radar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import cl.valmeno.transantiago.radar.dto.Busqueda;
import cl.valmeno.transantiago.radar.dto.DireccionRecorrido;
import cl.valmeno.transantiago.radar.dto.InfoVersion;
import cl.valmeno.transantiago.radar.dto.Paradero;
import cl.valmeno.transantiago.radar.dto.Recorrido;
import cl.valmeno.transantiago.radar.tasks.RevisarNuevaVersion;

import java.util.ArrayList;
import java.util.List;

public class MenuPrincipal extends ActionBarActivity implements
		DialogInterface.OnClickListener, ActionBar.TabListener,
		AdapterView.OnItemClickListener {

	TabsAdapter tabsAdapter;
	ViewPager viewPager;
	/**
	 * Version check started by mostrarInfo; kept so onDestroy can cancel it while it is still
	 * running.
	 */
	RevisarNuevaVersion revisarNuevaVersion;
	private static final int DIALOG_INIT = 100;
	private static final int DIALOG_UPDATE = 110;
	private static final int DIALOG_INFO = 120;
	private static final int DIALOG_VERSION = 130;
	/**
	 * Set by avisoNuevaVersion before showDialog, because onCreateDialog reads it to build the
	 * version message.
	 */
	private InfoVersion version;
	/**
	 * The version dialog as created, so onClick can tell its positive button apart from those of
	 * the other dialogs.
	 */
	private Dialog dialogoVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_principal);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		tabsAdapter = new TabsAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.container);
		viewPager.setAdapter(tabsAdapter);
		// Swiping the pager selects the matching tab, and onTabSelected moves the pager when a tab
		// is tapped, so the two stay in step.
		viewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						actionBar.setSelectedNavigationItem(position);
					}
				});

		// Tabs are added in pager order, so BUSCAR is position 0 and RECIENTES is position 1, the
		// positions that the fragment tags in getBuscadorFragment and getAdapterRecientes depend
		// on.
		actionBar.addTab(actionBar.newTab().setText("BUSCAR")
				.setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText("RECIENTES")
				.setTabListener(this));
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		// The list is backed by AdapterRecientes, so the tapped row is a saved Busqueda.
		AdapterRecientes adapter = (AdapterRecientes) parent.getAdapter();
		Busqueda busqueda = adapter.getItem(position);

		// Saving it again moves the tapped entry to the top of the recents before the new view
		// opens.
		guardarBusqueda(busqueda);

		if (busqueda.getTipo() == Busqueda.Tipo.RECORRIDO) {
			Intent i = new Intent(this, VistaPorRecorrido.class);

			i.putExtra("RECORRIDO", busqueda.getCodRecorrido());
			i.putExtra("COD_DIRECCION", busqueda.getCodDireccion());
			i.putExtra("DIRECCION", busqueda.getNombreDireccion());
			i.putExtra("COD_PARADERO", busqueda.getCodParadero());
			startActivity(i);
		} else if (busqueda.getTipo() == Busqueda.Tipo.PARADERO) {
			Intent i = new Intent(this, VistaPorParadero.class);

			i.putExtra("PARADERO", busqueda.getNombreParadero());
			i.putExtra("COD_PARADERO", busqueda.getCodParadero());
			startActivity(i);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_principal, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			Intent i = new Intent(this, Opciones.class);
			startActivity(i);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private Fragment getBuscadorFragment() {
		// Finds the search tab's fragment by the tag built from the pager id and position 0; the
		// result is null if that page has not been created.
		return getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.container + ":0");
	}

	private AdapterRecientes getAdapterRecientes() {
		// Same lookup for position 1; the call on the result fails if the recents page has not
		// been created yet.
		RecientesFragment recientesFragment = (RecientesFragment) getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.container + ":1");
		return recientesFragment.getAdapterRecientes();
	}

	/**
	 * Handles a route search; all three spinners must have a selection, otherwise only a toast is
	 * shown.
	 */
	public void onRecorrido(View v) {
		Fragment fragment = getBuscadorFragment();

		Spinner comboRecorrido = (Spinner) fragment.getView().findViewById(
				R.id.comboRecorrido);
		Recorrido recorrido = (Recorrido) comboRecorrido.getSelectedItem();

		Spinner comboDireccion = (Spinner) fragment.getView().findViewById(
				R.id.comboDireccion);
		DireccionRecorrido direccion = (DireccionRecorrido) comboDireccion
				.getSelectedItem();

		Spinner comboParadero = (Spinner) fragment.getView().findViewById(
				R.id.comboParadero);
		Paradero paradero = (Paradero) comboParadero.getSelectedItem();

		if (recorrido != null && direccion != null && paradero != null) {
			Intent i = new Intent(this, VistaPorRecorrido.class);

			i.putExtra("RECORRIDO", recorrido.getCodigo());
			i.putExtra("COD_DIRECCION", direccion.getCodigo());
			i.putExtra("DIRECCION", direccion.getNombre());
			i.putExtra("COD_PARADERO", paradero.getCodigo());

			Busqueda busqueda = new Busqueda();

			busqueda.setTipo(Busqueda.Tipo.RECORRIDO);
			busqueda.setCodRecorrido(recorrido.getCodigo());
			busqueda.setCodDireccion(direccion.getCodigo());
			busqueda.setCodParadero(paradero.getCodigo());
			busqueda.setNombreDireccion(direccion.getNombre());
			busqueda.setNombreParadero(paradero.getNombre());

			// The search is recorded in the recents before the route view opens.
			guardarBusqueda(busqueda);

			startActivity(i);
		} else {
			Toast.makeText(this, "Falta información para realizar la búsqueda",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void onParadero(View v) {
		Fragment fragment = getBuscadorFragment();

		Spinner comboParadero = (Spinner) fragment.getView().findViewById(
				R.id.comboParadero);
		Paradero paradero = (Paradero) comboParadero.getSelectedItem();

		if (paradero == null) {
			Toast.makeText(this, "Falta información para realizar la búsqueda",
					Toast.LENGTH_SHORT).show();
		} else {
			Intent i = new Intent(this, VistaPorParadero.class);

			i.putExtra("PARADERO", paradero.getNombre());
			i.putExtra("COD_PARADERO", paradero.getCodigo());

			Busqueda busqueda = new Busqueda();

			busqueda.setTipo(Busqueda.Tipo.PARADERO);
			// Stop searches carry blank route fields, the same values cargarListaRecientes
			// supplies when a key is absent.
			busqueda.setCodRecorrido("");
			busqueda.setCodDireccion("");
			busqueda.setNombreDireccion("");
			busqueda.setCodParadero(paradero.getCodigo());
			busqueda.setNombreParadero(paradero.getNombre());

			guardarBusqueda(busqueda);

			startActivity(i);
		}
	}

	private void guardarBusqueda(Busqueda busqueda) {

		List<Busqueda> lista = cargarListaRecientes();
		// Relies on Busqueda's equals to recognise a repeat of an earlier search.
		int pos = lista.indexOf(busqueda);

		// A repeat is moved to the front, so the size does not change and no trimming is needed;
		// for example, a match at index 3 of 10 is removed and then inserted at 0, leaving 10
		// entries.
		if (pos >= 0) {
			lista.remove(pos);
			lista.add(0, busqueda);
		} else {
			lista.add(0, busqueda);
			// A new entry can push the list past ten: 10 saved entries plus the new one make 11,
			// and the oldest, at index 10, is dropped.
			while (lista.size() > 10) {
				lista.remove(lista.size() - 1);
			}
		}

		guardarListaRecientes(lista);
		// Reloads the recents adapter from preferences so the tab shows the list just committed.
		llenarAdapterRecientes(getAdapterRecientes());
	}

	/**
	 * Replaces the adapter's contents with the saved list in stored order, newest first.
	 */
	public void llenarAdapterRecientes(AdapterRecientes adapter) {
		List<Busqueda> lista = cargarListaRecientes();

		adapter.clear();

		for (Busqueda busqueda : lista) {
			adapter.add(busqueda);
		}
	}

	private void guardarListaRecientes(List<Busqueda> lista) {
		SharedPreferences pref = getSharedPreferences("RECIENTES",
				MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();

		// Clearing first removes the keys of entries beyond the new size, so no stale indexed keys
		// remain.
		ed.clear();

		// TOTAL tells cargarListaRecientes how many indexed key groups to read; entry i is stored
		// under keys ending in i.
		ed.putInt("TOTAL", lista.size());
		int pos = 0;
		for (Busqueda busqueda : lista) {

			// Only the first character of the type's string form is stored; cargarListaRecientes
			// maps "R" and "P" back to a type.
			ed.putString("TIPO_" + pos, busqueda.getTipo().toString()
					.substring(0, 1));
			ed.putString("COD_RECORRIDO_" + pos, busqueda.getCodRecorrido());
			ed.putString("COD_DIRECCION_" + pos, busqueda.getCodDireccion());
			ed.putString("NOM_DIRECCION_" + pos, busqueda.getNombreDireccion());
			ed.putString("COD_PARADERO_" + pos, busqueda.getCodParadero());
			ed.putString("NOM_PARADERO_" + pos, busqueda.getNombreParadero());

			pos++;
		}

		// commit writes synchronously, so the llenarAdapterRecientes reload that follows in
		// guardarBusqueda sees the new list.
		ed.commit();

	}

	private void limpiarListaRecientes() {
		SharedPreferences pref = getSharedPreferences("RECIENTES", MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();

		// With every key removed, TOTAL reads as 0 and cargarListaRecientes returns an empty list.
		ed.clear();

		ed.commit();
	}

	public List<Busqueda> cargarListaRecientes() {
		List<Busqueda> lista = new ArrayList<Busqueda>();
		SharedPreferences pref = getSharedPreferences("RECIENTES",
				MODE_PRIVATE);

		// When TOTAL is missing, as on first run, it reads as 0 and an empty list is returned.
		int total = pref.getInt("TOTAL", 0);

		for (int i = 0; i < total; i++) {
			Busqueda busqueda = new Busqueda();
			// A missing type defaults to a route search; a letter other than R or P leaves the
			// type unset.
			String t = pref.getString("TIPO_" + i, "R");
			if (t.equals("R")) {
				busqueda.setTipo(Busqueda.Tipo.RECORRIDO);
			} else if (t.equals("P")) {
				busqueda.setTipo(Busqueda.Tipo.PARADERO);
			}
			busqueda.setCodRecorrido(pref.getString("COD_RECORRIDO_" + i, ""));
			busqueda.setCodDireccion(pref.getString("COD_DIRECCION_" + i, ""));
			busqueda.setNombreDireccion(pref.getString("NOM_DIRECCION_" + i,
					""));
			busqueda.setCodParadero(pref.getString("COD_PARADERO_" + i, ""));
			busqueda.setNombreParadero(pref.getString("NOM_PARADERO_" + i, ""));
			lista.add(busqueda);
		}

		return lista;
	}

	public void mostrarInit() {
		// Shown only while the INIT_PRINCIPAL flag is absent or true; a positive click on a
		// non-version dialog sets it to false.
		if (estadoInit()) {
			showDialog(DIALOG_INIT);
		}
	}

	public void mostrarInitUpdate() {
		// Uses the same INIT_PRINCIPAL flag as mostrarInit, so dismissing either notice with its
		// positive button stops both from showing again.
		if (estadoInit()) {
			showDialog(DIALOG_UPDATE);
		}
	}

	public void avisoNuevaVersion(InfoVersion version) {
		this.version = version;
		showDialog(DIALOG_VERSION);
	}

	private void habilitarBotones() {
		Radar radar = (Radar) getApplication();
		// Buttons are enabled only when connected; otherwise they keep whatever state they already
		// have.
		if (radar.isConnected()) {

			Fragment fragment = getBuscadorFragment();

			Button botonBuscar = (Button) fragment.getView().findViewById(
					R.id.botonBuscar);
			Button botonParadero = (Button) fragment.getView().findViewById(
					R.id.botonParadero);

			botonBuscar.setEnabled(true);
			botonParadero.setEnabled(true);

		}
	}

	public void mostrarInfo() {
		habilitarBotones();

		// Revisar si existe una nueva version
		revisarNuevaVersion = new RevisarNuevaVersion(this,
				(Radar) getApplication());
		// A new task is created on each call because an AsyncTask instance runs only once; the
		// field keeps the latest one for onDestroy.
		revisarNuevaVersion.execute();

		// The instructions keep appearing until the user presses the neutral button.
		if (estadoInfo()) {
			showDialog(DIALOG_INFO);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// cancel(true) may interrupt the background thread; a task that has finished or never
		// started is left alone.
		if (revisarNuevaVersion != null
				&& revisarNuevaVersion.getStatus() == AsyncTask.Status.RUNNING) {
			revisarNuevaVersion.cancel(true);
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog dialog = null;
		StringBuilder message;
		switch (id) {
		case DIALOG_INIT:
			builder.setCancelable(true);

			builder.setTitle("Carga inicial");

			message = new StringBuilder();
			message.append("Radar Transantiago realiza una carga inicial de recorridos y paraderos que puede tardar unos minutos.\n\n");
			message.append("Por favor espere hasta que las opciones estén disponibles.");

			builder.setMessage(message.toString());
			builder.setPositiveButton("Está bien", this);

			dialog = builder.create();
			break;
		case DIALOG_UPDATE:
			builder.setCancelable(true);

			builder.setTitle("Actualizacion de Recorridos");

			message = new StringBuilder();
			message.append("Se estan actualizando los recorridos de Radar Transantigo, esta operacion puede tardar unos minutos.\n\n");
			message.append("Por favor espere hasta que las opciones estén disponibles.");

			builder.setMessage(message.toString());
			builder.setPositiveButton("Está bien", this);

			dialog = builder.create();
			break;
		case DIALOG_INFO:
			builder.setTitle("Instrucciones de uso");

			message = new StringBuilder();
			message.append("* Seleccione su recorrido, direccion y paradero.\n");
			message.append("* Presione VER RECORRIDO, para ver el recorrido completo.\n");
			message.append("* Presione VER PARADERO, para ver los buses que se dirigen al paradero.\n");

			builder.setMessage(message.toString());

			builder.setCancelable(true);

			builder.setPositiveButton("Está bien", this);
			builder.setNeutralButton("No mostrar mas este mensaje", this);

			dialog = builder.create();
			break;

		case DIALOG_VERSION:
			builder.setTitle("Nueva Versión disponible!");

			message = new StringBuilder();
			message.append("Versión " + version.getId() + ":\n");
			// Version notes are separated by underscores, and each note becomes a bullet:
			// "Mejoras_Correcciones" gives "* Mejoras.\n* Correcciones.\n".
			String[] messages = version.getMessage().split("_");
			for (int i = 0; i < messages.length; i++) {
				message.append("* ");
				message.append(messages[i]);
				message.append(".\n");
			}

			builder.setMessage(message.toString());

			builder.setCancelable(true);

			builder.setPositiveButton("Actualizar", this);
			builder.setNegativeButton("Cancelar", this);

			dialog = builder.create();
			dialogoVersion = dialog;
			break;

		}
		return dialog;
	}

	private void irActualizar() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + getPackageName()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			Toast.makeText(this, "No se pudo abrir Google Play Store",
					Toast.LENGTH_SHORT).show();

		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// One handler serves all four dialogs: the version notice's positive button opens the
		// store, that of the others hides the init notices from then on.
		switch (which) {
		case Dialog.BUTTON_POSITIVE:
			if (dialog == dialogoVersion) {
				irActualizar();
			} else {
				noMostrarMasInit();
			}

			break;
		// Only the instructions dialog has a neutral button; the version dialog's negative button
		// matches no case and only dismisses.
		case Dialog.BUTTON_NEUTRAL:
			noMostrarMasInfo();

			break;
		}
		// Every button, whatever it did, ends by dismissing its dialog.
		dialog.dismiss();
	}

	private void noMostrarMasInit() {
		// Both flags live in CONFIG_1_1 and default to true in estadoInit and estadoInfo, so each
		// notice shows until a button turns it off.
		SharedPreferences pref = getSharedPreferences("CONFIG_1_1",
				MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();

		ed.putBoolean("INIT_PRINCIPAL", false);

		ed.commit();
	}

	private void noMostrarMasInfo() {
		SharedPreferences pref = getSharedPreferences("CONFIG_1_1",
				MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();

		ed.putBoolean("INFO_PRINCIPAL", false);

		ed.commit();
	}

	private boolean estadoInit() {

		SharedPreferences pref = getSharedPreferences("CONFIG_1_1",
				MODE_PRIVATE);

		return pref.getBoolean("INIT_PRINCIPAL", true);
	}

	private boolean estadoInfo() {

		SharedPreferences pref = getSharedPreferences("CONFIG_1_1",
				MODE_PRIVATE);

		return pref.getBoolean("INFO_PRINCIPAL", true);
	}

	/**
	 * Stored version number, or 0 when none has been saved; written by setVersionInterna.
	 */
	public int getVersionInterna() {
		SharedPreferences pref = getSharedPreferences("CONFIG_1_1",
				MODE_PRIVATE);

		return pref.getInt("VERSION_INTERNA", 0);
	}

	public void setVersionInterna(int version) {
		SharedPreferences pref = getSharedPreferences("CONFIG_1_1",
				MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();

		ed.putInt("VERSION_INTERNA", version);

		ed.commit();
	}
}
