/*
 * Holds fixed lookup data for the commuter-line stations: a map from short station codes to
 * display names, and an array of display names to hide. The static initializer fills both once
 * when the class is first loaded, so they are ready before any code reads them.
 * StationRepository.getFilteredStationNames removes excludedStations entries from the DAO's name
 * list, so those entries are matched against full station names, not codes.
 */
package net.pelnonor.komutta2.train.stations;

import java.util.HashMap;
import java.util.Map;

public class StationCodes {
    /**
     * Keyed by code, so "MRI" maps to "Manggarai". Map.get returns null for a code that is not
     * listed, and HashMap iteration does not follow the order of the puts below. The map is public
     * and mutable, so any later put changes it for every reader.
     */
    public static final Map<String, String> stationNames = new HashMap<>();
    /**
     * This field is final with no initializer, so the static block must assign it exactly once;
     * the elements of the array can still be changed.
     */
    public static final String[] excludedStations;

    static {

        // Each put adds one code-to-name pair; putting an existing code again would replace its
        // name instead of adding a second entry.
        stationNames.put("AC", "Ancol");
        stationNames.put("AK", "Angke");
        stationNames.put("BJD", "Bojong Gede");
        stationNames.put("BKS", "Bekasi");
        stationNames.put("BKST", "Bekasi Timur");
        stationNames.put("BOI", "Bojong Indah");
        stationNames.put("BOO", "Bogor");
        stationNames.put("BPR", "Batu Ceper");
        stationNames.put("BUA", "Buaran");
        stationNames.put("CBN", "Cibinong");
        stationNames.put("CCY", "Cicayur");
        stationNames.put("CIT", "Cibitung");
        stationNames.put("CJT", "Cileujit");
        stationNames.put("CKI", "Cikini");
        stationNames.put("CKR", "Cikarang");
        stationNames.put("CKY", "Cikoya");
        stationNames.put("CLT", "Cilebut");
        stationNames.put("CPN", "Cipinang");
        stationNames.put("CSK", "Cisauk");
        stationNames.put("CTA", "Citayam");
        stationNames.put("CTR", "Citeras");
        stationNames.put("CUK", "Cakung");
        stationNames.put("CW", "Cawang");
        stationNames.put("DAR", "Daru");
        stationNames.put("DP", "Depok");
        stationNames.put("DPB", "Depok Baru");
        stationNames.put("DRN", "Duren Kalibata");
        stationNames.put("DU", "Duri");
        stationNames.put("GDD", "Gondangdia");
        stationNames.put("GMR", "Gambir");
        stationNames.put("GPI", "Gunung Putri");
        stationNames.put("GGL", "Grogol");
        stationNames.put("GST", "Gang Sentiong");
        stationNames.put("JAKK", "Jakarta Kota");
        stationNames.put("JAY", "Jayakarta");
        stationNames.put("JNG", "Jatinegara");
        stationNames.put("JRU", "Jurangmangu");
        stationNames.put("JUA", "Juanda");
        stationNames.put("KAT", "Karet");
        stationNames.put("KBY", "Kebayoran");
        stationNames.put("KDS", "Kalideres");
        stationNames.put("KLD", "Klender");
        stationNames.put("KLDB", "Klender Baru");
        stationNames.put("KMO", "Kemayoran");
        stationNames.put("KMT", "Kramat");
        stationNames.put("KPB", "Kampung Bandan");
        stationNames.put("KRI", "Kranji");
        stationNames.put("LNA", "Lenteng Agung");
        stationNames.put("MGB", "Mangga Besar");
        stationNames.put("MJ", "Maja");
        stationNames.put("MRI", "Manggarai");
        stationNames.put("NMO", "Nambo");
        stationNames.put("PDJ", "Pondok Ranji");
        stationNames.put("PI", "Poris");
        stationNames.put("PLM", "Palmerah");
        stationNames.put("POC", "Pondok Cina");
        stationNames.put("POK", "Pondok Jati");
        stationNames.put("PDRG", "Pondok Rajeg");
        stationNames.put("PRP", "Parung Panjang");
        stationNames.put("PSE", "Pasar Senen");
        stationNames.put("PSG", "Pesing");
        stationNames.put("PSM", "Pasar Minggu");
        stationNames.put("PSMB", "Pasar Minggu Baru");
        stationNames.put("RK", "Rangkasbitung");
        stationNames.put("RJW", "Rajawali");
        stationNames.put("RU", "Rawa Buntu");
        stationNames.put("RW", "Rawa Buaya");
        stationNames.put("SDM", "Sudimara");
        stationNames.put("SRP", "Serpong");
        stationNames.put("SUD", "Sudirman");
        stationNames.put("SW", "Sawah Besar");
        stationNames.put("TB", "Tambun");
        stationNames.put("TEB", "Tebet");
        stationNames.put("THB", "Tanah Abang");
        stationNames.put("TGS", "Tigaraksa");
        stationNames.put("TEJ", "Tenjo");
        stationNames.put("TKO", "Taman Kota");
        stationNames.put("TNG", "Tangerang");
        stationNames.put("TNT", "Tanjung Barat");
        stationNames.put("TPK", "Tanjung Priok");
        stationNames.put("TTI", "Tanah Tinggi");
        stationNames.put("UI", "Universitas Indonesia");
        stationNames.put("UP", "Universitas Pancasila");

        // Entries are display names that List.remove compares with String.equals, so spelling and
        // case must match the database names exactly; a name with no match is simply skipped.
        excludedStations = new String[] {"Gambir", "Mampang"};
    }


}
