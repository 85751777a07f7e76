/*
 * Turns a shortest path of stop names into result rows and tags each row with the corridor that
 * serves it. markDirectRoute stamps one given corridor on every row. markMultiRoute looks up the
 * corridors serving each stop, drops those not running at the given time, and picks one corridor
 * per stop. A stop served by exactly one running corridor fixes the choice. An ambiguous stop
 * keeps the current corridor, falls back to a corridor shared with a neighbouring stop, or, before
 * any corridor is known, starts a recursive look-ahead that can tag later rows too. Within one
 * call the helpers share the constraint cache, the owner tally and the current corridor name.
 */
package net.pelnonor.komutta2.busway.engine;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.pelnonor.komutta.busway.graph.OperatingConstraints;
import net.pelnonor.komutta.busway.graph.OperationalConstraints;
import net.pelnonor.komutta.busway.model.BWResultValues2;
import net.pelnonor.komutta2.busway.model.StopItem;
import net.pelnonor.komutta2.busway.repository.StopRepository;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;

import org.threeten.bp.LocalDateTime;

public class RouteInfoPopulator {

    /**
     * Rows are built in path order, then filled in one pass. A row already tagged by a look-ahead
     * is not looked up again; its corridor just becomes the current one. A row can stay untagged
     * when no neighbour shares a corridor with it, or be tagged with the empty string when the
     * look-ahead found nothing. The time argument decides which corridors count as running, and an
     * empty path returns an empty list.
     */
    public static List<BWResultValues2> markMultiRoute(Context context, List<String> shortestPath, LocalDateTime busway) {
        if (shortestPath.size() == 0){
            return new ArrayList<>();
        }

        Log.d("RoomBWRouteInfoPopulato", "markMultiRoute: shortest path nodes: ");

        List<BWResultValues2> resultValues = new ArrayList<>();
        for (String node: shortestPath){
            Log.d("RoomBWRouteInfoPopulato", "node name : "+node);
            resultValues.add(new BWResultValues2(node));
        }

        // getAllRoutes results are filtered in place by removeConstrainedOwners and
        // getMatchedOwner, so the lists it returns must be modifiable.
        StopRepository stopRepository = new StopRepository(AppDatabase.getDatabase(context), new DiskExecutor());
        String lastCorridorName = "";
        // Counts, by corridor title, how many ambiguous stops in one look-ahead each corridor
        // serves. It is cleared after each look-ahead.
        HashMap<String, Integer> ownersCount = new HashMap<>();
        // Created once per call, so each corridor's running or not-running verdict is cached for
        // the whole route.
        OperationalConstraints operationalConstraints = new OperationalConstraints(busway);

        for (int i=0; i<resultValues.size(); i++){
            BWResultValues2 currentNode = resultValues.get(i);
            Log.d("RoomBWRouteInfoPopulato", "Processing "+lastCorridorName +": "+currentNode.getNodeName());

            // A row tagged by an earlier look-ahead is skipped, and its corridor becomes the
            // current one for comparing the next ambiguous stop.
            if (currentNode.getBelongsTo() != null
                    && !"".equals(currentNode.getBelongsTo())){
                lastCorridorName = currentNode.getBelongsTo();
                continue;
            }
            List<StopItem> owners = stopRepository.getAllRoutes(currentNode.getNodeName());
            removeConstrainedOwners(owners, operationalConstraints);
            logOwners(owners);

            // A single running corridor settles the stop whatever the current corridor was, which
            // is how the route moves to a new corridor.
            if (owners.size() == 1){
                lastCorridorName = assignCorridor(currentNode, owners);
            }else {
                // No corridor is known yet, either at the start or because every earlier result
                // was empty, so look ahead.
                if ("".equals(lastCorridorName)) {
                    countOwners(ownersCount, owners);
                    // The look-ahead starts at the next row and, when it finds a corridor, may
                    // already have tagged rows from i+1 onward.
                    if (i + 1 < resultValues.size()) {
                        lastCorridorName = handleNoCorridorName(lastCorridorName, resultValues, i + 1, stopRepository, ownersCount, operationalConstraints);
                    }
                    // Example: P has owners {A, B}, Q has {A, B} and R has only {A}. The
                    // look-ahead tags R with A, then Q with A on unwinding, and P gets A here.
                    // When nothing was found, the row gets the empty string.
                    if ("".equals(lastCorridorName) || containsCorridor(lastCorridorName, owners)) {
                        currentNode.setBelongsTo(lastCorridorName);
                    } else {
                        // The look-ahead corridor doesn't stop here, so use a corridor this stop
                        // shares with the next stop. Without one, the row stays untagged and the
                        // look-ahead corridor remains current.
                        List<StopItem> nextOwners = stopRepository.getAllRoutes(resultValues.get(i + 1).getNodeName());
                        removeConstrainedOwners(nextOwners, operationalConstraints);
                        StopItem matchedOwner = getMatchedOwner(owners, nextOwners);
                        if (matchedOwner != null) {
                            lastCorridorName = matchedOwner.getTitle();
                            currentNode.setBelongsTo(lastCorridorName);
                        }
                    }
                    // Reset so the next look-ahead tallies only its own stops.
                    ownersCount.clear();
                } else {
                    // The current corridor doesn't stop here, so take a corridor shared with the
                    // previous stop, whose owners are read from the repository again. With no
                    // shared corridor, the row stays untagged and the current corridor is kept for
                    // the next stop.
                    if (!containsCorridor(lastCorridorName, owners)) {
                        if (i - 1 >= 0) {
                            BWResultValues2 prevNode = resultValues.get(i - 1);
                            List<StopItem> prevOwners = stopRepository.getAllRoutes(prevNode.getNodeName());
                            removeConstrainedOwners(prevOwners, operationalConstraints);
                            StopItem matchedOwner = getMatchedOwner(owners, prevOwners);
                            if (matchedOwner == null) continue;
                            lastCorridorName = matchedOwner.getTitle();
                        } else {
                            Log.e("RoomBWRouteInfoPopulato", "handleNoCorridorName: POSSIBLE SWITCHING FORWARD AT THE FIRST INDEX");
                            continue;
                        }
                    } else {
                        Log.d("RoomBWRouteInfoPopulato", "markMultiRoute: filling " + currentNode.getNodeName() + " corridor name with : " + lastCorridorName);
                    }
                    currentNode.setBelongsTo(lastCorridorName);
                }
            }
        }
        return resultValues;
    }

