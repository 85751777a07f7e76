/*
 * Lists the signed-in user's check-ins, grouped by date label. onCreate sets up the list and
 * starts CheckInFetchTask, which gets an ID token through ClientUtil and requests the check-ins
 * from the server in the background. Back on the main thread, it passes the JSON to
 * populateCheckIns. That method folds entries that share a date_label into CheckInProfileItem
 * groups and gives them to a new adapter. With no token, or an error or empty reply, a toast is
 * shown and no adapter is set.
 */
package net.pelnonor.komutta.ui.checkin;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta.adapter.CheckInProfileAdapter;
import net.pelnonor.komutta.model.CheckInProfileItem;
import net.pelnonor.komutta.model.UserCheckIn;
import net.pelnonor.komutta.model.network.ServerResponse;
import net.pelnonor.komutta.retrofit.RetrofitHelper;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.util.ClientUtil;
import net.pelnonor.komutta.widget.ListDividerDecoration;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckInProfileActivity extends AppCompatActivity implements RecyclerItemClickListener.OnItemClickListener {

    private RecyclerView recyclerView;
    private CheckInProfileAdapter adapter;

    private org.threeten.bp.format.DateTimeFormatter dateFormat;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.checkin));
        getSupportActionBar().setSubtitle(getString(R.string.profile));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rcyCheckinList);

        // Tells RecyclerView that its size does not depend on the adapter's contents, so a new
        // adapter does not force the layout to be measured again.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, this));
    }

    private void loadAds() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(mAdView);
    }

    /**
     * Item taps reach this method through RecyclerItemClickListener but are ignored.
     */
    @Override
    public void onItemClick(View view, int position) {
    }

    /**
     * Each entry is compared only with the latest group, so only neighbouring entries with equal
     * labels share a group; labels A, A, B, A give groups A with two entries, B with one and A
     * with one. node_name and date use optString and become an empty string when missing. A
     * missing checkins array or date_label throws, and the groups built up to that point are still
     * shown.
     */
    protected void populateCheckIns(JSONObject jsonObj) {
        List<CheckInProfileItem> items = new ArrayList<>();
        // The first entry takes this pre-made holder, so the list starts with it and new holders
        // are made only when the label changes.
        CheckInProfileItem holderItem = new CheckInProfileItem();

        try {
            JSONArray array = jsonObj.getJSONArray("checkins");

            for (int i = 0; i < array.length(); i++) {
                JSONObject checkinObj = array.getJSONObject(i);
                String dateLabel = checkinObj.getString("date_label");

                Log.d("CheckInProfileActivity", "date label: " + dateLabel);

                if (items.isEmpty()) {
                    Log.d("CheckInProfileActivity", "empty date label: " + dateLabel);

                    holderItem.setDateLabel(dateLabel);

                    // add it since it's new
                    items.add(holderItem);

                } else {
                    if (!holderItem.getDateLabel().equals(dateLabel)) {
                        Log.d("CheckInProfileActivity", "new item date label: " + dateLabel);

                        holderItem = new CheckInProfileItem();
                        holderItem.setDateLabel(dateLabel);

                        // add it since it's new
                        items.add(holderItem);
                    }
                }

                UserCheckIn uci = new UserCheckIn();
                uci.setNodeName(checkinObj.optString("node_name"));
                uci.setDate(checkinObj.optString("date"));

                holderItem.add(uci);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        adapter = new CheckInProfileAdapter(this, items);
        recyclerView.setAdapter(adapter);
    }

    //region android.support.v4.app.FragmentActivity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin_profile);

        setupToolbar();
        setupRecyclerView();

        // The fetch runs once per activity creation; its result goes to recyclerView, which
        // setupRecyclerView has already configured.
        new CheckInFetchTask().execute();

        loadAds();

        dateFormat = org.threeten.bp.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled; the up arrow opens MainMenu through
        // ActivityUtil.startFreshActivity.
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivityUtil.startFreshActivity(this, MainMenu.class);
                return true;
            default:
                return true;
        }
    }
    //endregion

    private class CheckInFetchTask extends AsyncTask<String, String, ServerResponse> {

        @Override
        protected ServerResponse doInBackground(String... params) {
            return requestInBackground(params);
        }

        @Override
        protected void onPostExecute(ServerResponse result) {
            showResult(result);
        }

        /**
         * Runs on the AsyncTask worker thread. A null token gives a failure response with a
         * sign-in message instead of a network call; otherwise the Retrofit check-ins call runs
         * through ClientUtil.execute.
         */
        protected ServerResponse requestInBackground(String... params) {
            String idToken = ClientUtil.awaitIdToken();
            if (idToken == null) {
                return ClientUtil.failure("Please sign in first");
            }
            return ClientUtil.execute(RetrofitHelper.INSTANCE.getService().getCheckIns(idToken));
        }

        /**
         * Runs on the main thread and shows at most one toast: one for a non-OK status, or one for
         * an OK reply with an empty body.
         */
        protected void showResult(ServerResponse result) {
            Toast toast = null;
            if (ServerResponse.Status.OK == result.getStatus()) {
                if (result.getResponse() != null && !"".equals(result.getResponse())) {
                    Log.d("GetNodeInfoTasks", "Response JSON: " + result.getResponse());
                    try {
                        JSONObject obj = new JSONObject(result.getResponse());

                        populateCheckIns(obj);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    toast = Toast.makeText(CheckInProfileActivity.this, "No Message Found!", Toast.LENGTH_SHORT);
                }
            } else {
                toast = Toast.makeText(CheckInProfileActivity.this, "Error: " + result.getMessage(), Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.show();
            }
        }
    }
}
