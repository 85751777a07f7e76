/*
 * Shows five fixed HTML information pages, each taken from a string resource and rendered in its
 * own WebView of the inflated layout. Optional "param1"/"param2" arguments are read into fields in
 * onCreate.
 */
package net.pelnonor.komutta.busway.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import net.quamevel.transroute.R;

public class BuswayInfoFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String paramOne;
    private String paramTwo;

    /**
     * Every page uses loadDataWithBaseURL with a null base URL, so relative links in the HTML have
     * no page origin to resolve against. Each findViewById must succeed in fragment_bw_info, or
     * the call on the result throws.
     */
    private void loadInfoPages(View view){
        WebView bwTjWebView = (WebView) view.findViewById(R.id.webBwTj);
        bwTjWebView.loadDataWithBaseURL(null, getString(R.string.info_busway_tj),
                "text/html", "utf-8", null);

        WebView bwTjdb = (WebView) view.findViewById(R.id.webBwTjdb);
        bwTjdb.loadDataWithBaseURL(null, getString(R.string.info_busway_transjabodetabek),
                "text/html", "utf-8", null);
        WebView bwApt = (WebView) view.findViewById(R.id.webBwAptb);
        bwApt.loadDataWithBaseURL(null, getString(R.string.info_busway_aptb),
                "text/html", "utf-8", null);
        WebView bwBktb = (WebView) view.findViewById(R.id.webBwBktb);
        bwBktb.loadDataWithBaseURL(null, getString(R.string.info_busway_bktb),
                "text/html", "utf-8", null);
        WebView bwDd = (WebView) view.findViewById(R.id.webBwDoubleDeck);
        bwDd.loadDataWithBaseURL(null, getString(R.string.info_busway_double_deck),
                "text/html", "utf-8", null);
    }

    /**
     * The framework re-creates fragments through the public no-argument constructor, for example
     * after a configuration change, so this constructor has to stay.
     */
    public BuswayInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_bw_info, container, false);

        loadInfoPages(v);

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
    }
}
