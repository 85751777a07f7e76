/*
 * Lists feeder corridors in a RecyclerView and opens BWRouteActivity for a tapped corridor,
 * passing its id under the "corridor_id" extra. onCreate fetches the DAOs from DatabaseManager,
 * and onCreateView then builds the list, so the list-loading step depends on onCreate having run
 * first. The touch listener reads the adapter field only when a tap happens, which lets it be
 * attached before any adapter exists.
 */
package net.pelnonor.komutta.busway.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.busway.selection.adapter.CorridorRowAdapter;
import net.pelnonor.komutta.busway.dao.CorridorDao;
import net.pelnonor.komutta.busway.dao.RouteDao;
import net.pelnonor.komutta.busway.model.Corridor;
import net.pelnonor.komutta.busway.ui.BWRouteActivity;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.helper.CorridorHelper;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;

public class BuswayFeederFragment extends Fragment {
    private RecyclerView recyclerView;
    private CorridorRowAdapter adapter;
    private CorridorDao corridorSource;
    private RouteDao feederSource;

    /**
     * Sets up the list with a vertical LinearLayoutManager and a tap listener. setHasFixedSize
     * tells RecyclerView that adapter changes do not alter the view's own size, which saves layout
     * passes.
     */
    private void initRecyclerView(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(),
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int index) {
                        // A tap that arrives before loadCorridors has assigned the adapter is
                        // ignored rather than throwing.
                        if (adapter != null) {
                            Corridor corridor = adapter.getCorridor(index);
                            // If getCorridor returns null for the tapped index, no activity is
                            // started.
                            if (corridor != null) {
                                // Only the corridor id travels in the Intent, under the key
                                // "corridor_id". The launched screen has to load everything else
                                // itself.
                                Intent intent = new Intent(getActivity().getApplicationContext(), BWRouteActivity.class);
                                intent.putExtra("corridor_id", corridor.getId());
                                startActivity(intent);
                            }
                        }
                    }
                }));
    }

    private void loadCorridors() {
        // corridorSource is assigned only in onCreate(Bundle), so it must be set before this runs.
        List<Corridor> corridors = CorridorHelper.getFeederCorridors(corridorSource);
        // Every call builds a fresh adapter from a new query and replaces the old one, so each
        // view creation reloads from the database.
        adapter = new CorridorRowAdapter(getContext(), corridors);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bw_feeder2, container, false);
        initRecyclerView(v);
        loadCorridors();
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both DAOs come from DatabaseManager.getInstance with the application context. This needs
        // getActivity() to be non-null, which holds once the fragment is attached.
        corridorSource = DatabaseManager.getInstance(getActivity().getApplicationContext()).getCorridorDao();
        feederSource = DatabaseManager.getInstance(getActivity().getApplicationContext()).getRouteDao();
    }
}