    /**
     * Tags every row with the same corridorName, with no repository lookup or time filtering. An
     * empty path gives an empty list.
     */
    public static List<BWResultValues2> markDirectRoute(List<String> shortestPath, String corridorName) {
        if (shortestPath.size() == 0){
            return new ArrayList<>();
        }

        Log.d("RoomBWRouteInfoPopulato", "markDirectRoute: shortest path nodes: ");

        List<BWResultValues2> resultValues = new ArrayList<>();
        for (String node: shortestPath){
            Log.d("RoomBWRouteInfoPopulato", "node name : "+node);
            BWResultValues2 model = new BWResultValues2(node);
            model.setBelongsTo(corridorName);
            resultValues.add(model);
        }

        return resultValues;
    }

    /**
     * Recursive look-ahead from startIndex that descends one level per ambiguous stop until it
     * reaches a stop with exactly one running corridor or the last row, tallying each ambiguous
     * stop's corridors on the way. On unwinding, each ambiguous row takes the found corridor if it
     * serves that stop, or else a corridor it shares with the following row. A row with neither
     * stays untagged and passes the found name up unchanged.
     */
    private static String handleNoCorridorName(String lastCorridorName, List<BWResultValues2> resultValues, int startIndex, StopRepository stopRepository, HashMap<String, Integer> ownersCount, OperationalConstraints operationalConstraints) {
        BWResultValues2 currentNode = resultValues.get(startIndex);
        Log.d("RoomBWRouteInfoPopulato", "handleNoCorridorName: "+currentNode.getNodeName());

        List<StopItem> owners = stopRepository.getAllRoutes(currentNode.getNodeName());
        removeConstrainedOwners(owners, operationalConstraints);
        logOwners(owners);
        if (owners.size() == 1){
            lastCorridorName = assignCorridor(currentNode, owners);
            return lastCorridorName;
        }else {
            // Last row with several or no running corridors: return the incoming name, which is
            // empty when called from markMultiRoute, and leave this row uncounted and untagged.
            if (startIndex + 1 >= resultValues.size()){
                return lastCorridorName;
            }else {
                // Counting before recursing makes the tally include this stop and gives every
                // title in owners a count, which findProbableOwner needs.
                countOwners(ownersCount, owners);
                lastCorridorName = handleNoCorridorName(lastCorridorName, resultValues, startIndex + 1, stopRepository, ownersCount, operationalConstraints);

                if (!"".equals(lastCorridorName)){
                    if (containsCorridor(lastCorridorName, owners)){
                        Log.d("RoomBWRouteInfoPopulato", "handleNoCorridorName: filling "+currentNode.getNodeName()+" corridor name with : "+lastCorridorName);
                        currentNode.setBelongsTo(lastCorridorName);
                    }else {
                        BWResultValues2 nextNode = resultValues.get(startIndex + 1);
                        if (nextNode != null){
                            List<StopItem> nextStops = stopRepository.getAllRoutes(nextNode.getNodeName());
                            removeConstrainedOwners(nextStops, operationalConstraints);
                            StopItem matchedOwner = getMatchedOwner(owners, nextStops);
                            if (matchedOwner != null) {
                                lastCorridorName = matchedOwner.getTitle();
                                currentNode.setBelongsTo(lastCorridorName);
                            }else {
                                return lastCorridorName;
                            }
                        }else {
                            Log.e("RoomBWRouteInfoPopulato", "handleNoCorridorName: POSSIBLE SWITCHING AT THE LAST INDEX");
                        }
                    }
                }else {
                    // Nothing was found down to the end, so return this stop's most tallied
                    // corridor without tagging this row. Earlier levels then treat it as found and
                    // tag their rows as they unwind. Example: tally {A:3, B:1} with owners [B, A]
                    // returns A.
                    StopItem probableOwner = findProbableOwner(ownersCount, owners);
                    if (probableOwner != null) {
                        lastCorridorName = probableOwner.getTitle();
                        Log.d("RoomBWRouteInfoPopulato", "handleNoCorridorName: Set corridorName from probable owner : "+lastCorridorName);
                    }else {
                        Log.e("RoomBWRouteInfoPopulato", "handleNoCorridorName: COULDN'T FIND CORRIDOR NAME TILL THE END!");
                    }
                }
            }
        }
        return lastCorridorName;
    }

