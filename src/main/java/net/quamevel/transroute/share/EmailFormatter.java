/*
 * Builds an HTML email body with one " - " line per step message, each ending in <br/>. It then
 * adds blank lines, a fixed closing and a signature. An empty list yields only the closing. Each
 * message is also written to the debug log.
 */
package net.quamevel.transroute.share;

import android.util.Log;

import java.util.List;

import net.pelnonor.komutta.busway.model.BWResultValues;

public class EmailFormatter {

    public String buildBody(List<BWResultValues> bWStepsResult) {
        StringBuilder sb = new StringBuilder();

        for (BWResultValues step : bWStepsResult) {
            Log.d("EmailShareFormatter", step.getMsg());
            sb.append(" - ");
            sb.append(step.getMsg() + "<br/>");
        }
        sb.append("<br/><br/>");
        sb.append("Please enjoy your trip.<br/>");
        sb.append("~ Sample Studio ~");
        return sb.toString();
    }
}
