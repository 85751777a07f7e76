/*
 * Shows a static information screen. onCreateView inflates one layout that holds five WebViews,
 * and loadInfoWebViews fills each one with an HTML string resource. All content comes from app
 * resources, so nothing is fetched over the network and no state is kept between calls.
 */
package net.pelnonor.komutta2.busway.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import net.quamevel.transroute.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class BwInfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bw_info, container, false);
        // The WebViews are looked up in the view that was just inflated, because the fragment's
        // own getView() is not set until onCreateView returns.
        loadInfoWebViews(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void loadInfoWebViews(View view)
    {
        WebView webTransjakarta = view.findViewById(R.id.webBwTj);
        // With a null base URL and the "text/html" and "utf-8" arguments, the resource string is
        // rendered as a UTF-8 HTML document. The four calls that follow use the same pattern and
        // differ only in view id and string resource.
        webTransjakarta.loadDataWithBaseURL(null, getString(R.string.info_busway_tj), "text/html", "utf-8", null);

        WebView webTransjakartaTdb = view.findViewById(R.id.webBwTjdb);
        webTransjakartaTdb.loadDataWithBaseURL(null, getString(R.string.info_busway_transjabodetabek), "text/html", "utf-8", null);

        WebView webAptb = view.findViewById(R.id.webBwAptb);
        webAptb.loadDataWithBaseURL(null, getString(R.string.info_busway_aptb), "text/html", "utf-8", null);

        WebView webBktb = view.findViewById(R.id.webBwBktb);
        webBktb.loadDataWithBaseURL(null, getString(R.string.info_busway_bktb), "text/html", "utf-8", null);

        WebView webDoubleDeck = view.findViewById(R.id.webBwDoubleDeck);
        webDoubleDeck.loadDataWithBaseURL(null, getString(R.string.info_busway_double_deck), "text/html", "utf-8", null);
    }

}
