/*
 * Builds one fragment page for each class name in items and takes each page's title from a fixed
 * table keyed by the class's simple name. The class name both picks the fragment to create and
 * picks its title.
 */
package net.pelnonor.komutta.adapter.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.Arrays;
import java.util.List;

import net.quamevel.transroute.R;

public class TransportPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private List<String> items;

    /** Tab titles of the page classes, in the order of PAGE_CLASSES; a page's title follows its class. */
    private int[] titleIds = {
            R.string.angkot,
            R.string.bus,
            R.string.bus_ac,
            R.string.damri,
            R.string.mini_bus
    };

    private static final List<String> PAGE_CLASSES =
            Arrays.asList("AngkotFragment", "BusFragment", "BusAcFragment", "DamriFragment", "MiniBusFragment");

    public TransportPagerAdapter(FragmentManager fm, Context context, List<String> items) {
        super(fm);
        this.context = context;
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        // Each item must be a fully qualified Fragment class name, and a new instance is created
        // when the pager asks for that page.
        return Fragment.instantiate(context, items.get(position));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The text after the last dot is looked up in PAGE_CLASSES, so "x.BusFragment" gives index
        // 1 and R.string.bus. A name with no dot is used whole, and every simple name must appear
        // in PAGE_CLASSES, since index -1 cannot be used on titleIds.
        return context.getString(titleIds[PAGE_CLASSES.indexOf(items.get(position).substring(items.get(position).lastIndexOf('.') + 1))]);
    }

}
