/*
 * Turns an ordered list of stop names into result items and tags each item with the corridor it is
 * ridden on. markMultiRoute walks the path in order. A stop with one active owner takes that
 * owner. The first stop with several owners is resolved by handleFirstNode, which looks ahead
 * recursively. Later ambiguous stops keep the current corridor if it serves them, or else match
 * against the previous stop's owners. Every owner list is filtered through
 * removeConstrainedOwners, which caches day and hour checks in one OperationalConstraints per
 * call. markDirectRoute tags every stop with a single given name.
 */
package net.pelnonor.komutta.busway.graph;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.pelnonor.komutta.busway.model.BWResultValues2;
import net.pelnonor.komutta.busway.model.Corridor;
import net.pelnonor.komutta.util.RouteNodeRepository;

import org.threeten.bp.LocalDateTime;

public class RouteInfoPopulator {

    /**
     * Returns one item per step, in order, each labelled with its node name. An item's corridor
     * stays unset where no owner could be matched. currentCorridorName carries the corridor being
     * ridden from one node to the next.
     */
    public static List<BWResultValues2> markMultiRoute(Context context, List<String> steps, LocalDateTime now) {

        if (steps.size() == 0) {
            return new ArrayList<>();
        }

        Log.d("BWRouteInfoPopulator3", "markMultiRoute: shortest path nodes: ");
        List<BWResultValues2> items = new ArrayList<>();
        for (String s : steps) {
            Log.d("BWRouteInfoPopulator3", "node name : " + s);
            BWResultValues2 v = new BWResultValues2(s);
            v.setLabel(s);
            items.add(v);
        }

        RouteNodeRepository repo = new RouteNodeRepository(context);
        HashMap<String, Integer> ownerCountMap = new HashMap<>();
        OperationalConstraints constraints = new OperationalConstraints(now);
        // An empty value means no corridor has been chosen yet, which sends the first ambiguous
        // node into the look-ahead branch.
        String currentCorridorName = "";

        for (int i = 0; i < items.size(); i++) {
            BWResultValues2 item = items.get(i);
            Log.d("BWRouteInfoPopulator3", "Processing "+currentCorridorName+": " + item.getNodeName());
            String corridorName = item.getBelongsTo();

            // A name may already be set here, because handleFirstNode's look-ahead writes
            // corridors into later items.
            if (corridorName == null || "".equals(corridorName)) {
                List<Corridor> ownerCorridors = repo.findActiveCorridors(item.getNodeName());

                // If corridor is still owned by operationally constrained corridor, remove
                // Otherwise, put it to the constrained or ok map
                removeConstrainedOwners(ownerCorridors, constraints);

                logOwners(ownerCorridors);

                // One owner left after filtering settles the node outright. With no owner left,
                // the branches below run with an empty list.
                if (ownerCorridors.size() == 1) {
                    currentCorridorName = assignSingleCorridor(item, ownerCorridors);
                } else if ("".equals(currentCorridorName)) {
                    // first node, no idea which corridor belongs to
                    countOwners(ownerCountMap, ownerCorridors);
                    // When a following node exists, the look-ahead resolves from i+1. At the last
                    // node the first remaining owner is used, or "" if none remains. For steps [A,
                    // B], with A owned by X and Y and B owned only by Y, the look-ahead returns Y.
                    currentCorridorName = i + 1 < items.size() ? handleFirstNode(currentCorridorName, items, i + 1, repo, ownerCountMap, constraints) : (ownerCorridors.isEmpty() ? "" : ownerCorridors.get(0).getName());
                    // At the last node the name came from ownerCorridors itself, so this branch,
                    // which reads item i+1, only runs when a following item exists. It then takes
                    // the owner this stop shares with the next stop.
                    if (!"".equals(currentCorridorName) && !containsCorridor(currentCorridorName, ownerCorridors)) {
                        List<Corridor> nextOwners = repo.findActiveCorridors(items.get(i + 1).getNodeName());
                        removeConstrainedOwners(nextOwners, constraints);
                        Corridor c = matchOwners(ownerCorridors, nextOwners);
                        if (c != null) {
                            currentCorridorName = c.getName();
                            item.setBelongsTo(currentCorridorName);
                        }
                    } else {
                        item.setBelongsTo(currentCorridorName);
                    }

                    // clear owner count map buffer
                    ownerCountMap.clear();
                } else {
                    // The corridor being ridden still serves this stop, so it is kept and no
                    // switch happens.
                    if (containsCorridor(currentCorridorName, ownerCorridors)) {
                        Log.d("BWRouteInfoPopulator3", "markMultiRoute: filling "+item.getNodeName()+" corridor name with : "+currentCorridorName);
                    } else {

                        int prevIndex = i - 1;
                        if (prevIndex < 0) {
                            Log.e("BWRouteInfoPopulator3", "handleNoCorridorName: POSSIBLE SWITCHING FORWARD AT THE FIRST INDEX");
                            continue;
                        }
                        List<Corridor> prevOwners = repo.findActiveCorridors(items.get(prevIndex).getNodeName());

                        removeConstrainedOwners(prevOwners, constraints);

                        // This is a switch: the owner this stop shares with the previous stop
                        // becomes current. With no shared owner, the item stays unset and
                        // currentCorridorName does not change.
                        Corridor c = matchOwners(ownerCorridors, prevOwners);
                        if (c == null) {
                            continue;
                        }
                        currentCorridorName = c.getName();
                    }
                    item.setBelongsTo(currentCorridorName);
                }
            } else {
                // A name written earlier by the look-ahead becomes current without another lookup.
                currentCorridorName = corridorName;
            }
        }
        return items;
    }

