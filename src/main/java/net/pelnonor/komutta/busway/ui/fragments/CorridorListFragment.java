/*
 * Shows busway corridors as an expandable list in which tapping a corridor inserts its distinct
 * stop names below it or removes them again. Tapping a stop opens the map screen for that stop and
 * its corridor. onCreateView sets up the recycler, then takes the corridor and route DAOs from the
 * database manager, then fills the adapter, so both DAOs exist before populateList reads corridors
 * and before any tap loads stops. The corridor a stop belongs to is found by scanning upward to
 * the nearest corridor row.
 */
package net.pelnonor.komutta.busway.ui.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.busway.adapter.TjbdAdapter;
import net.pelnonor.komutta.busway.dao.CorridorDao;
import net.pelnonor.komutta.busway.dao.RouteDao;
import net.pelnonor.komutta.busway.model.Corridor;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.helper.CorridorHelper;
import net.pelnonor.komutta.map.BWMapActivity;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;
import net.pelnonor.komutta.widget.expandable.ExpandableItem;

public class CorridorListFragment extends Fragment {
    /**
     * Filled from the "param1" and "param2" arguments in onCreate; both stay null when no
     * arguments were given.
     */
    private String mParam1;
    private String secondArg;

    private RecyclerView recyclerView;
    private CorridorDao corridorStore;
    private RouteDao database;
    private TjbdAdapter adapter;

    public CorridorListFragment() {
        // Required empty public constructor
    }

    /**
     * Queries distinct node names for the corridor's id and wraps each name in a Node with view
     * type 2, so the adapter and click handler treat it as a child row. A null cursor or an empty
     * result yields an empty list, so expanding such a corridor inserts nothing. The cursor is
     * closed after all rows are read.
     */
    private List<ExpandableItem> loadStops(Corridor corridor) {
        List<ExpandableItem> list = new ArrayList<>();

        Cursor cursor = database.queryDistinctNodeNames(corridor.getId());
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    Node node = new Node();
                    node.setName(name);
                    node.setViewType(2);

                    list.add(node);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    // Builds the fragment's view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bw_tjdb, container, false);

        setupRecycler(view);

        // DAOs are fetched before populateList, which reads corridorStore, and before loadStops
        // can run, which reads the route DAO.
        corridorStore = DatabaseManager.getInstance(getActivity().getApplicationContext())
                .getCorridorDao();
        database = DatabaseManager.getInstance(getActivity().getApplicationContext())
                .getRouteDao();

        populateList();
        return view;
    }

    private void setupRecycler(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // view type 1 is a corridor row, 2 is a stop row below it
                        int type = adapter.getItemViewType(position);
                        if (1 == type) {
                            Corridor corridor = (Corridor) adapter.getItem(position);
                            // Children begin right after the corridor row; for example, tapping a
                            // corridor at position 3 inserts its stops from 4, or asks the adapter
                            // to remove them from 4.
                            int children = position + 1;
                            // The flag is flipped after the adapter change, so it records whether
                            // stops are currently shown beneath this row.
                            if (corridor.isExpanded()) {
                                adapter.removeChildren(children);
                                corridor.setExpanded(false);
                            } else {
                                List<ExpandableItem> stops = loadStops(corridor);
                                adapter.insertChildren(children, stops);
                                corridor.setExpanded(true);
                            }
                        } else if (2 == type) {
                            Node node = (Node) adapter.getItem(position);
                            // The scan starts one row above the tapped stop; for example, with a
                            // corridor at 3 and stops at 4 to 6, tapping 6 checks 5, then 4, then
                            // returns 3.
                            int parentPosition = findParentPosition(position - 1);
                            // A negative result means no corridor row lies above, so the map is
                            // not opened and the failure is logged.
                            if (parentPosition >= 0) {
                                Corridor corridor = (Corridor) adapter.getItem(parentPosition);
                                // The map screen receives the stop name plus the parent corridor's
                                // id and label.
                                Intent intent = new Intent(getActivity(), BWMapActivity.class);
                                intent.putExtra("selected_shelter", node.getName());
                                intent.putExtra("corridor_id", corridor.getId());
                                intent.putExtra("sub_title", corridor.getLabel());
                                startActivity(intent);
                            } else {
                                Log.e("BwTjdbFragment", "onItemClick: Couldn't find parent position for children item at " + position);
                            }
                        }
                    }
                })
        );
    }

    /**
     * Walks backward from the given position to the nearest row of view type 1 and returns its
     * index. If none is found, the loop ends at -1, which is returned; a start of -1 returns -1 at
     * once.
     */
    private int findParentPosition(int position) {
        while (position >= 0) {
            Log.d("BwTjdbFragment", "position: " + position);
            if (1 == adapter.getItemViewType(position)) {
                Log.d("BwTjdbFragment", "getParentPosition: " + position);
                return position;
            }
            position--;
        }
        return position;
    }

    /**
     * The initial list holds corridor rows only; stop rows are added later, when a corridor is
     * tapped.
     */
    private void populateList() {
        List<Corridor> corridorList = CorridorHelper.getTjdbCorridors(corridorStore);

        List<ExpandableItem> list = new ArrayList<>();
        // Corridors are copied into a list of the common ExpandableItem type so the adapter can
        // later hold corridors and stops together.
        list.addAll(corridorList);

        adapter = new TjbdAdapter(getContext(), list);

        Log.d("BwTjdbFragment", "populate: " + list.size());
        recyclerView.setAdapter(adapter);
    }

    // Reads the fragment arguments
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }
    }
}
