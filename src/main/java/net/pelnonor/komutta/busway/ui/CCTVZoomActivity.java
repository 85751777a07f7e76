/*
 * Shows a camera picture that can be pinched and panned, and reloads it from the camera URL passed
 * in the "cam" extra. The spinner sets a refresh interval, and refreshHandler then calls
 * downloadCctvImage and posts itself again. When no interval is chosen, the refresh button does
 * manual reloads instead. Each download runs on its own thread, reports size and chunks through
 * progressHandler to the progress bar, and hands the bitmap to imageHandler, which shows it and
 * reopens the download gate. downloadState, refreshSeconds and bitmap are shared by these handlers
 * and are read and written on the main thread.
 */
package net.pelnonor.komutta.busway.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.quamevel.transroute.util.LineProgressBar;
import net.quamevel.transroute.util.zoom.ImageZoomView;
import net.quamevel.transroute.util.zoom.ZoomController;
import net.quamevel.transroute.util.zoom.ZoomTouchHandler;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta.main.ui.FavoriteActivity;
import net.pelnonor.komutta.util.AdsManager;

@Deprecated
public class CCTVZoomActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private Button refreshButton;

    private ZoomController zoomState;

    private ZoomTouchHandler zoomTouchHandler;

    private LineProgressBar progressBar;

    private ImageZoomView zoomView;

    /**
     * Seconds between automatic reloads, set from the spinner position. 0 means none, so
     * refreshHandler stops posting itself.
     */
    private int refreshSeconds = 10;

    /**
     * Picture currently shown. It starts as the app icon from setupZoomView, is replaced only by a
     * successful download, and is recycled in onDestroy.
     */
    private Bitmap bitmap;

    /**
     * Download gate: 0 when idle, 1 while a download thread runs. downloadCctvImage sets it and
     * imageHandler clears it, both on the main thread, so at most one download runs at a time.
     */
    private int downloadState = 0;

    /**
     * Runs on the main thread. It clears downloadState so the next downloadCctvImage call may
     * start a thread, takes the downloaded bitmap (if any) as the current one, then puts the
     * current bitmap in the view and notifies zoom observers so the view redraws.
     */
    final Handler imageHandler = new Handler(){
        @Override
        public void handleMessage(Message message){
            downloadState = 0;
            // A failed download sends a null obj, so the previous picture stays and is simply
            // shown again.
            if (message.obj != null) bitmap = (Bitmap) message.obj;
            // The isFinishing check keeps a late result from touching the view once the activity
            // has started closing.
            if (bitmap != null && !isFinishing()){
                zoomView.setImage(bitmap);
                zoomState.getZoomState().notifyObservers();
            }
        }
    };

    /**
     * Each message triggers a download and, while refreshSeconds is positive, schedules the next
     * one. For 10 seconds that is sendEmptyMessageDelayed(0, 10000), so the cycle lasts until
     * refreshSeconds becomes 0 or the messages are removed.
     */
    final Handler refreshHandler = new Handler(){
        @Override
        public void handleMessage(Message message){
            downloadCctvImage();

            if (refreshSeconds > 0) {
                refreshHandler.sendEmptyMessageDelayed(0, refreshSeconds * 1000);
            }
        }
    };

    /**
     * Feeds the progress bar from the download thread. what 0 carries the content length from the
     * response, and what 1 carries the byte count of one chunk, which addProgress adds to the
     * running total.
     */
    final Handler progressHandler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            if (message.what == 0){
                long total = message.getData().getLong("totalSize");
                progressBar.setTotal(total);
            } else {
                long downloaded = message.getData().getLong("downloadedSize");
                progressBar.addProgress(downloaded);
            }
        }
    };

    /**
     * Maps spinner positions to seconds: 1→3, 2→5, 3→10 and 4→30. Position 0 and any other value
     * give 0, meaning manual refresh only.
     */
    private int refreshSecondsFor(int position){
        switch (position){
            case 1 :
                return 3;
            case 2:
                return 5;
            case 3:
                return 10;
            case 4:
                return 30;
            default:
                return 0;
        }
    }

    private void setupToolbar(){

        Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.busway));
        getSupportActionBar().setSubtitle(getString(R.string.cctv_zoom));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Builds the zoom controller, touch handler and view around one shared zoom state, shows the
     * icon as a placeholder, then resets pan and zoom.
     */
    private void setupZoomView(){

        zoomState = new ZoomController();

        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.komutta_icon);

        zoomTouchHandler = new ZoomTouchHandler(this);
        zoomTouchHandler.setZoomController(zoomState);

        zoomView = (ImageZoomView) findViewById(R.id.zoomview);

        zoomView.setZoomState(zoomState.getZoomState());
        zoomView.setImage(bitmap);

        zoomView.setOnTouchListener(zoomTouchHandler);

        zoomState.setAspectQuotient(zoomView.getAspectQuotient());

        resetZoom();
    }

    private void setupSpinner(){

        Spinner spnRefreshInterval = (Spinner) findViewById(R.id.spnCCTVRefresh);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.cctv_refresh, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnRefreshInterval.setAdapter(adapter);
        spnRefreshInterval.setOnItemSelectedListener(this);
        // Selecting position 3 reaches onItemSelected, which sets the 10-second interval and
        // starts the first download.
        spnRefreshInterval.setSelection(3);
    }

    private void resetZoom() {
        // Pan 0.5/0.5 centers the picture and zoom 1.0 is the unzoomed view. notifyObservers makes
        // the view redraw with these values.
        zoomState.getZoomState().setPanX(0.5f);
        zoomState.getZoomState().setPanY(0.5f);
        zoomState.getZoomState().setZoom(1.0f);
        zoomState.getZoomState().notifyObservers();
    }

    /**
     * The camera servers are outside servers. The "cctv_host" setting (e.g.
     * "http://127.0.0.1:8080") points every camera path at another host; empty keeps the camera's
     * own host.
     */
    static String cameraUrl(Context context, String url) {
        String host = PreferenceManager.getDefaultSharedPreferences(context).getString("cctv_host", "");
        if (host.isEmpty()) return url;
        Uri uri = Uri.parse(url);
        // Only the path and query of the camera URL are kept. For example, path "/a/b.jpg" with
        // query "x=1" gives host + "/a/b.jpg?x=1", and with no query nothing is appended after the
        // path.
        return host + uri.getEncodedPath() + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery());
    }

    /**
     * Reads the picture at url, telling progressHandler the size and then each chunk read. Returns
     * null when there is no url or the download fails, so the view keeps its last picture.
     */
    private Bitmap downloadBitmap(String url) {
        if (url == null) return null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(cameraUrl(this, url)).openConnection();
            Message total = progressHandler.obtainMessage(0);
            // getContentLength is -1 when the server sends no length, and that value goes to the
            // bar unchanged.
            total.getData().putLong("totalSize", connection.getContentLength());
            progressHandler.sendMessage(total);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                Message chunk = progressHandler.obtainMessage(1);
                // Each chunk message holds only the bytes of this read, not the running total.
                chunk.getData().putLong("downloadedSize", read);
                progressHandler.sendMessage(chunk);
            }
            in.close();
            byte[] bytes = out.toByteArray();
            // decodeByteArray returns null for data it can't decode, which imageHandler treats
            // like a failed download.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            Log.e("CCTVZoom", "Download failed: " + url, e);
            return null;
        } finally {
            // Runs on success and failure alike, so the connection is released either way.
            if (connection != null) connection.disconnect();
        }
    }

    private void downloadCctvImage(){

        // Read again on every call, so each reload uses the intent's current "cam" extra.
        final String cam = getIntent().getStringExtra("cam");
        Log.d("CCTVZoom", "CAM url : " + cam);

        // A reload asked for while a thread is still running is dropped, not queued. The next
        // timer tick or click tries again.
        if (this.downloadState == 0) {
            Log.d("CCTVZoom", "Starting thread for download");
            this.downloadState = 1;

            new Thread(){

                @Override
                public void run() {
                    // The download runs off the main thread. Its result, null on failure, returns
                    // through imageHandler to the main thread.
                    imageHandler.sendMessage(imageHandler.obtainMessage(0, downloadBitmap(cam)));
                }
            }.start();
        } else {
            Log.d("CCTVZoom", "Thread is still downloading " + new Date());
        }

    }

    @Override
    public void onClick(View v) {
        // Manual reload from the refresh button, which onItemSelected shows only for position 0.
        downloadCctvImage();
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_cctv_zoom);

        setupToolbar();

        refreshButton = (Button) findViewById(R.id.btnRefreshCCTV);
        refreshButton.setOnClickListener(this);
        // Hidden until the spinner selects the manual position 0.
        refreshButton.setVisibility(View.GONE);

        progressBar = (LineProgressBar) findViewById(R.id.lpb);

        setupZoomView();
        setupSpinner();

        AdView adView = (AdView) findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(adView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cctv_zoom, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set to 0 before the removal so that no refresh message can schedule another.
        this.refreshSeconds = 0;
        refreshHandler.removeCallbacksAndMessages(null);
        // Frees the current picture's pixels; it must not be drawn after this.
        if (bitmap != null) bitmap.recycle();
        zoomView.setOnTouchListener(null);
        zoomState.getZoomState().deleteObservers();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (position == 0){
            refreshButton.setVisibility(View.VISIBLE);
        } else {
            refreshButton.setVisibility(View.GONE);
        }
        this.refreshSeconds = refreshSecondsFor(position);
        // Removing pending refresh messages before posting a new one keeps a single reload cycle.
        // Without it, each selection would start another chain. The new message also reloads at
        // once.
        refreshHandler.removeMessages(0);
        refreshHandler.sendEmptyMessage(0);
    }

    @Override
    public void onNothingSelected(AdapterView adapterView) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){

            case R.id.cctv_zoom_menu_reset:
                resetZoom();
                break;
            case R.id.menu_favorite:
                Intent favIntent = new Intent(this, FavoriteActivity.class);
                startActivity(favIntent);
                break;

            case android.R.id.home:
                ActivityUtil.startFreshActivity(this, MainMenu.class);
                break;

        }

        // true is returned for every item, including ones not matched above.
        return true;
    }

}
