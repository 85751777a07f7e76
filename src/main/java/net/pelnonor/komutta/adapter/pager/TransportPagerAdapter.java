package net.pelnonor.komutta.adapter.pager;

import android.content.Context;
import android.support.v4.a.j;
import android.support.v4.a.o;
import android.support.v4.a.t;

import java.util.List;

import net.quamevel.transroute.R;

public class TransportPagerAdapter extends t {

    private Context context;
    private List<String> items;

    /**
     * Tab titles by position. Items must be in this same order, and b(position) needs a position
     * below 5.
     */
    private int[] titleIds = {
            R.string.angkot,
            R.string.bus,
            R.string.bus_ac,
            R.string.damri,
            R.string.mini_bus
    };

    public TransportPagerAdapter(o fm, Context context, List<String> items) {
        super(fm);
        this.context = context;
        this.items = items;
    }

    @Override
    public j a(int position) {
        // Each page is built from the item string at the same position.
        return j.a(context, items.get(position));
    }

    @Override
    public int b() {
        return items.size();
    }

    @Override
    public CharSequence b(int position) {
        return context.getString(titleIds[position]);
    }

}
