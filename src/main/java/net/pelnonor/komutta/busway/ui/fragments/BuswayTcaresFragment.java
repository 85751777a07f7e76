/*
 * Shows a single HTML information page from a string resource and a button that calls a fixed
 * phone number with ACTION_CALL, logging each tap to Firebase Analytics. onCreate reads the
 * optional "param1"/"param2" arguments and gets the analytics instance. onCreateView wires the
 * button to this fragment's onClick and loads the page.
 */
package net.pelnonor.komutta.busway.ui.fragments;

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

public class BuswayTcaresFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code sent with the CALL_PHONE permission request, which identifies that request when
     * the result comes back.
     */
    private static final int CALL_PERMISSION_REQUEST = 1;

    private String paramOne;
    private String paramTwo;

    private Button callButton;
    private FirebaseAnalytics analytics;

    private void loadInfoPage(View view){
        WebView bwWiper = (WebView) view.findViewById(R.id.webBwTcares);
        // The page HTML comes from a string resource and is loaded with a null base URL, so it has
        // no page origin.
        bwWiper.loadDataWithBaseURL(null, getString(R.string.info_busway_transjakarta_cares),
                "text/html", "utf-8", null);
    }

    /**
     * The framework needs this public no-argument constructor to re-create the fragment.
     */
    public BuswayTcaresFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_bw_tcares, container, false);

        callButton = (Button) v.findViewById(R.id.btnCallTcares);
        // The fragment itself handles clicks, and onClick dispatches on the view id.
        callButton.setOnClickListener(this);

        loadInfoPage(v);

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional. Without a bundle, both fields stay null.
        if (getArguments() != null) {
            paramOne = getArguments().getString(ARG_PARAM1);
            paramTwo = getArguments().getString(ARG_PARAM2);
        }
        // The analytics instance is created from the application context once per onCreate, and
        // onClick reads it.
        analytics = FirebaseAnalytics.getInstance(getActivity().getApplicationContext());
    }

    @Override
    public void onClick(View v) {
        // Only btnCallTcares is handled. A click from any other view does nothing.
        switch (v.getId()) {
            case R.id.btnCallTcares:
                // analytics is set in onCreate(Bundle). If it is missing, only the event is skipped and
                // the call still goes ahead.
                if (this.analytics != null) {
                    FirebaseEventLogger.logButtonUse("call_tcares",
                            FirebaseEventLogger.EventCategory.BUSWAY_TCARES, this.analytics);
                } else {
                    Log.e("BwTCaresFragment", "onClick: Firebase Analytics is NULL!");
                }
                Log.d("BwTCaresFragment", "onClick: call Tcares");
                String phone = "1500 102";
                // ACTION_CALL places the call directly instead of opening the dialer, and it
                // requires the CALL_PHONE permission: without it, that is asked for and the next
                // tap calls.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Calling the fragment's requestPermissions sends the permission result back
                    // to this fragment, not to its activity.
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, CALL_PERMISSION_REQUEST);
                    break;
                }
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // The number string is appended to the "tel:" scheme as it stands to form the call
                // URI.
                callIntent.setData(Uri.parse("tel:" + phone));
                startActivity(callIntent);
                break;
        }
    }
}
