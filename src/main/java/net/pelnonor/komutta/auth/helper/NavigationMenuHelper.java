/*
 * Adds a sign-out entry to a NavigationView's menu at most once per item id, and removes menu
 * entries by id.
 */
package net.pelnonor.komutta.auth.helper;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MenuItem;

import net.quamevel.transroute.R;

public class NavigationMenuHelper {

    public static void addSignOutItem(Context context, NavigationView navigationView, int itemId, int drawableId) {
        Menu menu = navigationView.getMenu();
        // Checking the id first means repeated calls add only one item, and using menu.size() as
        // the order places it after the items already there.
        if (menu.findItem(itemId) == null) {
            MenuItem signOutItem = menu.add(Menu.NONE, itemId, menu.size(), context.getString(R.string.sign_out));
            signOutItem.setIcon(drawableId);
        }
    }

    public static void removeMenuItem(NavigationView navigationView, int itemId) {
        Menu menu = navigationView.getMenu();
        menu.removeItem(itemId);
    }

}
