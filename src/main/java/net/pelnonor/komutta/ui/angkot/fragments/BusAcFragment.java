/*
 * Lists the BUS_AC routes from the local database and opens the shared route screen for the tapped
 * one. onCreate prepares the DAO and the analytics handle. onCreateView then sets up the list and
 * queries it, in that order. Pager visibility changes log a start event under the ANGKOT category,
 * but only once onCreate has supplied the analytics handle.
 */
package net.pelnonor.komutta.ui.angkot.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.adapter.SelectionAdapter;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.data.repository.AngkotTrayekDao;
import net.pelnonor.komutta.model.Trayek;
import net.pelnonor.komutta.model.enums.TrayekType;
import net.pelnonor.komutta.ui.angkot.AngkotRouteActivity;
import net.pelnonor.komutta.util.FirebaseEventLogger;
import net.pelnonor.komutta.widget.ListDividerDecoration;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;

public class BusAcFragment extends Fragment {
    private RecyclerView recyclerView;
    private SelectionAdapter adapter;
    /**
     * Assigned in onCreate, which always precedes onCreateView, where loadTrayeks first uses it.
     */
    private AngkotTrayekDao repository;
    private FirebaseAnalytics firebaseAnalytics;
    public BusAcFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the list and the tap handling only. The adapter is attached later by loadTrayeks,
     * which needs recyclerView already assigned here.
     */
    private void initRecyclerView(View rootView){
        recyclerView = rootView.findViewById(R.id.recyclerview);
        // Tells RecyclerView that adapter content changes do not resize the view itself, so it can
        // skip relayout of the parent.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.VERTICAL));

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The click callback resolves adapter when the tap happens, so it works even though the
        // adapter is created after this listener is registered.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity().getApplicationContext(),
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        Trayek trayek = adapter.getItem(position);
                        // Rows that resolve to null are ignored, so a stray position never starts
                        // the route screen with empty extras.
                        if(trayek != null) {
                            Intent intent = new Intent(getActivity().getApplicationContext(), AngkotRouteActivity.class);
                            intent.putExtra("bus_code", trayek.getVehicleNo());
                            intent.putExtra("bus_name", trayek.getVehicleName());
                            intent.putExtra("id_trayek", trayek.getId());
                            startActivity(intent);
                        }
                    }
                })
        );
    }

    /**
     * Runs every time the view is rebuilt, replacing the adapter with one built from a new query
     * of the BUS_AC type.
     */
    private void loadTrayeks() {
        // Ambil data dari database
        List<Trayek> trayeks = repository.getTrayeksByType(TrayekType.BUS_AC);
        adapter = new SelectionAdapter(getContext(), trayeks);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_angkot, container, false);

        initRecyclerView(rootView);
        loadTrayeks();

        return rootView;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getActivity().getApplicationContext();

        // Initialize Database dan Repository
        DatabaseManager databaseManager = DatabaseManager.getInstance(context);
        repository = databaseManager.getAngkotTrayekDao();

        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When this is called before onCreate, firebaseAnalytics is null and the visibility event
        // is simply not logged.
        if (isVisibleToUser && firebaseAnalytics != null) {
            FirebaseEventLogger.logActivityStart("BusAcFragment",
                    FirebaseEventLogger.EventCategory.ANGKOT, firebaseAnalytics);
        }
    }

}
