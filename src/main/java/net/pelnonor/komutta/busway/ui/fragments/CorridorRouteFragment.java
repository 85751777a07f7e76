/*
 * Lists busway corridors, one row each, and opens the route screen for the tapped corridor,
 * passing its id. onCreate obtains the corridor and route DAOs before the view exists, so
 * populateList inside onCreateView can already read corridors. The click listener checks both the
 * adapter and the corridor it returns for null, so taps before the list is filled, or on positions
 * with no corridor, do nothing.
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
import net.pelnonor.komutta.busway.selection.adapter.CorridorItemAdapter;
import net.pelnonor.komutta.busway.dao.CorridorDao;
import net.pelnonor.komutta.busway.dao.RouteDao;
import net.pelnonor.komutta.busway.model.Corridor;
import net.pelnonor.komutta.busway.ui.BWRouteActivity;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.helper.CorridorHelper;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;

public class CorridorRouteFragment extends Fragment {


    private RecyclerView recyclerView;
    private CorridorDao corridorStore;
    private RouteDao database;
    private CorridorItemAdapter adapter;

    public CorridorRouteFragment() {
        // Required empty public constructor
    }


    // Builds the fragment's view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bw_tjdb2, container, false);
        // The recycler must be set up first because populateList hands the new adapter to it.
        initRecyclerView(view);
        populateList();
        return view;
    }

    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (null != adapter) {
                            Corridor corridor = adapter.getCorridor(position);
                            if (null != corridor) {
                                Intent routeIntent = new Intent(getActivity().getApplicationContext(),
                                        BWRouteActivity.class);
                                routeIntent.putExtra("corridor_id",
                                        corridor.getId());
                                startActivity(routeIntent);
                            }
                        }
                    }
                })
        );
    }

    /**
     * Reads corridors through corridorStore, which onCreate has set. Each time the view is
     * rebuilt, a new adapter replaces the previous one.
     */
    private void populateList() {
        List<Corridor> corridorList = CorridorHelper.getTjdbCorridors(corridorStore);
        adapter = new CorridorItemAdapter(getContext(), corridorList);
        recyclerView.setAdapter(adapter);
    }

    // Opens the DAOs when the fragment is created
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses getActivity(), so this relies on the fragment already being attached when onCreate
        // runs, as the fragment lifecycle provides.
        corridorStore = DatabaseManager.getInstance(getActivity().getApplicationContext())
                .getCorridorDao();
        database = DatabaseManager.getInstance(getActivity().getApplicationContext())
                .getRouteDao();
    }
}
