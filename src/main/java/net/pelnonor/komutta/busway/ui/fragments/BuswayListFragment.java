/*
 * Lists every corridor, separated by dividers, and opens BWRouteActivity for the tapped one with
 * its id in the "corridor_id" extra. onCreate gets the corridor DAO, and onCreateView then sets up
 * the RecyclerView and fills it through CorridorHelper.getAllCorridors. The tap listener looks up
 * the adapter through the outer instance when each tap happens, so it always uses the adapter that
 * loadCorridors set most recently.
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
import net.pelnonor.komutta.busway.adapter.CorridorSelectAdapter;
import net.pelnonor.komutta.busway.dao.CorridorDao;
import net.pelnonor.komutta.busway.model.Corridor;
import net.pelnonor.komutta.busway.ui.BWRouteActivity;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.helper.CorridorHelper;
import net.pelnonor.komutta.widget.ListDividerDecoration;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;

public class BuswayListFragment extends Fragment {
    /**
     * Assigned in onCreate and read by loadCorridors during onCreateView.
     */
    private CorridorDao corridorSource;
    private CorridorSelectAdapter adapter;
    private RecyclerView recyclerView;

    private void initRecyclerView(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        // Adds a vertical divider between rows. It matches the orientation of the
        // LinearLayoutManager set on the next line.
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(
                getActivity().getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position passed to the listener is used directly as an index into the
                // adapter's items.
                Corridor corridor = BuswayListFragment.this.adapter.getItem(position);
                if (corridor != null) {
                    // The Intent is built from the application context. Only the corridor id is
                    // passed on.
                    Intent intent = new Intent(getActivity().getApplicationContext(), BWRouteActivity.class);
                    intent.putExtra("corridor_id", corridor.getId());
                    startActivity(intent);
                }
            }
        }));
    }

    private void loadCorridors() {
        // corridorSource is assigned only in onCreate(Bundle), so it must be set before this runs.
        List<Corridor> corridors = CorridorHelper.getAllCorridors(this.corridorSource);
        // A new adapter is built and attached each time the view is created, replacing any earlier
        // one.
        adapter = new CorridorSelectAdapter(getContext(), corridors);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_busway, container, false);
        initRecyclerView(fragmentView);
        loadCorridors();
        return fragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is used here, so onCreate must run while the fragment is attached.
        this.corridorSource = DatabaseManager.getInstance(getActivity().getApplicationContext()).getCorridorDao();
    }
}
