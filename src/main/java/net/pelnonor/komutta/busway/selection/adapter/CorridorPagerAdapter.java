package net.pelnonor.komutta.busway.selection.adapter;

import android.content.Context;
import android.support.v4.a.j;
import android.support.v4.a.o;
import android.support.v4.a.t;

import java.util.List;

import net.quamevel.transroute.R;

public class CorridorPagerAdapter extends t {
    /**
     * Titles are matched to pages by position. This order must follow fragmentClassNames, and that
     * list may hold at most five entries.
     */
    private int[]   titleIds = new int[] {R.string.trans, R.string.news, R.string.info, R.string.tcares, R.string.map};
    private List<String> fragmentClassNames;
    private Context context;

    public CorridorPagerAdapter(o fm, Context context, List<String> fragmentClassNames) {
        super(fm);
        this.context = context;
        this.fragmentClassNames = fragmentClassNames;
    }

    @Override
    public j a(int position) {
        return j.a(context, fragmentClassNames.get(position));
    }

    @Override
    public int b() {
        return fragmentClassNames.size();
    }

    @Override
    public CharSequence b(int position) {
        return context.getString(titleIds[position]);
    }
}
