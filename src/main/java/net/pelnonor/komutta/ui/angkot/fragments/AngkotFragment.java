/*
 * Shows the ANGKOT routes stored in the local database as a tappable list and opens the route
 * screen for the chosen one. onCreate gets the DAO and the analytics handle from the application
 * context, then onCreateView builds the RecyclerView and fills it. A tap turns the row position
 * back into a Trayek through the adapter field. Becoming visible in a pager logs a screen-start
 * event, using a fresh analytics instance when onCreate has not run yet.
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
import net.pelnonor.komutta.MyApp;
import net.pelnonor.komutta.adapter.SelectionAdapter;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.data.repository.AngkotTrayekDao;
import net.pelnonor.komutta.model.Trayek;
import net.pelnonor.komutta.model.enums.TrayekType;
import net.pelnonor.komutta.ui.angkot.AngkotRouteActivity;
import net.pelnonor.komutta.util.FirebaseEventLogger;
import net.pelnonor.komutta.widget.ListDividerDecoration;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;

public class AngkotFragment extends Fragment {
    private RecyclerView recyclerView;
    private SelectionAdapter adapter;
    /**
     * Set in onCreate, which the fragment lifecycle runs before onCreateView, so loadTrayeks can
     * rely on it being non-null.
     */
    private AngkotTrayekDao repository;
    private FirebaseAnalytics firebaseAnalytics;

    public AngkotFragment() {
        // Required empty public constructor
    }

    /**
     * Must run before loadTrayeks, which attaches the adapter to the recyclerView field that this
     * method assigns.
     */
    private void initRecyclerView(View rootView){
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        // The divider orientation matches the vertical LinearLayoutManager set just below.
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.VERTICAL));

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The listener reads the adapter field at tap time instead of capturing it, so it sees
        // whichever adapter loadTrayeks set last.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity().getApplicationContext(),
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        Trayek trayek = adapter.getItem(position);
                        // A null row skips navigation. Otherwise the vehicle number, name and
                        // route id are passed under plain string keys, which must stay in step
                        // with what AngkotRouteActivity expects.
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
     * Queries on the calling thread each time a view is created, so a recreated view gets a fresh
     * result set and a new adapter.
     */
    private void loadTrayeks() {
        // Ambil data dari database
        List<Trayek> trayeks = repository.getTrayeksByType(TrayekType.ANGKOT);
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

        // Both the DAO lookup and the analytics handle use the application context, so the fields
        // held here keep no reference to the hosting activity.
        Context context = getActivity().getApplicationContext();

        // Initialize Database dan Repository
        DatabaseManager databaseManager = DatabaseManager.getInstance(context);
        repository = databaseManager.getAngkotTrayekDao();

        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager can call this before onCreate, while firebaseAnalytics is still null. The else
        // branch then gets an instance through the app-wide context so the event is not lost.
        if (isVisibleToUser) {
            if(firebaseAnalytics != null){
                FirebaseEventLogger.logActivityStart("AngkotFragment",
                        FirebaseEventLogger.EventCategory.ANGKOT, firebaseAnalytics);
            }else {
                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(MyApp.getAppContext());
                FirebaseEventLogger.logActivityStart("AngkotFragment",
                        FirebaseEventLogger.EventCategory.ANGKOT, analytics);
            }
            // fragment visible to user
        }
    }
}
