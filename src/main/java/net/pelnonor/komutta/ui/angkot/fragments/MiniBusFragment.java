/*
 * Lists the MINIBUS routes from the local database and opens the route screen for the chosen one.
 * onCreate prepares the DAO and the analytics handle. onCreateView then configures the list before
 * filling it. Taps are mapped back to Trayek objects through the current adapter, and pager
 * visibility logs an ANGKOT-category start event when analytics is ready.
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

public class MiniBusFragment extends Fragment {
    private RecyclerView recyclerView;
    private SelectionAdapter adapter;
    /**
     * Assigned in onCreate, so any use from onCreateView onward finds it set.
     */
    private AngkotTrayekDao repository;
    private FirebaseAnalytics firebaseAnalytics;
    public MiniBusFragment() {
        // Required empty public constructor
    }

    /**
     * Has to precede loadTrayeks, which calls setAdapter on the recyclerView that this method
     * looks up.
     */
    private void initRecyclerView(View rootView){
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.VERTICAL));

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Because the callback reads adapter only when a tap occurs, registering it before the
        // adapter is created is fine.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity().getApplicationContext(),
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        Trayek trayek = adapter.getItem(position);
                        // Null items are skipped. Otherwise the route screen receives the vehicle
                        // number, vehicle name and route id under fixed string keys it must agree
                        // with.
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
     * Runs the MINIBUS query synchronously on every view creation and replaces the adapter with
     * one built from the result.
     */
    private void loadTrayeks() {
        // Ambil data dari database
        List<Trayek> trayeks = repository.getTrayeksByType(TrayekType.MINIBUS);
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

        // The application context ties the DAO lookup and analytics handle to the app rather than
        // to the activity.
        Context context = getActivity().getApplicationContext();

        // Initialize Database dan Repository
        DatabaseManager databaseManager = DatabaseManager.getInstance(context);
        repository = databaseManager.getAngkotTrayekDao();

        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // If a pager reports visibility before onCreate, firebaseAnalytics is null and the event
        // is dropped.
        if (isVisibleToUser && firebaseAnalytics != null) {
            FirebaseEventLogger.logActivityStart("MiniBusFragment",
                    FirebaseEventLogger.EventCategory.ANGKOT, firebaseAnalytics);
        }
    }
}
