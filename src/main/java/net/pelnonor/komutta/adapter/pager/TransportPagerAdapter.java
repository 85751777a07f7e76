package net.pelnonor.komutta.adapter.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import net.quamevel.transroute.R;

public class TransportPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private List<String> items;

    /**
     * Tab titles by position. Items must be in this same order, and getPageTitle(position) needs a position
     * below 5.
     */
    private int[] titleIds = {
            R.string.angkot,
            R.string.bus,
            R.string.bus_ac,
            R.string.damri,
            R.string.mini_bus
    };

    public TransportPagerAdapter(FragmentManager fm, Context context, List<String> items) {
        super(fm);
        this.context = context;
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        // Each page is built from the item string at the same position.
        return Fragment.instantiate(context, items.get(position));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(titleIds[position]);
    }

}
