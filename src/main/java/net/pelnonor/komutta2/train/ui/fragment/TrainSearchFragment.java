/*
 * A train schedule search form. The station is typed with autocomplete over names from a
 * fragment-scoped view model, or picked in one of two station list activities chosen by a location
 * preference. The activity-shared view model supplies an already chosen station name to prefill
 * the field. When a ScheduleMarker event arrives, the typed name is checked against the loaded
 * names, then a ScheduleEntry carrying the name, the mode and, for the chosen-hour mode, the hour
 * is posted back on the bus. Both view models must be set in onCreateView before initComponents,
 * which reads them.
 */
package net.pelnonor.komutta2.train.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.bus.BusProvider;
import net.pelnonor.komutta.schedule.ScheduleMarker;
import net.pelnonor.komutta.schedule.ScheduleEntry;
import net.pelnonor.komutta.util.KeyboardUtil;
import net.pelnonor.komutta2.train.ui.RoomSelectStationActivity;
import net.pelnonor.komutta2.train.ui.RoomSelectStationActivity2;
import net.pelnonor.komutta2.train.ui.viewmodel.RoomTrainFragmentViewModel;
import net.pelnonor.komutta2.train.ui.viewmodel.TrainTabSharedViewModel;

/**
 * Train search form. The station name is typed with autocomplete or picked from a station list,
 * and the mode is next train, all day or a specific hour. A ScheduleEntry goes out on the
 * bus when a ScheduleMarker arrives.
 */
public class TrainSearchFragment extends Fragment implements View.OnClickListener {

    private RoomTrainFragmentViewModel viewModel;

    private TrainTabSharedViewModel sharedViewModel;

    private AutoCompleteTextView stationInput;

    /**
     * Set from the picker result, then overwritten with the trimmed field text at each search.
     */
    private String stationName;

    private RadioButton nextTrainRadio;

    private RadioButton allDayRadio;

    private RadioButton specificRadio;

    private Spinner timeSpinner;

    /**
     * Holds the hour label currently chosen in the spinner, such as "06.00", or null when none is
     * chosen.
     */
    private String selectedTime;

