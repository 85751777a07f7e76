/*
 * Shows the picture history of the node named by the "node_name" intent extra. onCreate sets up
 * the toolbar and list, then starts a background task that fetches the node's pictures through the
 * Retrofit service. On the main thread, the task parses the "picture_links" value of the JSON
 * reply into NodePicture objects with Gson and installs a new adapter. Tapping a row opens a
 * full-image dialog for that picture's thumbnail path. pictureAdapter stays null until a load
 * succeeds, so taps before then are ignored.
 */
package net.pelnonor.komutta.ui.checkin;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.adapter.PictureHistoryAdapter;
import net.pelnonor.komutta.helper.PictureLinkHelper;
import net.pelnonor.komutta.model.NodePicture;
import net.pelnonor.komutta.model.network.ServerResponse;
import net.pelnonor.komutta.retrofit.RetrofitHelper;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.util.ClientUtil;
import net.pelnonor.komutta.util.FullImageDialog;
import net.pelnonor.komutta.widget.ListDividerDecoration;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckinPictureHistoryActivity extends AppCompatActivity implements RecyclerItemClickListener.OnItemClickListener {
    private String nodeName;
    private RecyclerView recyclerView;
    private PictureHistoryAdapter pictureAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_checkin_picture_history);

        setupToolbar();
        setupRecyclerView();

        nodeName = getIntent().getStringExtra("node_name");
        // With a missing or empty extra no request is sent, and the list stays empty.
        if (nodeName != null && !"".equals(nodeName)) {
            new PictureHistoryTask().execute(nodeName);
        }

        setupAds();
    }

    private void showFullImage(NodePicture nodePicture) {
        String thumbnailPath = PictureLinkHelper.extractThumbnailPath(nodePicture.getPictureLink());
        // The dialog opens only when a non-empty path can be extracted from the picture link;
        // otherwise the tap does nothing.
        if (thumbnailPath != null && !"".equals(thumbnailPath)) {
            FullImageDialog dialog = FullImageDialog.newInstance("", thumbnailPath);
            dialog.show(getSupportFragmentManager(), "Full Image Dialog");
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.checkin));
        getSupportActionBar().setSubtitle(getString(R.string.photo_history));
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rcyCheckinPictureHistory);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The activity itself is the click listener, so row taps arrive in onItemClick with the
        // adapter position.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, this));
    }

    private void setupAds() {
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(adView);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (pictureAdapter != null) {
            NodePicture nodePicture = pictureAdapter.getItem(position);
            showFullImage(nodePicture);
        }
    }

    /**
     * doInBackground runs the network call on a worker thread, and onPostExecute hands the result
     * to handleResponse on the main thread, where views and toasts may be touched.
     */
    private class PictureHistoryTask extends AsyncTask<String, Void, ServerResponse> {

        @Override
        protected ServerResponse doInBackground(String... params) {
            // params[0] is the node name passed to execute in onCreate.
            return ClientUtil.execute(RetrofitHelper.INSTANCE.getService().getPictures(params[0]));
        }

        @Override
        protected void onPostExecute(ServerResponse response) {
            handleResponse(response);
        }

        protected void handleResponse(ServerResponse response) {
            Toast t;

            // There are three outcomes: OK with a non-empty body is parsed, OK with a null or
            // empty body shows "No Message Found!", and any other status shows the server's
            // message.
            if (ServerResponse.Status.OK == response.getStatus()) {
                if (response.getResponse() != null && !"".equals(response.getResponse())) {
                    Log.d("MorePicTasks", "Response JSON: " + response.getResponse());
                    try {
                        JSONObject responseObject = new JSONObject(response.getResponse());
                        loadPictures(responseObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The return skips the toast below, so a body that fails JSON parsing is only
                    // printed as a stack trace and the user sees no message.
                    return;
                } else {
                    t = Toast.makeText(CheckinPictureHistoryActivity.this, "No Message Found!", Toast.LENGTH_SHORT);
                }
            } else {
                t = Toast.makeText(CheckinPictureHistoryActivity.this, "Error: " + response.getMessage(), Toast.LENGTH_SHORT);
            }

            t.show();
        }
    }

    protected void loadPictures(JSONObject responseObject) throws JSONException {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds a List
        // of NodePicture rather than untyped maps.
        Type pictureType = new TypeToken<List<NodePicture>>() {}.getType();
        // This naming policy matches underscore JSON keys to camelCase fields, e.g. a key
        // picture_link fills a field named pictureLink.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        // getString throws JSONException when "picture_links" is absent; the value's JSON text is
        // then parsed a second time by Gson into the list.
        List<NodePicture> pictureList = gson.fromJson(responseObject.getString("picture_links"), pictureType);

        // Each successful load replaces the adapter; onItemClick reads items from whichever
        // adapter is current.
        pictureAdapter = new PictureHistoryAdapter(this, pictureList);
        recyclerView.setAdapter(pictureAdapter);
    }
}
