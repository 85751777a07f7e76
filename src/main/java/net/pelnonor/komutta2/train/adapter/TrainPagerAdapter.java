/*
 * Supplies the pages of a tabbed pager. Each page is a fragment created by reflection from a class
 * name in the given list, and its tab title comes from a fixed array of four string resources
 * matched by position.
 */
package net.pelnonor.komutta2.train.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import net.quamevel.transroute.R;

public class TrainPagerAdapter extends FragmentPagerAdapter {
    /**
     * Titles go by position, so the class list must follow this order; position 4 or more has no
     * title and throws ArrayIndexOutOfBoundsException.
     */
    private int[] titleIds = new int[]{R.string.schedule, R.string.news, R.string.info, R.string.map};
    private Context context;
    private List<String> fragmentClasses;

    public TrainPagerAdapter(FragmentManager fm, Context context, List<String> classes) {
        super(fm);
        this.context = context;
        fragmentClasses = classes;
    }

    // Instantiates the page fragment from its class name
    @Override
    public Fragment getItem(int position) {
        return Fragment.instantiate(context, fragmentClasses.get(position));
    }

    @Override
    public int getCount() {
        return fragmentClasses.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(titleIds[position]);
    }
}
