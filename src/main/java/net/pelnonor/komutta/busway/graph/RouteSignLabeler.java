package net.pelnonor.komutta.busway.graph;

import android.content.Context;
import android.util.Log;

import java.util.List;

import net.pelnonor.komutta.busway.dao.CorridorDao;
import net.pelnonor.komutta.busway.model.BWResultValues2;
import net.pelnonor.komutta.database.DatabaseManager;

public class RouteSignLabeler {

    /**
     * The first item is always START and the last END. Middle items compare their corridor with
     * the next item's. WALK items are inserted into the list while looping.
     */
    public static void labelRoute(Context context, List<BWResultValues2> items) {
        String currentCorridorName;
        CorridorDao corridorDao = DatabaseManager.getInstance(context).getCorridorDao();

        // The size is read on every pass because insertWalkStep grows the list.
        for (int k = 0; k < items.size(); k++) {
            BWResultValues2 item1 = items.get(k);
            // A node the populator could not place stays on the corridor before it.
            if (item1.getBelongsTo() == null) item1.setBelongsTo(k > 0 ? items.get(k - 1).getBelongsTo() : "");
            if (k == 0) { // If this is the first item
                labelStart(item1, corridorDao);
            } else if (k == items.size() - 1) { // if this is the last item
                labelEnd(item1, corridorDao);
            } else {
                BWResultValues2 item2 = items.get(k + 1);
                currentCorridorName = item1.getBelongsTo();
                String nextCorridorName = item2.getBelongsTo() == null ? currentCorridorName : item2.getBelongsTo();

                Log.d("BWRouteSignLabeler", "Current corridor : " + currentCorridorName + ", next: " + nextCorridorName + " (Node: " + item1.getNodeName() + ")");

                if (currentCorridorName.equals(nextCorridorName)) {
                    Log.d("BWRouteSignLabeler", "direction: " + item1.getDirection() + " next direction: " + item2.getDirection());
                    if (item1.getDirection() != item2.getDirection()) {
                        labelChangeDirection(item1);
                    } else {
                        labelPassing(item1, corridorDao);
                    }
                } else if (nextCorridorName.endsWith("Transit")) {
                    labelPassing(item1, corridorDao);
                    insertWalkStep(item2, k, items);
                    labelSwitchAfterNext(item2, k + 1, items, corridorDao); // offset one index from current iteration

                    // Skip the inserted WALK step and the next item, both are already labeled
                    k += 2;
                } else {
                    labelSwitch(item1, k, items);
                }
            }
        }
    }

    private static void labelChangeDirection(BWResultValues2 item) {
        String currentCorridorName = item.getBelongsTo();
        item.setLabel("Get off at " + item.getNodeName() + " and take reverse bus for " + currentCorridorName);
        item.setStatus(BWResultValues2.Status.CHANGE_DIRECTION);
    }

    private static void labelSwitch(BWResultValues2 item, int i, List<BWResultValues2> items) {
        if (i + 1 < items.size()) {
            String nextCorridorName = items.get(i + 1).getBelongsTo();
            item.setLabel("Switch to " + nextCorridorName + " at " + item.getNodeName());
            item.setStatus(BWResultValues2.Status.SWITCH);
        }
    }

    private static void labelStart(BWResultValues2 item1, CorridorDao corridorDao) {
        String corridorName = item1.getBelongsTo();
        item1.setLabel("From " + item1.getNodeName() + " take " + corridorName);
        item1.setColor(corridorDao.getColor(corridorName));
        item1.setStatus(BWResultValues2.Status.START);
    }

    /**
     * k is the index of the inserted walk item, so k+2 is the node after the labeled item, whose
     * corridor is taken here, at the labeled item's stop. Without one, the item is the end.
     */
    private static void labelSwitchAfterNext(BWResultValues2 item, int k, List<BWResultValues2> items, CorridorDao corridorDao) {
        if (k + 2 < items.size()) {
            BWResultValues2 item2 = items.get(k + 2);
            if (item2.getBelongsTo() == null) item2.setBelongsTo(item.getBelongsTo());
            String nextCorridorName = item2.getBelongsTo();
            item.setLabel("Switch to " + nextCorridorName + " at " + item.getNodeName());
            item.setStatus(BWResultValues2.Status.SWITCH);
        } else {
            labelEnd(item, corridorDao);
        }
    }

    private static void labelPassing(BWResultValues2 item, CorridorDao corridorDao) {
        String corridorName = item.getBelongsTo();
        item.setColor(corridorDao.getColor(corridorName));
        item.setLabel(item.getNodeName());
        item.setStatus(BWResultValues2.Status.PASSING);
    }

    /**
     * Inserts a copy of item at i+1, just before item itself: the rider gets off at the stop at i
     * and walks to item's stop.
     */
    private static void insertWalkStep(BWResultValues2 item, int i, List<BWResultValues2> items) {
        BWResultValues2 walkItem = new BWResultValues2(item.getNodeName(), item.getLabel(), item.getColor());
        walkItem.setBelongsTo(item.getBelongsTo());

        walkItem.setLabel("Get off at " + items.get(i).getNodeName() + " then walk to " + walkItem.getNodeName());

        walkItem.setStatus(BWResultValues2.Status.WALK);
        items.add(i + 1, walkItem);
    }

    private static void labelEnd(BWResultValues2 item, CorridorDao corridorDao) {
        String currentCorridorName = item.getBelongsTo();
        item.setLabel("Get off at " + item.getNodeName());
        item.setColor(corridorDao.getColor(currentCorridorName));
        item.setStatus(BWResultValues2.Status.END);
    }
}