    /**
     * Every item gets the given corridor name and no label, and no lookups or operating checks are
     * made. Empty steps give an empty list.
     */
    public static List<BWResultValues2> markDirectRoute(List<String> steps, String corridorName) {
        if (steps.size() == 0) {
            return new ArrayList<>();
        }

        Log.d("BWRouteInfoPopulator3", "markDirectRoute: shortest path nodes: ");
        List<BWResultValues2> items = new ArrayList<>();
        for (String s : steps) {
            Log.d("BWRouteInfoPopulator3", "node name : " + s);
            BWResultValues2 v = new BWResultValues2(s);
            v.setBelongsTo(corridorName);
            items.add(v);
        }

        return items;
    }

    /**
     * Returns the first owner, in ownerCorridors order, whose name appears in destOwners, or null
     * when none does. Matched entries are removed from destOwners, so the caller's list is
     * changed. More than one match is only logged, and the first still wins.
     */
    private static Corridor matchOwners(List<Corridor> ownerCorridors, List<Corridor> destOwners) {
        List<Corridor> matchedOwners = new ArrayList<>();
        for (Corridor c : ownerCorridors) {
            for(Iterator<Corridor> it = destOwners.iterator(); it.hasNext();) {
                Corridor ownerCorridor = it.next();
                if(c.getName().equals(ownerCorridor.getName())) {
                    matchedOwners.add(c);
                    it.remove();
                }
            }
        }

        if(matchedOwners.size()!=1) {
            if(matchedOwners.isEmpty()) {
                Log.e("BWRouteInfoPopulator3", "getMatchedOwners: No matching corridor found");
                return null;
            } else {
                Log.e("BWRouteInfoPopulator3", "getMatchedOwners: multiple matched corridor found");
            }
        }

        return matchedOwners.get(0);
    }

    /**
     * Adds one per name per call, so a name that owns n examined stops ends with count n. A stored
     * 0 is treated like a missing entry.
     */
    private static void countOwners(HashMap<String, Integer> ownerCountMap, List<Corridor> ownerCorridors) {
        for (Corridor c : ownerCorridors) {
            String corridor = c.getName();
            Integer count = ownerCountMap.get(corridor);
            if (count == null || count == 0) {
                ownerCountMap.put(corridor, 1);
            } else {
                ownerCountMap.put(corridor, ++count);
            }
        }
    }