    private void initComponents(View v) {
        Log.d("RoomTrainFragment", "initComponents: from station");
        //set station name
        if (sharedViewModel.getStation() != null) {
            // Prefills the field with a station already held by the activity-shared view model.
            stationInput.setText(sharedViewModel.getStation());
        }

        observeStations();

        //set station timing
        timeSpinner = v.findViewById(R.id.spnTime);
        // Position 0 is a placeholder, and positions 1 to 21 are hours from "04.00" to "24.00".
        // For example, position 3 selects "06.00".
        ArrayAdapter<String> timeAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,
                new String[]{" Select Time ", "04.00", "05.00", "06.00", "07.00", "08.00", "09.00", "10.00", "11.00",
                        "12.00", "13.00", "14.00", "15.00", "16.00", "17.00", "18.00", "19.00", "20.00", "21.00", "22.00",
                        "23.00", "24.00"});
        timeSpinner.setAdapter(timeAdapter);
        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int posn, long id) {
                // A null selectedTime means no hour chosen; the specific mode then searches
                // nothing.
                if (posn == 0) selectedTime = null;
                else selectedTime = (String) parent.getItemAtPosition(posn);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedTime = null;
            }
        });
        // toggle checks the button without calling its click listener, so onClick does not run
        // here and the spinner keeps the visibility set in the layout.
        nextTrainRadio.toggle();
    }


    private void observeStations() {
        viewModel.getStationNames().observe(this, new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> stationNames) {
                // The names are stored so containsStation can validate a search. Each emission
                // also replaces the autocomplete adapter.
                viewModel.setStationNames(stationNames);

                ArrayAdapter<String> stationAdapter = new ArrayAdapter<>(getContext(),
                        R.layout.simple_item_text, stationNames);

                stationInput.setAdapter(stationAdapter);
                // Suggestions appear after the first typed character.
                stationInput.setThreshold(1);
                stationInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        KeyboardUtil.hideKeyboard(getActivity());
                    }
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_train, container, false);

        viewModel = ViewModelProviders.of(this).get(RoomTrainFragmentViewModel.class);
        sharedViewModel = ViewModelProviders.of(getActivity()).get(TrainTabSharedViewModel.class);


        Button stationBtn = rootView.findViewById(R.id.btnPickStation);
        stationBtn.setOnClickListener(this);
        nextTrainRadio = rootView.findViewById(R.id.rabNextTrain);
        nextTrainRadio.setOnClickListener(this);
        allDayRadio = rootView.findViewById(R.id.rabAllDay);
        allDayRadio.setOnClickListener(this);
        specificRadio = rootView.findViewById(R.id.rabSpecific);
        specificRadio.setOnClickListener(this);

        // This must be found before initComponents, which writes the prefilled station into it.
        stationInput = rootView.findViewById(R.id.aucStationName);

        initComponents(rootView);

        return rootView;
    }


    /* Station selector */
    private void pickStation() {
        Intent intent;

        FragmentActivity activity = getActivity();
        if (activity != null) {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(activity.getApplicationContext());
            //goto station list based on gps settings
            if(prefs.getBoolean(getString(R.string.key_my_location), false))
                intent = new Intent(getContext(), RoomSelectStationActivity2.class);
            else
                intent = new Intent(getContext(), RoomSelectStationActivity.class);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Use this method to retrieve the result returned from another activity.
     * The selected station is retrieved from here
     * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 0 with RESULT_OK is handled. A cancelled picker leaves the field unchanged.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // get String data from Intent
            stationName = data.getStringExtra("station_name");
            stationInput.setText(stationName);
        }
    }

    @Override
    public void onAttach(Context context) {
        // Registration happens here. The matching unregister is in onDetach().
        super.onAttach(context);
        //register to bus
        BusProvider.BUS.register(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        //unregister from bus
        BusProvider.BUS.unregister(this);
        super.onDetach();
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPickStation:
                pickStation();
                break;
            case R.id.rabNextTrain:
            case R.id.rabAllDay:
                 // Hiding the spinner keeps selectedTime as it was. It is only read when the
                 // specific radio is checked.
                 timeSpinner.setVisibility(View.GONE);
                break;
            case R.id.rabSpecific:
                timeSpinner.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * This event is fired when search request needs to be sent
     * */
    @Subscribe
    public void receiveSearchEvent(ScheduleMarker event) {
        // Leading and trailing spaces are removed before the name is checked against the loaded
        // station list.
        stationName = stationInput.getText().toString().trim();

        // If the check throws (the names are not loaded yet), the message is toasted and no
        // request is posted.
        try {
            if(!viewModel.containsStation(stationName)) {
                new AlertDialog.Builder(getContext())
                        .setMessage(getString(R.string.wrong_station))
                        .setTitle("Info")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();

                // Returning after the dialog means no search is posted for an unknown name.
                return;
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return;
        }


        ScheduleEntry searchEvent = new ScheduleEntry();
        searchEvent.setName(stationName);
        // The radios are checked in order. If none of the three is checked, the entry is posted
        // with only the name set.
        if(nextTrainRadio.isChecked()) searchEvent.setDayType(ScheduleEntry.DayType.NEXT);
        else if(allDayRadio.isChecked()) searchEvent.setDayType(ScheduleEntry.DayType.ALLDAY);
        else if(specificRadio.isChecked()) {
            // The chosen-hour mode needs an hour; without one nothing is searched.
            if (selectedTime == null) {
                Toast.makeText(getActivity(), "Select Time", Toast.LENGTH_SHORT).show();
                return;
            }
            searchEvent.setDayType(ScheduleEntry.DayType.SPECIFIC);
            searchEvent.setTime(selectedTime);
        }

        // The entry goes out on the same bus this fragment listens on, so any ScheduleEntry
        // subscriber receives the search.
        BusProvider.BUS.post(searchEvent);
    }



}
