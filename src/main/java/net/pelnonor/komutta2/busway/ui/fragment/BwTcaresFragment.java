/*
 * Shows a help-line information page and a call button. The page is an HTML string resource loaded
 * into a WebView. Each tap of the button logs an analytics event, then either asks for the
 * phone-call permission or starts a direct call intent.
 */
package net.pelnonor.komutta2.busway.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.util.FirebaseEventLogger;

/**
 * A simple {@link Fragment} subclass.
 */
public class BwTcaresFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code passed with the permission request. It is not used anywhere else in this class.
     */
    private static final int CALL_PERMISSION_REQUEST = 1;

    private Button callButton;

    /**
     * Set in onCreate(Bundle). onClick checks it for null before logging.
     */
    private FirebaseAnalytics analytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bw_tcares, container, false);

        callButton = view.findViewById(R.id.btnCallTcares);
        // The fragment itself handles clicks, dispatched by view id in onClick.
        callButton.setOnClickListener(this);

        loadTcaresWebView(view);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used to get the analytics instance.
        analytics = FirebaseAnalytics.getInstance(getActivity().getApplicationContext());
    }

    private void loadTcaresWebView(View view)
    {
        WebView webTcares = view.findViewById(R.id.webBwTcares);
        // A null base URL renders the string resource as a standalone UTF-8 HTML document.
        webTcares.loadDataWithBaseURL(null, getString(R.string.info_busway_transjakarta_cares),
                "text/html", "utf-8", null);
    }

    @Override
    public void onClick(View v) {
        // Only the call button's id is handled; any other view id does nothing.
        switch (v.getId())
        {
            case R.id.btnCallTcares:
            {
                if (analytics!=null)
                {
                    // The click is logged before the permission check, so taps that only trigger
                    // the permission request are counted too.
                    FirebaseEventLogger.logButtonUse(
                            "call_tcares",
                            FirebaseEventLogger.EventCategory.BUSWAY_TCARES,
                            analytics);
                }
                else
                {
                    Log.e("BwTCaresFragment2", "onClick: Firebase Analytics is NULL!");
                }

                Log.d("BwTCaresFragment2", "onClick: call Tcares");
                // ACTION_CALL dials without a confirmation step and needs the CALL_PHONE
                // permission. Without it, the permission is asked for and the next tap calls.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // When the fragment's own requestPermissions is used, the result comes back to
                    // this fragment. The return stops the call from starting on this tap.
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, CALL_PERMISSION_REQUEST);
                    return;
                }
                Intent callTcares = new Intent(Intent.ACTION_CALL);
                // The number is given as a tel: URI in the intent's data.
                callTcares.setData(Uri.parse("tel:1500 102"));
                startActivity(callTcares);
            }
        }
    }
}
