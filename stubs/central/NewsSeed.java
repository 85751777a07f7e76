// Part of the replacement central server (see CentralServer): the news it starts with, a few items per
// city and category (the app's TransportCategory).
package central;

import net.pelnonor.komutta.model.enums.TransportCategory;
import net.pelnonor.komutta.util.CityUtil;

import java.util.List;

final class NewsSeed {

    /** Category and the items' texts ({0} is the city), newest first. */
    private static final Object[][] ITEMS = {
            {TransportCategory.BUSWAY, new String[]{
                    "Busway corridor 1 in {0} runs every 5 minutes during the morning peak.",
                    "A busway stop in {0} is closed for repairs this week; buses stop at the next shelter.",
                    "New feeder buses connect the {0} busway with the housing estates in the south.",
                    "Busway cards can now be topped up at every staffed shelter in {0}.",
                    "Night buses in {0} run until 23:00 on weekends.",
                    "The {0} busway adds ten articulated buses to its fleet."}},
            {TransportCategory.TRAIN, new String[]{
                    "Commuter trains in {0} run 10 minutes late because of signal work.",
                    "Extra trains leave {0} central station on Friday evening.",
                    "The station car park in {0} has 200 new spaces.",
                    "Women-only carriages are at both ends of every train in {0}.",
                    "Ticket gates at {0} stations accept the new card from next month.",
                    "Track maintenance in {0} on Sunday: trains every 20 minutes."}},
            {TransportCategory.TAXI, new String[]{
                    "Taxi fares in {0} rise by 5 percent from the first of the month.",
                    "Taxi stands at {0} malls now have marked queues.",
                    "All {0} taxis must show the meter from the start of the ride.",
                    "Airport taxis from {0} leave from the new rank at door 3.",
                    "Night surcharge for {0} taxis applies from 22:00.",
                    "Call centres of {0} taxi companies open around the clock."}},
            {TransportCategory.ANGKOT, new String[]{
                    "Angkot routes in {0} get new colour codes this year.",
                    "Angkot drivers in {0} stop only at marked points in the city centre.",
                    "The {0} angkot fare stays the same for students.",
                    "Two angkot routes in {0} are extended to the new terminal.",
                    "Angkot terminal in {0} reopens after renovation.",
                    "Angkot route maps for {0} are posted at every terminal."}},
            {TransportCategory.APP, new String[]{
                    "The app now shows {0} busway corridors with their stops.",
                    "Train schedules for {0} were updated.",
                    "Favourites are now kept per city; {0} is the first.",
                    "Taxi phone numbers for {0} were checked and updated.",
                    "Angkot search in {0} finds routes by stop name.",
                    "Thank you for using the app in {0}."}},
    };

    static String categoryName(int value) {
        for (TransportCategory category : TransportCategory.values()) {
            if (category.getValue() == value) {
                return category.name();
            }
        }
        return null;
    }

    static void load(List<CentralServer.News> news) {
        for (String city : CityUtil.getCityNames()) {
            for (Object[] row : ITEMS) {
                int category = ((TransportCategory) row[0]).getValue();
                String[] texts = (String[]) row[1];
                for (int i = 0; i < texts.length; i++) {
                    String date = String.format("2026-11-%02d %02d:00:00", 28 - i, 8 + i);
                    String source = row[0] == TransportCategory.TRAIN && i % 2 == 0 ? "AUTO" : "MANUAL";
                    news.add(new CentralServer.News(city, category, texts[i].replace("{0}", city), date, source));
                }
            }
        }
    }
}
