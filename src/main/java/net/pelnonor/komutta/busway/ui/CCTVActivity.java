/*
 * Builds a two-level list of bus corridors and their stops, where each stop carries one to three
 * camera image addresses, and opens a zoom screen with one image when a stop is tapped. onCreate
 * sets the layout, then runs setupToolbar and then setupCorridorList. setupCorridorList calls the
 * eight corridor builders in order to fill two parallel lists: one group map per corridor, and at
 * the same index one list of stop maps. These lists feed a SimpleExpandableListAdapter kept in a
 * field, and the child-click listener reads the tapped stop's map back from it. The options menu
 * leads to the favorites screen or back to the main menu.
 */
package net.pelnonor.komutta.busway.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta.main.ui.FavoriteActivity;
import net.pelnonor.komutta.util.AdsManager;

/**
 * Displays CCTV images.
 */
@Deprecated
public class CCTVActivity extends AppCompatActivity {

    /**
     * Assigned in setupCorridorList and read by the child-click listener, which uses it to turn a
     * group and child position back into the stop's map. It is set before the listener is
     * attached, so a tap always finds it populated.
     */
    private SimpleExpandableListAdapter corridorAdapter;

    /**
     * Pairs names and urls by index into maps holding only "Name" and "Cam1", so stops built here
     * never have Cam2 or Cam3. The loop runs over names.length, so urls must be at least as long
     * or urls[i] throws ArrayIndexOutOfBoundsException, and extra urls are ignored. An empty names
     * array gives an empty list, shown as a corridor with no stops. Example: names {"Kalideres",
     * "Pasar Baru"} with two urls gives two maps, the second being Name "Pasar Baru" with Cam1 set
     * to the second url.
     */
    private List<Map<String, String>> buildCameraEntries(String[] names, String[] urls) {
        List<Map<String, String>> items = new ArrayList<>();

        for (int i = 0; i < names.length; i++) {
            Map<String, String> item = new HashMap<>();
            item.put("Name", names[i]);
            item.put("Cam1", urls[i]);
            items.add(item);
        }

        return items;
    }

    /**
     * Each addCorridorN adds exactly one map to groups and one list to children, so both lists
     * grow together. Index i of groups is the corridor whose stops are children.get(i), and the
     * adapter depends on that alignment. The group map is added before its "Name" is put, which
     * works because the list holds the same map object.
     */
    private void addCorridor1(List<Map<String, String>> groups, List<List<Map<String, String>>> children) {
        Map<String, String> corridor = new HashMap<>();
        groups.add(corridor);
        corridor.put("Name", "Koridor 1");

        // This order is the display order of the stops and must match imageUrls position by
        // position. For example, index 5, "Karet", takes the sixth url. Inserting a name without
        // inserting its url at the same place shifts every later camera onto the wrong stop.
        String[] stopNames = {"Blok M", "Bunderan Senayan", "Gelora Bung Karno", "Polda Metro",
                "Bendungan Hilir", "Karet", "Setiabudi", "Dukuh Atas", "Tosari", "Bunderan HI",
                "Sarinah", "Bank Indonesia", "Monumen Nasional", "Harmoni", "Harmoni 2",
                "Mangga Besar", "Stasiun Kota"};

        String[] imageUrls = {
                "http://transjakarta.co.id/haltecam/Blok_M.jpg",
                "http://transjakarta.co.id/haltecam/bunsen.jpg",
                "http://transjakarta.co.id/haltecam/GBK-1.jpg",
                "http://transjakarta.co.id/haltecam/polda.jpg",
                "http://transjakarta.co.id/haltecam/1-Bendungan-Hilir.jpg",
                "http://cctv.transjakarta.co.id/file/gambar/offline.jpg",
                "http://transjakarta.co.id/haltecam/setiabudi.jpg",
                "http://transjakarta.co.id/haltecam/dukuhatas1.jpg",
                "http://transjakarta.co.id/haltecam/tosari.jpg",
                "http://transjakarta.co.id/haltecam/Bundaran_HI.jpg",
                "http://transjakarta.co.id/haltecam/1-Sarinah.jpg",
                "http://transjakarta.co.id/haltecam/BI.jpg",
                "http://transjakarta.co.id/haltecam/Monas.jpg",
                "http://transjakarta.co.id/haltecam/Harmoni1.jpg",
                "http://transjakarta.co.id/haltecam/Harmoni2.jpg",
                "http://transjakarta.co.id/haltecam/manggabesar.jpg",
                "http://transjakarta.co.id/haltecam/kota.jpg"
        };
        List<Map<String, String>> locations = buildCameraEntries(stopNames, imageUrls);
        children.add(locations);
    }

