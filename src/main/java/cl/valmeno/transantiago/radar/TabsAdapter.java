/*
 * Gives the pager a new MenuPrincipalFragment for page 0 and a RecientesFragment for any other
 * position; getCount fixes the pages at two.
 */
package cl.valmeno.transantiago.radar;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The two tabs of MenuPrincipal: BUSCAR and RECIENTES.
 */
public class TabsAdapter extends FragmentPagerAdapter {

	public TabsAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return position == 0 ? new MenuPrincipalFragment() : new RecientesFragment();
	}

	@Override
	public int getCount() {
		return 2;
	}
}