    private static void logOwners(List<Corridor> ownerCorridors) {
        StringBuilder owner = new StringBuilder();
        for (Corridor c : ownerCorridors) {
            owner.append(c.getName());
            owner.append(",");
        }

        Log.d("BWRouteInfoPopulator3", "owners: " + owner.toString());
    }

    private static String assignSingleCorridor(BWResultValues2 item, List<Corridor> ownerCorridors) {
        String corridorName = ownerCorridors.get(0).getName();
        Log.d("BWRouteInfoPopulator3", "corridor found: " + corridorName + "," + item.getNodeName());
        item.setBelongsTo(corridorName);
        return corridorName;
    }

    /**
     * Filters the list in place by corridor name. A name cached as ok stays, and a name cached as
     * constrained is removed. An unseen name is checked against the fixed moment, cached, and
     * removed if it fails. Corridor objects with the same name therefore share one verdict.
     */
    private static void removeConstrainedOwners(List<Corridor> ownerCorridors, OperationalConstraints constraints) {
        for (Iterator<Corridor> it = ownerCorridors.iterator(); it.hasNext(); ) {
            Corridor c = it.next();
            String corridorName = c.getName();
            String ownerConstraint = constraints.getOkOwner(corridorName);

            if (ownerConstraint == null) {
                ownerConstraint = constraints.getConstrainedOwner(corridorName);
                // Still no constraint: check and add to constraint/ok list
                if (ownerConstraint == null) {
                    String opDays = c.getOpDays();
                    // Days are checked first, and a day mismatch caches the name as constrained
                    // without checking hours.
                    if (!OperatingConstraints.matchesOpDays(opDays, constraints.getNow().toLocalDate())) {
                        constraints.putConstrainedOwner(corridorName, corridorName);
                        Log.d("BWRouteInfoPopulator3", "removeOperationalConstrainedOwners: put " + corridorName + " to constrained map");
                        it.remove();
                        continue;
                    }

                    String opHours = c.getOpHours();
                    if (!OperatingConstraints.matchesOpHours(opHours, constraints.getNow().toLocalTime(), constraints.getTimeFormat())) {
                        constraints.putConstrainedOwner(corridorName, corridorName);
                        Log.d("BWRouteInfoPopulator3", "removeOperationalConstrainedOwners: put " + corridorName + " to constrained map");
                        it.remove();
                        continue;
                    }

                    constraints.putOkOwner(corridorName, corridorName);
                    Log.d("BWRouteInfoPopulator3", "removeOperationalConstrainedOwners: put " + corridorName + " to ok map");

                } else {
                    Log.d("BWRouteInfoPopulator3", "removeOperationalConstrainedOwners: removing constrained owner " + corridorName);
                    it.remove();
                }
            }
        }
    }

    /**
     * Matches by exact name, so an empty current name matches only an owner whose name is "".
     */
    private static boolean containsCorridor(String corridorName, List<Corridor> ownerCorridors) {
        for (Corridor c : ownerCorridors) {
            Log.d("BWRouteInfoPopulator3", "Owner Corridor: " + c.getName());
            if (c.getName().equals(corridorName)) {
                return true;
            }
        }
        return false;
    }

