/*
 * Binds each Paradero in the list to a two-line row: the code goes in linea1 and the name in
 * linea2 of the layout given at construction.
 */
package cl.valmeno.transantiago.radar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cl.valmeno.transantiago.radar.dto.Paradero;

/**
 * Shows the chosen stop on two lines: its code, then its name.
 */
public class ParaderoAdapter extends ArrayAdapter<Paradero> {

	private int resource;

	public ParaderoAdapter(Context context, int resource) {
		super(context, resource);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row handed back by the list is reused and only its texts are reset; a new one is
		// inflated without attaching it, because the list adds it to parent itself.
		View view = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(resource, parent, false);
		Paradero paradero = getItem(position);
		((TextView) view.findViewById(R.id.linea1)).setText(paradero.getCodigo());
		((TextView) view.findViewById(R.id.linea2)).setText(paradero.getNombre());
		return view;
	}
}