    /**
     * Same shape as addCorridor1. The four stops each get only a Cam1 address through
     * buildCameraEntries, again paired by array position.
     */
    private void addCorridor2(List<Map<String, String>> groups, List<List<Map<String, String>>> children){
        Map<String, String> corridor = new HashMap<>();
        groups.add(corridor);
        corridor.put("Name", "Koridor 2");
        String[] stopNames = {"Pulogadung", "Gambir 2", "Gambir 1", "Juanda"};
        String[] imageUrls = {
                "http://transjakarta.co.id/haltecam/pulogadung1.jpg",
                "http://transjakarta.co.id/haltecam/gambir2.jpg",
                "http://transjakarta.co.id/haltecam/gambir1.jpg",
                "http://transjakarta.co.id/haltecam/Juanda.jpg"
        };
        List<Map<String, String>> locations = buildCameraEntries(stopNames, imageUrls);
        children.add(locations);
    }

    /**
     * Two stops paired by position, each with only a Cam1 address.
     */
    private void addCorridor3(List<Map<String, String>> groups, List<List<Map<String, String>>> children) {
        Map<String, String> corridor = new HashMap<>();
        groups.add(corridor);
        corridor.put("Name", "Koridor 3");
        String[] stopNames = {"Kalideres", "Pasar Baru" };
        String[] imageUrls = {
                "http://transjakarta.co.id/haltecam/Kalideres.jpg",
                "http://transjakarta.co.id/haltecam/pasar_baru.jpg"
        };
        List<Map<String, String>> locations = buildCameraEntries(stopNames, imageUrls);
        children.add(locations);
    }

