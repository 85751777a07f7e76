/*
 * Supplies ViewPager pages from a list of fragment class names. getItem creates a fresh fragment
 * from a name, getCount follows the list size, and getPageTitle picks a string resource for each
 * page.
 */
package net.pelnonor.komutta.busway.selection.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import net.quamevel.transroute.R;

public class CorridorPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Titles are matched to pages by the end of their fragment class name, so pages may come in
     * any order and number; a page of no listed kind gets the first title.
     */
    private int[]   titleIds = new int[] {R.string.trans, R.string.feeder, R.string.trans_jabodetabek, R.string.news, R.string.info, R.string.tcares, R.string.map};
    /**
     * Parallel to titleIds: suffix i selects title i, so the two arrays must keep the same length
     * and order.
     */
    private String[] pageSuffixes = {"ListFragment", "FeederFragment", "CorridorRouteFragment", "NewsFragment", "InfoFragment", "TcaresFragment", "MapFragment"};
    private List<String> fragmentClassNames;
    private Context context;

    public CorridorPagerAdapter(FragmentManager fm, Context context, List<String> fragmentClassNames) {
        super(fm);
        this.context = context;
        this.fragmentClassNames = fragmentClassNames;
    }

    @Override
    public Fragment getItem(int position) {
        // Fragment.instantiate creates the fragment by reflection, so each listed class needs a
        // public no-argument constructor.
        return Fragment.instantiate(context, fragmentClassNames.get(position));
    }

    @Override
    public int getCount() {
        return fragmentClassNames.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String className = fragmentClassNames.get(position);
        // The first matching suffix wins; for example, a class ending in NewsFragment matches
        // index 3 and gets R.string.news.
        for (int i = 0; i < pageSuffixes.length; i++) {
            if (className.endsWith(pageSuffixes[i])) {
                return context.getString(titleIds[i]);
            }
        }
        return context.getString(titleIds[0]);
    }
}
