/*
 * Lists the routes of type TrayekType.BUS and opens RoomAngkotRouteActivity for the one tapped.
 * onCreate obtains the view model and analytics. onCreateView inflates fragment_angkot, configures
 * the RecyclerView and then subscribes to the route LiveData. Each list it receives builds a new
 * RouteSelectionAdapter, which tap handling reads items from.
 */
package net.pelnonor.komutta2.angkot.ui.fragment;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.model.enums.TrayekType;
import net.pelnonor.komutta.util.FirebaseEventLogger;
import net.pelnonor.komutta.widget.ListDividerDecoration;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;
import net.pelnonor.komutta2.angkot.adapter.RouteSelectionAdapter;
import net.pelnonor.komutta2.angkot.data.AngkotStop;
import net.pelnonor.komutta2.angkot.ui.RoomAngkotRouteActivity;
import net.pelnonor.komutta2.angkot.ui.viewmodel.RoomTabbedAngkotActivityViewModel;

public class BusFragment extends Fragment {

  private RecyclerView recyclerView;
  /**
   * Remains null until the LiveData first delivers, and is then replaced by every later delivery.
   */
  private RouteSelectionAdapter adapter;
  private RoomTabbedAngkotActivityViewModel viewModel;
  private FirebaseAnalytics analytics;

  /**
   * Runs ahead of observeRoutes so that recyclerView is assigned before the observer sets an
   * adapter on it. The layout must provide a RecyclerView with id recyclerview.
   */
  private void setupRecyclerView(View rootView) {
    recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
    recyclerView.setHasFixedSize(true);
    recyclerView.addItemDecoration(new ListDividerDecoration(getContext(), DividerItemDecoration.VERTICAL));
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity().getApplicationContext(),
        new RecyclerItemClickListener.OnItemClickListener() {
          @Override
          public void onItemClick(View view, int position) {
            // Resolves the tapped position through the adapter that the latest delivery installed;
            // a null item leaves the screen unchanged.
            AngkotStop item = adapter.getItem(position);
            if (item != null) {
              Intent angkotRouteIntent = new Intent(getActivity().getApplicationContext(), RoomAngkotRouteActivity.class);
              // The activity receives the route's number, name and id only through these extras,
              // so each key string must stay as written.
              angkotRouteIntent.putExtra("vehicle_no", item.getVehicleNo());
              angkotRouteIntent.putExtra("vehicle_name", item.getVehicleName());
              angkotRouteIntent.putExtra("id_trayek", item.getId());
              startActivity(angkotRouteIntent);
            }
          }
        }));
  }

  private void observeRoutes(){
    // viewModel must already be set by onCreate(Bundle). Every delivered list replaces the adapter
    // wholesale.
    viewModel.loadRoutesByType(TrayekType.BUS)
        .observe(getViewLifecycleOwner(), new Observer<List<AngkotStop>>() {
          @Override
          public void onChanged(List<AngkotStop> angkotStops) {
            adapter = new RouteSelectionAdapter(getContext(), angkotStops);
            recyclerView.setAdapter(adapter);
          }
        });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_angkot, container, false);

    setupRecyclerView(view);
    // Observing through getViewLifecycleOwner ends the subscription when the view is destroyed;
    // when the view is rebuilt, this line subscribes again.
    observeRoutes();

    return view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // ViewModelProviders.of(this) ties the view model to this fragment. It survives configuration
    // changes and is distinct from the other tab fragments' instances.
    viewModel = ViewModelProviders.of(this).get(RoomTabbedAngkotActivityViewModel.class);
    analytics = FirebaseAnalytics.getInstance(getActivity().getApplicationContext());
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);

    // This hint may arrive before onCreate(Bundle) has assigned analytics, and in that case the
    // event is not logged at all.
    if(isVisibleToUser && analytics != null){
      FirebaseEventLogger.logActivityStart(
          "RoomBusFragment",
          FirebaseEventLogger.EventCategory.ANGKOT,
          analytics);
    }
  }
}
