/*
 * Walks the corridor-tagged rows and writes a rider instruction and status onto each, plus a
 * corridor colour for start, end and passing rows. The first row becomes the start and the last
 * the end. Each middle row is compared with the next row's corridor and direction to choose
 * between passing, reversing direction, switching corridor, or getting off to walk to a transit
 * stop. In the transit case a walking row is inserted into the same list while it is being
 * iterated, and the loop index is moved past the inserted row and the transit row.
 */
package net.pelnonor.komutta2.busway.engine;

import android.content.Context;
import android.util.Log;

import java.util.List;

import net.pelnonor.komutta.busway.model.BWResultValues2;
import net.pelnonor.komutta2.busway.repository.CorridorRepository;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;

public class RouteSignLabeler {

    /**
     * Changes values in place, and values.size() is read again each pass because insertions grow
     * the list. A middle row whose own or next corridor is null or empty gets no label. An empty
     * list is left alone, and a single row gets only the start label.
     */
    public static void labelRoute(AppDatabase db, Context context, List<BWResultValues2> values) {
        CorridorRepository corridorRepository = new CorridorRepository(db, new DiskExecutor());

        for (int i=0; i<values.size(); i++){
            BWResultValues2 value = values.get(i);
            if (i == 0){
                // Start
                applyStartLabel(value, corridorRepository);
                continue;
            }

            if (i == values.size()-1){
                // End
                applyEndLabel(value, corridorRepository);
                continue;
            }

            BWResultValues2 nextValue = values.get(i+1);
            String currentCorridor = value.getBelongsTo();
            String nextCorridor = nextValue.getBelongsTo();

            if (currentCorridor == null || "".equals(currentCorridor)||
                    nextCorridor == null || "".equals(nextCorridor)){
                continue;
            }

            Log.d("RoomBWRouteSignLabeler", "Current corridor : "+currentCorridor +", next: "+nextCorridor +" (Node: "+value.getNodeName()+")");
            if (currentCorridor.equals(nextCorridor)){
                Log.d("RoomBWRouteSignLabeler", "direction: "+value.getDirection()+" next direction: "+nextValue.getDirection());
                // The next row is on the same corridor but has a different direction value,
                // compared with !=.
                if (value.getDirection() != nextValue.getDirection()){
                    // Change direction
                    applyChangeDirection(value);
                }else {
                    // Passing
                    applyPassingLabel(value, corridorRepository);
                }

            }else if (nextCorridor.endsWith("Transit")){
                // Example with [A, B, C Transit, D], at B: a copy of C is inserted at index 2,
                // reading "Get off at B then walk to C". C moves to 3 and is labeled as a switch
                // to D's corridor at C.
                applyPassingLabel(value, corridorRepository);
                // Trace for [A, B, C Transit, D] at i=1: the walk row goes in at 2, ++i makes i=2
                // so the switch label lands on C at 3 and names D's corridor at 4. The following
                // i++ and the loop's own increment then reach D at 4, which gets the end label.
                insertWalkSegment(nextValue, i, values);
                applySwitchAfterTransit(nextValue, ++i, values);
                i++;
            }else {
                // Switch
                applySwitchLabel(value, i, values);
            }
        }
    }

    /**
     * Keeps the row's corridor and sets no colour.
     */
    private static void applyChangeDirection(BWResultValues2 value) {
        String currentCorridor = value.getBelongsTo();
        value.setLabel("Get off at " + value.getNodeName() + " and take reverse bus for " + currentCorridor);
        value.setStatus(BWResultValues2.Status.CHANGE_DIRECTION);
    }

    /**
     * The colour comes from the row's own corridor, and the label is just the stop name.
     */
    private static void applyPassingLabel(BWResultValues2 value, CorridorRepository corridorRepository) {
        value.setColor(corridorRepository.getColor(value.getBelongsTo()));
        value.setLabel(value.getNodeName());
        value.setStatus(BWResultValues2.Status.PASSING);
    }

    /**
     * Names the next row's corridor as the switch target. labelRoute calls this only for middle
     * rows, so the bound check holds there. No colour is set.
     */
    private static void applySwitchLabel(BWResultValues2 value, int i, List<BWResultValues2> values) {
        if (i+1 < values.size()) {
            BWResultValues2 nextValue = values.get(i + 1);
            String nextCorridor = nextValue.getBelongsTo();
            value.setLabel("Switch to " + nextCorridor + " at " + value.getNodeName());
            value.setStatus(BWResultValues2.Status.SWITCH);
        }
    }

    private static void applySwitchAfterTransit(BWResultValues2 value, int i, List<BWResultValues2> values) {
        // i is the index of the inserted walk segment; the corridor to switch to is two places further
        if (i+2 < values.size()) {
            BWResultValues2 nextValue = values.get(i + 2);
            String nextCorridor = nextValue.getBelongsTo();
            value.setLabel("Switch to " + nextCorridor + " at " + value.getNodeName());
            value.setStatus(BWResultValues2.Status.SWITCH);
        }
    }

    /**
     * Runs before the insertion; i is the stop before the transit node, where the rider gets off.
     */
    private static void insertWalkSegment(BWResultValues2 nextValue, int i, List<BWResultValues2> values) {
        // The copy takes the transit row's name, label, colour and corridor. Its label is then
        // replaced by a walk instruction from the stop at i.
        BWResultValues2 walkingValue = new BWResultValues2(nextValue.getNodeName(), nextValue.getLabel(),
                nextValue.getColor());
        walkingValue.setBelongsTo(nextValue.getBelongsTo());
        walkingValue.setLabel("Get off at "+values.get(i).getNodeName() + " then walk to "+walkingValue.getNodeName());
        walkingValue.setStatus(BWResultValues2.Status.WALK);
        // We are using walkingValue as nextValue (shifted nextValue to i+2, clone walkingValue, insert at i+1)
        values.add(i+1, walkingValue);
    }

    /**
     * The row's colour is looked up by its own corridor name.
     */
    private static void applyStartLabel(BWResultValues2 value, CorridorRepository corridorRepository) {
        String currentCorridor = value.getBelongsTo();
        String currentNode = value.getNodeName();

        value.setLabel("From "+currentNode+" take "+currentCorridor);
        value.setColor(corridorRepository.getColor(currentCorridor));
        value.setStatus(BWResultValues2.Status.START);
    }

    /**
     * The end label names only the stop. The colour still comes from the row's corridor.
     */
    private static void applyEndLabel(BWResultValues2 value, CorridorRepository corridorRepository) {
        String currentCorridor = value.getBelongsTo();
        String currentNode = value.getNodeName();

        value.setLabel("Get off at "+currentNode);
        value.setColor(corridorRepository.getColor(currentCorridor));
        value.setStatus(BWResultValues2.Status.END);
    }
}
