/*
 * Returns the text before the first "::" when non-empty text follows somewhere after it. Null,
 * empty and all other ids give "".
 */
package net.pelnonor.komutta.busway.graph;

public class RouteNames {
    public static String extractCorridorName(String nodeStartId) {
        if(nodeStartId == null || "".equals(nodeStartId)) return "";

        String[] corridorName = nodeStartId.split("::");
        if(corridorName.length>1) {
            return corridorName[0];
        }
        return "";
    }
}
