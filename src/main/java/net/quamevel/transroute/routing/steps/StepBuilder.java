/*
 * Accumulates route directions as BWResultValues rows, in call order. Each row carries a from
 * color, a to color, a message, a numeric step code and a place label. Colors come from the
 * corridor DAO, looked up by route name. Boarding and alighting steps use white for the side that
 * has no route. getSteps returns the list itself, not a copy.
 */
package net.quamevel.transroute.routing.steps;

import net.pelnonor.komutta.MyApp;
import java.util.ArrayList;
import java.util.List;

import net.pelnonor.komutta.busway.dao.CorridorDao;
import net.pelnonor.komutta.busway.model.BWResultValues;
import net.pelnonor.komutta.database.DatabaseManager;

public class StepBuilder {
    private List<String> labels = new ArrayList<String>();
    private List<BWResultValues> steps = new ArrayList<BWResultValues>();
    private CorridorDao busWay;

    public List<BWResultValues> getSteps() {
        return steps;
    }

    public StepBuilder() {
        // The DAO comes from the shared DatabaseManager instance.
        busWay = DatabaseManager.getInstance(MyApp.getAppContext()).getCorridorDao();
    }

    public void addInfoStep(String msg, String from) {
        String fromColorh = busWay.getColor(from);
        // Uses the same color on both sides, and the message doubles as the place label.
        steps.add(new BWResultValues(fromColorh, fromColorh, msg, 1004, msg));
    }

    public void addTransferStep(String from, String to, String corner, String walkTo) {
        String msg;
        int dir;
        if (!to.endsWith("Transit")) {
            dir = 1003;
            msg = "Switch to " + to + " at " + corner;
        } else {
            dir = 1005;
            msg = "Get off at " + corner + " then walk to " + walkTo;
        }
        String fromColor = busWay.getColor(from);
        String toColor = busWay.getColor(to);
        steps.add(new BWResultValues(fromColor, toColor, msg, dir, corner));
    }

    public void addBoardStep(String from, String to) {
        String msg = "From " + from + " take " + to;
        String toColor = busWay.getColor(to);
        steps.add(new BWResultValues("#FFFFFF", toColor, msg, 1001, from));
    }

    public void addAlightStep(String corner, String from) {
        String msg = "Get off at " + corner;
        String fromColor = busWay.getColor(from);
        steps.add(new BWResultValues(fromColor, "#FFFFFF", msg, 1002, corner));
    }

    public void addReverseStep(String from, String corner) {
        String fromColor = busWay.getColor(from);
        String msg = "Get off at " + corner + " and switch to another " + from + " bus, but in the reverse direction";
        // Uses code 1003, the same as an ordinary switch, so only the message tells the two apart.
        steps.add(new BWResultValues(fromColor, fromColor, msg, 1003, corner));
    }
}
