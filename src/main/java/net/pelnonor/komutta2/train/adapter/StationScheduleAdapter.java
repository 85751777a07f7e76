/*
 * Binds a list of TimetableEntry rows into RecyclerView items, each showing a formatted time, the
 * destination and a delay figure, with a background that flags active entries and the chosen
 * station. The constructor resolves both highlight colours and the inflater once.
 * onCreateViewHolder inflates the given layout and caches its three TextViews in a holder, and
 * onBindViewHolder fills and colours a recycled holder for each position. The list is kept by
 * reference, so the caller must notify the adapter after changing it.
 */
package net.pelnonor.komutta2.train.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta2.train.stations.TimeUtils;
import net.pelnonor.komutta2.train.timetable.TimetableEntry;

public class StationScheduleAdapter extends RecyclerView.Adapter<StationScheduleAdapter.StationScheduleHolder> {
    private List<TimetableEntry> items;
    private LayoutInflater inflater;
    private final int layoutId;
    /**
     * Compared with each entry's destination on every bind, so it must not be null.
     */
    private String selectedStation;
    private int progressiveColor;
    private int selectedColor;

    public StationScheduleAdapter(Context context, int layoutId, String stationCode, List<TimetableEntry> items) {
        this.layoutId = layoutId;
        this.items = items;
        this.selectedStation = stationCode;
        this.progressiveColor = context.getResources().getColor(R.color.fare_progressive);
        this.selectedColor = context.getResources().getColor(R.color.header_1);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public StationScheduleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(layoutId, parent, false);
        return new StationScheduleHolder(view);
    }

    /**
     * Reads the same list that binding uses, so positions outside the list throw
     * IndexOutOfBoundsException.
     */
    public TimetableEntry getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(StationScheduleHolder holder, int position) {
        TimetableEntry entry = items.get(position);
        String hrsTime = TimeUtils.formatMinutes(entry.getTime());
        holder.timeView.setText(hrsTime);
        holder.stationView.setText(entry.getDestination());
        // A delay of 0 shows as blank text; any other value shows as its digits, so a delay of 5
        // becomes "5".
        String fareText = entry.getDelay() == 0 ? "" : "" + entry.getDelay();
        holder.fareView.setText(fareText);
        // Always set, with 0 meaning fully transparent, because a recycled holder would otherwise
        // keep the colour of its previous row.
        holder.itemView.setBackgroundColor(entry.isActive() ? progressiveColor : 0);
        // The selected station's row overrides any other highlight
        if (selectedStation.equals(entry.getDestination())) {
            holder.itemView.setBackgroundColor(selectedColor);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class StationScheduleHolder extends RecyclerView.ViewHolder {
        public TextView timeView;
        public TextView stationView;
        public TextView fareView;

        /**
         * Looks each view up once per holder, so binding needs no further findViewById calls.
         */
        public StationScheduleHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.lblScheduleTime);
            stationView = (TextView) itemView.findViewById(R.id.lblScheduleStation);
            fareView = (TextView) itemView.findViewById(R.id.lblFare);
        }
    }
}