    // Resolves the corridor of a node with several owners by looking ahead at the following nodes.
    // If that gives no name, the owner counted most often along the way is chosen.
    private static String handleFirstNode(String destCorridorName, List<BWResultValues2> items, int i, RouteNodeRepository repo, HashMap<String, Integer> ownerCountMap, OperationalConstraints constraints) {

        // i is the stop examined at this depth, and each recursive call moves one stop further
        // along the path.
        BWResultValues2 item = items.get(i);
        Log.d("BWRouteInfoPopulator3", "handleNoCorridorName: " + item.getNodeName());
        List<Corridor> ownerCorridors = repo.findActiveCorridors(item.getNodeName());
        removeConstrainedOwners(ownerCorridors, constraints);
        logOwners(ownerCorridors);
        // A single owner ends the look-ahead, and the stops above resolve against this name as the
        // recursion unwinds.
        if (ownerCorridors.size() == 1) {
            destCorridorName = assignSingleCorridor(item, ownerCorridors);
            return destCorridorName;
        }

        int nextIndex = i + 1;
        // Counting happens before recursing, and for the last node too, so every name in
        // ownerCorridors has an entry when findProbableOwner reads the map at this level.
        countOwners(ownerCountMap, ownerCorridors);
        // Dig till the last node
        if (nextIndex >= items.size()) {
            // At the last stop with no single owner, the incoming name comes back. That name is ""
            // when called from markMultiRoute, which sends the levels above to findProbableOwner.
            return destCorridorName;
        }
        // Recursion depth grows with the number of consecutive stops ahead that have several
        // owners.
        destCorridorName = handleFirstNode(destCorridorName, items, nextIndex, repo, ownerCountMap, constraints);

        if (!"".equals(destCorridorName)) {
            // The name found further ahead is kept for this stop when that corridor serves it.
            // Otherwise this stop must switch onto the owner it shares with the next stop.
            if (containsCorridor(destCorridorName, ownerCorridors)) {
                Log.d("BWRouteInfoPopulator3", "handleNoCorridorName: filling "+item.getNodeName()+" corridor name with : " + destCorridorName);
                item.setBelongsTo(destCorridorName);
            } else {
                BWResultValues2 next = items.get(nextIndex);
                if (next != null) { // Possible switching at the last index
                    List<Corridor> nextOwners = repo.findActiveCorridors(next.getNodeName());
                    removeConstrainedOwners(nextOwners, constraints);

                    // The shared owner becomes the name passed back to earlier stops. With no
                    // shared owner, the look-ahead name is returned and this stop stays unset.
                    Corridor c = matchOwners(ownerCorridors, nextOwners);
                    if (c != null) {
                        destCorridorName = c.getName();
                        item.setBelongsTo(destCorridorName);
                    } else {
                        // cannot find matching owner, ignoring
                        return destCorridorName;
                    }
                } else {
                    Log.e("BWRouteInfoPopulator3", "handleNoCorridorName: POSSIBLE SWITCHING AT THE LAST INDEX");
                }
            }
        } else {
            // The count map now holds this stop's owners and every deeper stop's owners, so the
            // owner seen at the most look-ahead stops wins. Its name is returned but is not
            // written to this item.
            Corridor c = findProbableOwner(ownerCountMap, ownerCorridors);
            if (c != null) {
                destCorridorName = c.getName();
                Log.d("BWRouteInfoPopulator3", "handleNoCorridorName: Set corridorName from probable owner : " + destCorridorName);
                return destCorridorName;
            }
            Log.e("BWRouteInfoPopulator3", "handleNoCorridorName: COULDN'T FIND CORRIDOR NAME TILL THE END!");
        }

        return destCorridorName;
    }

    /**
     * Picks the owner with the highest count and keeps the earlier one on ties. An empty list
     * gives null. With counts X=2, Y=2, Z=3 in that order, Z is chosen.
     */
    private static Corridor findProbableOwner(HashMap<String, Integer> ownerCountMap, List<Corridor> ownerCorridors) {
        Corridor probableOwner = null;
        for (Corridor c : ownerCorridors) {
            if (probableOwner == null) {
                Integer count = ownerCountMap.get(c.getName());
                Log.d("BWRouteInfoPopulator3", "probable owner: " + c.getName() + " count: " + count);
                probableOwner = c;
            } else {
                Log.d("BWRouteInfoPopulator3", "probable owner: " + probableOwner.getName());
                Integer count = ownerCountMap.get(c.getName());
                Integer ownerCount = ownerCountMap.get(probableOwner.getName());
                Log.d("BWRouteInfoPopulator3", "probable owner: " + probableOwner.getName() + " count: " + ownerCount);
                if (count > ownerCount) {
                    probableOwner = c;
                }
            }
        }
        return probableOwner;
    }
}
