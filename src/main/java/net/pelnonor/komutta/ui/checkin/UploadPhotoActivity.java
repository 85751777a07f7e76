/*
 * onCreate reads the photo path and node name from the intent, shows a downsampled preview and
 * wires up the upload button. A click checks the file and the sign-in, then fetches the user's ID
 * token; upload sends the JPEG with the node name and optional coordinates through the Retrofit
 * service. Success shows a toast and finishes the screen. Every failure goes through showResult,
 * which restores the button and progress bar so the user can try again.
 */
package net.pelnonor.komutta.ui.checkin;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.model.network.ServerResponse;
import net.pelnonor.komutta.retrofit.RetrofitHelper;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the photo just taken of a node ("path", "node_name", and "latitude", "longitude",
 * "altitude" when a fix was known) and uploads it to the server for the signed-in user. The
 * screen closes once the server has stored it.
 */
public class UploadPhotoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Both are read from the intent once in onCreate and used again at upload time; path is null
     * when the extra is missing.
     */
    private String path;
    private String nodeName;
    private ProgressBar progressBar;
    private Button uploadButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_photo);
        path = getIntent().getStringExtra("path");
        nodeName = getIntent().getStringExtra("node_name");

        Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.checkin));
        getSupportActionBar().setSubtitle(nodeName);

        progressBar = (ProgressBar) findViewById(R.id.pbUpload);
        uploadButton = (Button) findViewById(R.id.btnUploadPhoto);
        uploadButton.setOnClickListener(this);
        ImageView preview = (ImageView) findViewById(R.id.imgUploadPhoto);
        if (path != null && new File(path).exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 4 decodes a quarter of the width and a quarter of the height. A
            // 4000×3000 photo becomes 1000×750, about 1/16 of the pixels, which is enough for a
            // preview and uses far less memory.
            options.inSampleSize = 4;
            try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
                // decodeStream returns null for data it cannot read, and then the preview simply
                // stays empty.
                preview.setImageBitmap(BitmapFactory.decodeStream(in, null, options));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The file is checked again at click time because it may have been removed since onCreate.
        if (path == null || !new File(path).exists()) {
            Toast.makeText(this, "No photo to upload", Toast.LENGTH_SHORT).show();
            return;
        }
        if (user == null) {
            Toast.makeText(this, "Please sign in first", Toast.LENGTH_SHORT).show();
            return;
        }
        // The button stays disabled while the token fetch and the upload run, so repeated taps
        // don't start parallel uploads. showResult enables it again on failure.
        progressBar.setVisibility(View.VISIBLE);
        uploadButton.setEnabled(false);
        // false asks for the cached token unless it has expired. The listener runs on the main
        // thread, so upload is started from there.
        user.getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    upload(task.getResult().getToken());
                } else {
                    showResult("No ID token: " + task.getException());
                }
            }
        });
    }

    /**
     * A missing coordinate becomes null rather than 0.0. For example, an intent with only latitude
     * and longitude passes altitude to uploadPicture as null.
     */
    private Double extra(String key) {
        return getIntent().hasExtra(key) ? getIntent().getDoubleExtra(key, 0) : null;
    }

    private void upload(String idToken) {
        // The whole file is the request body, sent with the image/jpeg type when Retrofit performs
        // the call.
        RequestBody picture = RequestBody.create(MediaType.parse("image/jpeg"), new File(path));
        RetrofitHelper.INSTANCE.getService()
                .uploadPicture(idToken, nodeName, extra("latitude"), extra("longitude"),
                        extra("altitude"), picture)
                .enqueue(new Callback<ServerResponse>() {
                    @Override
                    public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                        ServerResponse body = response.body();
                        // Only an OK status counts as stored. A response with no parsed body shows
                        // its HTTP code instead, e.g. "Error: HTTP 500".
                        if (body != null && ServerResponse.Status.OK == body.getStatus()) {
                            Toast.makeText(UploadPhotoActivity.this, "Photo uploaded",
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            showResult(body == null ? "HTTP " + response.code() : body.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<ServerResponse> call, Throwable t) {
                        // t.getMessage() can be null; String.valueOf turns that into "null", so
                        // the toast always has text.
                        showResult(String.valueOf(t.getMessage()));
                    }
                });
    }

    /**
     * The single failure path: it undoes the busy state set in onClick, then shows the reason with
     * the "Error: " prefix.
     */
    private void showResult(String error) {
        progressBar.setVisibility(View.GONE);
        uploadButton.setEnabled(true);
        Toast.makeText(this, "Error: " + error, Toast.LENGTH_SHORT).show();
    }
}