    /**
     * Returns the owner whose title has the highest tally, the first one on a tie, or null for an
     * empty list. Every title after the first must be in ownersCount, because unboxing a missing
     * count into an int throws.
     */
    private static StopItem findProbableOwner(HashMap<String, Integer> ownersCount, List<StopItem> owners) {
        StopItem probableOwner = null;
        for (StopItem owner: owners){
            if (probableOwner == null){
                Integer val = ownersCount.get(owner.getTitle());
                Log.d("RoomBWRouteInfoPopulato", "probable owner: "+owner.getTitle()+" count: "+val);
                probableOwner = owner;
            }else {
                Log.d("RoomBWRouteInfoPopulato", "probable owner: "+probableOwner.getTitle());
                int val = ownersCount.get(owner.getTitle());
                int probVal = ownersCount.get(probableOwner.getTitle());
                Log.d("RoomBWRouteInfoPopulato", "probable owner: "+probableOwner.getTitle()+" count: "+probVal);
                if (val > probVal){
                    probableOwner = owner;
                }
            }
        }

        return probableOwner;
    }

    /**
     * Exact, case-sensitive title match, and false for an empty list.
     */
    private static boolean containsCorridor(String corridor, List<StopItem> owners) {
        for (StopItem owner: owners){
            Log.d("RoomBWRouteInfoPopulato", "Owner Corridor: "+owner.getTitle());
            if (owner.getTitle().equals(corridor)){
                return true;
            }
        }
        return false;
    }