    /**
     * Built by hand rather than through buildCameraEntries because stops here may carry Cam2 and
     * Cam3 as well as, or instead of, Cam1. The empty stop list is added to children first and
     * filled afterwards. The later adds still reach the adapter because children holds that same
     * list object.
     */
    private void addCorridor4(List<Map<String, String>> groups, List<List<Map<String, String>>> children) {
        Map<String, String> corridor = new HashMap<>();
        groups.add(corridor);
        corridor.put("Name", "Koridor 4");

        List<Map<String, String>> locations = new ArrayList<>();
        children.add(locations);

        Map<String, String> location = new HashMap<>();
        location.put("Name", "Matraman 2");
        location.put("Cam1", "http://transjakarta.co.id/haltecam/Matraman2.jpg");
        location.put("Cam2", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%205/MatramanS.jpg&type=cctv");
        locations.add(location);

        // location is pointed at a fresh HashMap for each stop. Putting into the previous map
        // again would overwrite that stop's keys and add the same map twice, instead of creating a
        // new stop.
        location = new HashMap<>();
        location.put("Name", "Halimun");
        location.put("Cam1", "http://transjakarta.co.id/haltecam/halimun.jpg");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "Dukuh atas 2");
        location.put("Cam1", "http://transjakarta.co.id/haltecam/Dukuh_Atas2.jpg");
        location.put("Cam2", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%204/DukuAtas2W.jpg&type=cctv&text_watermark=1");
        location.put("Cam3", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%204/DukuhAtas2.jpg&type=cctv&text_watermark=1");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "Pulogadung 2");
        location.put("Cam1", "http://transjakarta.co.id/haltecam/pulogadung2.jpg");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "Layur");
        // Cam1 is stored as an explicit null, so the click handler's null check moves on and opens
        // Cam2 for this stop. The outcome is the same as leaving the key out, as the Velodrome
        // entry below does.
        location.put("Cam1", null);
        location.put("Cam2", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%204/LayurW.jpg&type=cctv");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "Pemuda Rawamangun");
        location.put("Cam1", null);
        location.put("Cam2", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%204/PemudaRMW.jpg&type=cctv");
        location.put("Cam3", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%204/PemudaRwmg.jpg&type=cctv");
        locations.add(location);

        location = new HashMap<>();
        // There is no Cam1 key here, so get("Cam1") returns null and a tap opens Cam2.
        location.put("Name", "Velodrome");
        location.put("Cam2", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%204/Velodrome.jpg&type=cctv");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "Sunan Giri");
        location.put("Cam2", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%204/SunanGiri.jpg&type=cctv");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "UNJ");
        location.put("Cam2", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%204/UNJW.jpg&type=cctv");
        location.put("Cam3", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%204/UNJ.jpg&type=cctv");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "Pramuka BPKP");
        location.put("Cam2", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%204/PramukaBW.jpg&type=cctv");
        location.put("Cam3", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%204/PramukaBpk.jpg&type=cctv");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "Pramuka LIA");
        location.put("Cam2", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%204/PramukaLW.jpg&type=cctv");
        location.put("Cam3", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%204/PramukaLIA.jpg&type=cctv");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "Utan Kayu");
        location.put("Cam2", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%204/UtanKayuW.jpg&type=cctv");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "Pasar Genjing");
        location.put("Cam2", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%204/PsrGenjing.jpg&type=cctv");
        location.put("Cam3", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%204/PGenjingW.jpg&type=cctv");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "Pasar Rumput");
        location.put("Cam2", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%204/PsrRumput.jpg&type=cctv");
        locations.add(location);
    }

    /**
     * Same hand-built pattern as corridor 4: the stop list is registered in children first and
     * then filled. Most stops here carry only Cam2 and Cam3, and the last three carry only Cam1.
     * List order is display order.
     */
    private void addCorridor5(List<Map<String, String>> groups, List<List<Map<String, String>>> children) {
        Map<String, String> corridor = new HashMap<>();
        groups.add(corridor);
        corridor.put("Name", "Koridor 5");

        List<Map<String, String>> locations = new ArrayList<>();
        children.add(locations);

        Map<String, String> location = new HashMap<>();
        location.put("Name", "Pademangan");
        location.put("Cam2", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%205/Pademangan.jpg&type=cctv");
        locations.add(location);

        location = new HashMap<>();
        // This stop has only Cam3, so a tap passes both null lookups for Cam1 and Cam2 and opens
        // this address.
        location.put("Name", "Mangga Dua");
        location.put("Cam3", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%205/Mangga2.jpg&type=cctv");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "Jembatan Merah");
        location.put("Cam2", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%205/JembMerahW.jpg&type=cctv");
        location.put("Cam3", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%205/JembaMerah.jpg&type=cctv");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "Pasar Baru Timur");
        location.put("Cam2", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%205/PasarBaruW.jpg&type=cctv");
        location.put("Cam3", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%205/PasarBaru.jpg&type=cctv");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "Budi Utomo");
        location.put("Cam2", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%205/BudiUtomo.jpg&type=cctv");
        location.put("Cam3", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%205/BudiUtomoW.jpg&type=cctv");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "Pal Putih");
        location.put("Cam2", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%205/PalPutihW.jpg&type=cctv");
        location.put("Cam3", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%205/PalPutih.jpg&type=cctv");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "Kramat Sentiong");
        location.put("Cam2", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%205/KramatSW.jpg&type=cctv");
        location.put("Cam3", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%205/KramatS.jpg&type=cctv");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "Salemba UI");
        location.put("Cam2", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%205/SalembaUIW.jpg&type=cctv");
        location.put("Cam3", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%205/SalembaUI.jpg&type=cctv");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "Salemba Carolus");
        location.put("Cam2", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%205/SCarolusW.jpg&type=cctv");
        location.put("Cam3", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%205/SCarolusE.jpg&type=cctv");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "Matraman");
        location.put("Cam2", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%205/MatramanN.jpg&type=cctv");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "Tegalan");
        location.put("Cam2", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%205/Tegalan.jpg&type=cctv");
        location.put("Cam3", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%205/TegalanW.jpg&type=cctv");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "Kebon Pala");
        location.put("Cam2", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%205/kebonPalaW.jpg&type=cctv");
        location.put("Cam3", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%205/KebonPala.jpg&type=cctv");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "Pasar Jatinegara");
        location.put("Cam2", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%205/PJtNegaraW.jpg&type=cctv");
        location.put("Cam3", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%205/PJtNegara.jpg&type=cctv");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "Ancol");
        location.put("Cam1", "http://transjakarta.co.id/haltecam/ancol.jpg");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "Senen Sentral");
        location.put("Cam1", "http://transjakarta.co.id/haltecam/sentralsenen.jpg");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "Kampung Melayu");
        location.put("Cam1", "http://transjakarta.co.id/haltecam/KpMelayu.jpg");
        locations.add(location);
    }

    /**
     * The first stop repeats the name and all three addresses of the "Dukuh atas 2" stop in
     * corridor 4, but as a separate map. Editing one entry does not change the other, so both must
     * be updated to stay the same.
     */
    private void addCorridor6(List<Map<String, String>> groups, List<List<Map<String, String>>> children) {
        Map<String, String> corridor = new HashMap<>();
        groups.add(corridor);
        corridor.put("Name", "Koridor 6");

        List<Map<String, String>> locations = new ArrayList<>();
        children.add(locations);

        Map<String, String> location = new HashMap<>();
        location.put("Name", "Dukuh atas 2");
        location.put("Cam1", "http://transjakarta.co.id/haltecam/Dukuh_Atas2.jpg");
        location.put("Cam2", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%204/DukuAtas2W.jpg&type=cctv&text_watermark=1");
        location.put("Cam3", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%204/DukuhAtas2.jpg&type=cctv&text_watermark=1");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "Setiabudi Utara");
        location.put("Cam2", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%206/StBudiUtr.jpg&type=cctv");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "Imigrasi");
        location.put("Cam2", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%206/ImigrasiW.jpg&type=cctv");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "Pejaten");
        location.put("Cam2", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%206/PejatenW.jpg&type=cctv");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "SMK 57");
        location.put("Cam2", "http://itsjakarta.com/map/its/watermark/?image=Kemacetan%206/SMK57W.jpg&type=cctv");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "Ragunan");
        location.put("Cam1", "http://transjakarta.co.id/haltecam/ragunan.jpg");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "Duren Tiga");
        location.put("Cam1", "http://transjakarta.co.id/haltecam/duren_tiga.jpg");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "Mampang Prapatan");
        location.put("Cam1", "http://transjakarta.co.id/haltecam/mampang_prapatan.jpg");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "Kuningan Timur");
        location.put("Cam1", "http://transjakarta.co.id/haltecam/Kuningan-timur.jpg");
        locations.add(location);

        location = new HashMap<>();
        location.put("Name", "Latuharhari");
        location.put("Cam1", "http://transjakarta.co.id/haltecam/latuharhari.jpg");
        locations.add(location);
    }

    /**
     * Single-element arrays give a one-stop corridor through buildCameraEntries. The %20 in the
     * url is percent-encoding for a space and is passed on exactly as written.
     */
    private void addCorridor7(List<Map<String, String>> groups, List<List<Map<String, String>>> children) {
        Map<String, String> corridor = new HashMap<>();
        groups.add(corridor);
        corridor.put("Name", "Koridor 7");

        String[] stopNames = {"Rambutan"};

        String[] imageUrls = {"http://transjakarta.co.id/haltecam/kp%20rambutan.jpg"};

        List<Map<String, String>> locations = buildCameraEntries(stopNames, imageUrls);
        children.add(locations);
    }

    /**
     * Two stops through buildCameraEntries. "Pondok Indah 1" pairs with the second url because
     * both sit at index 1.
     */
    private void addCorridor8(List<Map<String, String>> groups, List<List<Map<String, String>>> children) {
        Map<String, String> corridor = new HashMap<>();
        groups.add(corridor);
        corridor.put("Name", "Koridor 8");

        String[] stopNames = {"Lebak Bulus", "Pondok Indah 1"};

        String[] imageUrls = {"http://transjakarta.co.id/haltecam/lebak%20bulus%202.jpg",
                "http://cctv.transjakarta.co.id/file/gambar/offline.jpg"};

        List<Map<String, String>> locations = buildCameraEntries(stopNames, imageUrls);
        children.add(locations);
    }

    /**
     * Installs the layout's toolbar as the support action bar before setting the title, subtitle
     * and up affordance. The getSupportActionBar calls work only after setSupportActionBar has
     * run, and only because activity_cctv contains action_toolbar. Enabling home-as-up makes the
     * up arrow arrive in onOptionsItemSelected as android.R.id.home.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.busway));
        getSupportActionBar().setSubtitle(getString(R.string.cctv));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void setupCorridorList() {
        // These two lists must stay parallel: the adapter treats corridorStopList.get(g) as the
        // children of corridorList.get(g).
        ArrayList<Map<String, String>> corridorList = new ArrayList<>();
        ArrayList<List<Map<String, String>>> corridorStopList = new ArrayList<>();

        // This call order sets the on-screen order of corridors and each corridor's groupPosition.
        // Corridor 1 becomes group 0 and corridor 8 becomes group 7, so reordering these calls
        // changes which group a tap refers to.
        addCorridor1(corridorList, corridorStopList);
        addCorridor2(corridorList, corridorStopList);
        addCorridor3(corridorList, corridorStopList);
        addCorridor4(corridorList, corridorStopList);
        addCorridor5(corridorList, corridorStopList);
        addCorridor6(corridorList, corridorStopList);
        addCorridor7(corridorList, corridorStopList);
        addCorridor8(corridorList, corridorStopList);

        // Both levels bind only "Name", into txtName. The Cam keys travel in the maps, and a tap
        // on a stop opens the zoom screen with its first camera. Groups and children reuse
        // row_expandable_corridor.
        corridorAdapter = new SimpleExpandableListAdapter(
                this,
                corridorList,
                R.layout.row_expandable_corridor,
                new String[] {"Name"},
                new int[] {R.id.txtName},
                corridorStopList,
                R.layout.row_expandable_corridor,
                new String[] {"Name"},
                new int[] {R.id.txtName});

        // The expandable list comes from activity_cctv. The adapter is set before the listener, so
        // getChild in the listener always has data behind it.
        ExpandableListView cctvList = (ExpandableListView) findViewById(R.id.lstCCTVKoridor);
        cctvList.setAdapter(corridorAdapter);
        cctvList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // getChild returns the same map built by the corridor methods, so every key put
                // there is available, not only the bound "Name". The cast matches the element type
                // of corridorStopList.
                Map<String, String> stop = (Map<String, String>) corridorAdapter.getChild(groupPosition, childPosition);
                Intent intent = new Intent(CCTVActivity.this, CCTVZoomActivity.class);
                // Cameras are tried in the order Cam1, Cam2, Cam3, and the first non-null value
                // wins. Example: Layur has Cam1 null and Cam2 set, so Cam2 is sent, while Mangga
                // Dua has only Cam3, so Cam3 is sent. A stop with none of the three keys would
                // send a null extra.
                String cam = stop.get("Cam1");
                if (cam == null) cam = stop.get("Cam2");
                if (cam == null) cam = stop.get("Cam3");
                // The chosen address travels under the extra key "cam". Renaming the key here
                // means the receiving screen no longer finds it under the old name.
                intent.putExtra("cam", cam);
                startActivity(intent);
                // Returning true marks the child click as handled.
                return true;
            }
        });
    }

    /**
     * setContentView must run before setupToolbar and setupCorridorList because both look up views
     * by id in activity_cctv; before that, findViewById returns null. The AdView is looked up from
     * the same layout and handed to the AdsManager singleton after the list is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cctv);

        setupToolbar();
        setupCorridorList();

        AdView adView = (AdView) findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(adView);
    }

    /**
     * Inflates favorite_only into the toolbar's menu. Returning true makes the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.favorite_only, menu);
        return true;
    }

    /**
     * Handles the favorites item and the up arrow enabled in setupToolbar. Favorites opens
     * FavoriteActivity on top of this screen. Home goes through ActivityUtil.startFreshActivity
     * with MainMenu rather than finishing this activity. The method returns true for every item,
     * including ids the switch does not match, so none is passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_favorite: {
                Intent intent = new Intent(this, FavoriteActivity.class);
                startActivity(intent);
                break;
            }
            case android.R.id.home:
                ActivityUtil.startFreshActivity(this, MainMenu.class);
                break;
        }

        return true;
    }
}
