/*
 * Shows fixed train information: a description, details, fares and a last-updated notice. Each
 * text comes from a string resource and is put into its own text view once the layout is inflated.
 */
package net.pelnonor.komutta2.train.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.quamevel.transroute.R;

public class TrainInfoFragment extends Fragment {

    /**
     * getString needs the fragment to be attached, and that holds here because this runs from
     * onCreateView.
     */
    private void bindInfoText(View rootView) {
        TextView desc = (TextView) rootView.findViewById(R.id.textViewDesc);
        desc.setText(getString(R.string.info_train_description));
        TextView textViewInfo = (TextView) rootView.findViewById(R.id.textViewInfo);
        textViewInfo.setText(getString(R.string.info_train_detail));
        TextView textViewFare = (TextView) rootView.findViewById(R.id.textViewFare);
        textViewFare.setText(getString(R.string.info_train_fares));

        //last updated notice
        TextView lastUpdate = (TextView) rootView.findViewById(R.id.lblLastUpdate);
        lastUpdate.setText(getString(R.string.train_last_update));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {

        // attachToRoot is false because the caller adds the returned view to the container itself.
        View rootView = inflater.inflate(R.layout.fragment_info, container, false);

        bindInfoText(rootView);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }


}
