/*
 * Shows recent searches as list rows, picking one of two layouts by the item's type. A route
 * search shows an icon keyed by the first character of its route code, the text "code hacia
 * direction" and the stop name. A stop search shows the fixed stop icon and splits the stop name
 * at its first slash into two lines. resIdMap is filled once in the constructor and read on every
 * row. Each call inflates a new view and does not reuse convertView.
 */
package cl.valmeno.transantiago.radar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cl.valmeno.transantiago.radar.dto.Busqueda;

import java.util.HashMap;

public class AdapterRecientes extends ArrayAdapter<Busqueda> {
	
	/**
	 * Keys are the first character of a route code, or "PARADA" for the stop icon; every route
	 * code shown must start with one of these keys.
	 */
	HashMap<String, Integer> resIdMap = new HashMap<>();

	public AdapterRecientes(Context context, int resource) {
		super(context, resource);
		resIdMap.put("B", R.drawable.redbus_2);
		resIdMap.put("C", R.drawable.redbus_2);
		resIdMap.put("D", R.drawable.express_2);
		resIdMap.put("E", R.drawable.vule_2);
		resIdMap.put("F", R.drawable.stp_2);
		resIdMap.put("G", R.drawable.subus_2);
		resIdMap.put("H", R.drawable.vule_2);
		resIdMap.put("I", R.drawable.vule_2);
		resIdMap.put("J", R.drawable.metbus_2);
		resIdMap.put("1", R.drawable.alsacia_1);
		resIdMap.put("2", R.drawable.subus_1);
		resIdMap.put("3", R.drawable.vule_1);
		resIdMap.put("4", R.drawable.express_1);
		resIdMap.put("5", R.drawable.metbus_1);
		resIdMap.put("7", R.drawable.stp_1);
		resIdMap.put("PARADA", R.drawable.parada);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	private View getCustomView(int position, View convertView, ViewGroup parent) {
		Busqueda valor = getItem(position);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = null;
		if(valor.getTipo() == Busqueda.Tipo.RECORRIDO) {
			view = inflater.inflate(R.layout.reciente_recorrido, parent, false);
			ImageView codigo = (ImageView) view.findViewById(R.id.tipo);
			// Only the first character selects the icon, so a code "D12" uses the "D" entry; the
			// code must be non-empty for substring(0, 1).
			codigo.setImageResource(resIdMap.get(valor.getCodRecorrido().substring(0, 1)));
			TextView linea1 = (TextView) view.findViewById(R.id.linea1);
			linea1.setText(valor.getCodRecorrido() + " hacia " + valor.getNombreDireccion());
			TextView linea2 = (TextView) view.findViewById(R.id.linea2);
			linea2.setText(valor.getNombreParadero());
		} else if(valor.getTipo() == Busqueda.Tipo.PARADERO) {
			view = inflater.inflate(R.layout.reciente_paradero, parent, false);
			ImageView codigo = (ImageView) view.findViewById(R.id.tipo);
			codigo.setImageResource(resIdMap.get("PARADA"));
			String paradero = valor.getNombreParadero();
			// posCorte is the first slash in the name, and both split branches cut the second line
			// from it.
			int posCorte = paradero.indexOf("/");
			if (posCorte >= 0) {
				// Example "AV. UNO ESQ. / CALLE DOS": posEsq is 7, so line one is "AV. UNO";
				// posCorte is 13, so line two is "esq. CALLE DOS".
				int posEsq = paradero.indexOf(" ESQ. /");
				if (posEsq >= 0) {
					TextView linea1 = (TextView) view.findViewById(R.id.linea1);
					linea1.setText(paradero.substring(0, posEsq));
					TextView linea2 = (TextView) view.findViewById(R.id.linea2);
					// posCorte + 2 skips the slash and the character after it; if nothing follows,
					// line two keeps the layout's default text.
					if (posCorte + 2 < paradero.length()) {
						linea2.setText("esq. " + paradero.substring(posCorte + 2));
					}
				} else {
					TextView linea1 = (TextView) view.findViewById(R.id.linea1);
					// Example "AV. UNO / CALLE DOS" gives "AV. UNO " and "CALLE DOS"; any space
					// before the slash stays on line one.
					linea1.setText(paradero.substring(0, posCorte));
					TextView linea2 = (TextView) view.findViewById(R.id.linea2);
					if (posCorte + 2 < paradero.length()) {
						linea2.setText(paradero.substring(posCorte + 2));
					}
				}
			} else {
				// With no slash the whole name goes on line one and line two is left untouched.
				TextView linea1 = (TextView) view.findViewById(R.id.linea1);
				linea1.setText(paradero);
			}
		}
		return view;
	}
}