    /**
     * Filters owners in place to the corridors running at the constraint time. A title cached as
     * ok is kept, and one cached as constrained is dropped. An unseen title is checked first
     * against operating days on the date, then against operating hours at the time, and its
     * verdict is cached. Because the cache is keyed by title, later items with the same title
     * reuse the first verdict and their own days and hours are never checked.
     */
    private static void removeConstrainedOwners(List<StopItem> owners, OperationalConstraints operationalConstraints) {
        Iterator<StopItem> ownerItemItr = owners.iterator();
        while (ownerItemItr.hasNext()){
            StopItem owner = ownerItemItr.next();
            String ownerName = owner.getTitle();
            if (operationalConstraints.getOkOwner(ownerName) == null) {
                if (operationalConstraints.getConstrainedOwner(ownerName) != null) {
                    Log.d("RoomBWRouteInfoPopulato", "removeOperationalConstrainedOwners: removing constrained owner " + ownerName);
                } else if (!OperatingConstraints.matchesOpDays(owner.getOpDays(), operationalConstraints.getNow().toLocalDate())) {
                    operationalConstraints.putConstrainedOwner(ownerName, ownerName);
                    Log.d("RoomBWRouteInfoPopulato", "removeOperationalConstrainedOwners: put " + ownerName + " to constrained map");
                } else {
                    if (OperatingConstraints.matchesOpHours(owner.getOpHours(), operationalConstraints.getNow().toLocalTime(), operationalConstraints.getTimeFormat())) {
                        operationalConstraints.putOkOwner(ownerName, ownerName);
                        Log.d("RoomBWRouteInfoPopulato", "removeOperationalConstrainedOwners: put " + ownerName + " to ok map");
                        // A running corridor stays in the list, so skip the removal below.
                        continue;
                    }
                    operationalConstraints.putConstrainedOwner(ownerName, ownerName);
                    Log.d("RoomBWRouteInfoPopulato", "removeOperationalConstrainedOwners: put " + ownerName + " to constrained map");
                }
                ownerItemItr.remove();
            }
        }
    }

    /**
     * Tags the row with the first owner's title and returns it as the new current corridor. Both
     * callers pass exactly one owner.
     */
    private static String assignCorridor(BWResultValues2 currentNode, List<StopItem> owners) {
        String corridorName;
        corridorName = owners.get(0).getTitle();
        Log.d("RoomBWRouteInfoPopulato", "corridor found: "+corridorName+","+currentNode.getNodeName());
        currentNode.setBelongsTo(corridorName);
        return corridorName;
    }

    private static void logOwners(List<StopItem> owners) {
        StringBuilder strBuilder = new StringBuilder();
        for (StopItem owner: owners){
            strBuilder.append(owner.getTitle())
                    .append(",");
        }
        Log.d("RoomBWRouteInfoPopulato", "owners: "+strBuilder.toString());
    }

    /**
     * Adds one per owner to its title's tally, so a title repeated in the same list counts twice.
     */
    private static void countOwners(HashMap<String, Integer> ownersCount, List<StopItem> owners) {
        for (StopItem owner: owners){
            String corridor = owner.getTitle();
            Integer count = ownersCount.get(corridor);
            if (count == null || count == 0){
                ownersCount.put(corridor, 1);
            }else {
                ownersCount.put(corridor, count+1);
            }
        }
    }

    /**
     * Intersects the two lists by title. It returns the only shared corridor, the first shared one
     * in o1 order when several match, or null when none match. Matched items are removed from o2,
     * so o2 changes and a second o1 item with an already matched title finds nothing. Example: o1
     * [A, B, C] and o2 [C, B] give matches [B, C] and return B.
     */
    private static StopItem getMatchedOwner(List<StopItem> o1, List<StopItem> o2) {
        List<StopItem> matchedOwners = new ArrayList<>();
        for (StopItem item1: o1){
            Iterator<StopItem> item2Itr = o2.iterator();

            while (item2Itr.hasNext()){
                StopItem item2 = item2Itr.next();
                if (item1.getTitle().equals(item2.getTitle())){
                    matchedOwners.add(item1);
                    item2Itr.remove();
                }
            }
        }

        if (matchedOwners.size() == 1){
            return matchedOwners.get(0);
        }else if (matchedOwners.isEmpty()){
            Log.e("RoomBWRouteInfoPopulato", "getMatchedOwners: No matching corridor found");
        }else {
            Log.e("RoomBWRouteInfoPopulato", "getMatchedOwners: multiple matched corridor found");
            return matchedOwners.get(0);
        }

        return null;
    }
}
