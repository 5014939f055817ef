package cl.valmeno.transantiago.radar;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The route prefixes of the first spinner, one row each.
 */
public class PrefixAdapter extends ArrayAdapter<String> {

	public PrefixAdapter(Context context, int resource) {
		super(context, resource);
	}
}
