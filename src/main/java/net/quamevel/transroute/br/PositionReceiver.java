/*
 * Receives broadcasts and ignores every intent it gets, so delivering one to it has no effect.
 */
package net.quamevel.transroute.br;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PositionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
