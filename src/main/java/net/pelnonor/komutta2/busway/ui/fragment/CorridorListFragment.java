/*
 * Lists the busway corridors and opens a route screen for the one tapped. onCreate gets a
 * fragment-scoped view model. onCreateView sets up the RecyclerView and its tap handling, then
 * observes the view model's corridor list. Each emission builds a new adapter from the list, and
 * the tap handler reads that adapter by position to find the corridor.
 */
package net.pelnonor.komutta2.busway.ui.fragment;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.widget.ListDividerDecoration;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;
import net.pelnonor.komutta2.busway.adapter.CorridorSelectionAdapter;
import net.pelnonor.komutta2.busway.model.StopItem;
import net.pelnonor.komutta2.busway.ui.BWRouteActivity2;
import net.pelnonor.komutta2.busway.ui.viewmodel.RoomTabbedBuswayActivityViewModel;

public class CorridorListFragment extends Fragment {

    private RoomTabbedBuswayActivityViewModel viewModel;
    private RecyclerView corridorList;
    /**
     * This is null until the first corridor emission, and it is replaced on every emission after
     * that.
     */
    private CorridorSelectionAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_busway, container, false);
        initRecyclerView(view);
        // observeCorridors reads viewModel, which is set in onCreate(Bundle). That method must have run
        // first, or this throws.
        observeCorridors();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment-scoped, so the corridor data survives view recreation while the fragment lives.
        viewModel = ViewModelProviders.of(this).get(RoomTabbedBuswayActivityViewModel.class);
    }

    private void initRecyclerView(View view)
    {
        corridorList = view.findViewById(R.id.recyclerview);
        corridorList.setHasFixedSize(true);
        // Adds a divider between rows in the vertical direction.
        corridorList.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.VERTICAL));
        corridorList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Taps are detected on the whole list and resolved to a position, not through click
        // listeners on each row.
        corridorList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity().getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                StopItem corridor = adapter.getCorridor(position);
                // If the adapter has no corridor for the position, the tap is ignored.
                if (corridor !=null)
                {
                    // The intent is started from the fragment, so using the application context
                    // does not require a new-task flag.
                    Intent intent = new Intent(getActivity().getApplicationContext(), BWRouteActivity2.class);
                    // The route screen receives the corridor's item id under the key
                    // "corridor_id".
                    intent.putExtra("corridor_id", corridor.getItemId());
                    startActivity(intent);
                }
            }
        }));
    }

    private void observeCorridors()
    {
        // The observer is owned by the fragment rather than by the view, so it stays registered
        // until the fragment is destroyed.
        viewModel.getCorridors().observe(this, new Observer<List<StopItem>>() {
            @Override
            public void onChanged(List<StopItem> corridorList) {
                Log.d("BWFragment2", "onChanged: corridors size : " + corridorList.size());
                adapter = new CorridorSelectionAdapter(getContext(), corridorList);
                // The qualified name is needed because the callback parameter corridorList hides
                // the field with the same name.
                CorridorListFragment.this.corridorList.setAdapter(adapter);
            }
        });
    }


}
