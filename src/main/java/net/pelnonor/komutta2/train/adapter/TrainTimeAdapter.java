/*
 * Renders TrainScheduleDetail rows into RecyclerView items showing a formatted time, a "KRL" label
 * with the train type, and the route as two station names. Holders look up three TextViews once in
 * the inflated layout. onBindViewHolder rewrites all three on every bind, so recycled views carry
 * nothing over from earlier rows.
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
import net.pelnonor.komutta2.train.fare.model.TrainScheduleDetail;
import net.pelnonor.komutta2.train.stations.TimeUtils;

public class TrainTimeAdapter extends RecyclerView.Adapter<TrainTimeAdapter.TrainTimeHolder> {
    private List<TrainScheduleDetail> items;
    private LayoutInflater inflater;
    private final int layoutId;

    public TrainTimeAdapter(Context context, int layoutId, List<TrainScheduleDetail> items) {
        this.layoutId = layoutId;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public TrainTimeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(layoutId, parent, false);
        return new TrainTimeHolder(view);
    }

    /**
     * Returns the element at that position in the shared list; out-of-range positions throw
     * IndexOutOfBoundsException.
     */
    public TrainScheduleDetail getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(TrainTimeHolder holder, int position) {
        TrainScheduleDetail detail = items.get(position);
        // The stored minute value is handed to TimeUtils for display; no other conversion happens
        // here.
        String hrsTime = TimeUtils.formatMinutes(detail.timeMinutes);
        holder.timeView.setText(hrsTime);
        // For krlNo 1234 and type "Express" the label reads "KRL 1234 - Express".
        String krlDetail = "KRL " + detail.krlNo + " - " + detail.type;
        holder.krlNoView.setText(krlDetail);
        // Route is stored as "<from>-<to>"; show it with spaced separator
        String[] stations = detail.route.split("-");
        // Only the first two pieces are used, so "A-B-C" shows "A - B", and trim turns "A -B" into
        // "A - B"; a route with no hyphen gives one piece and stations[1] throws
        // ArrayIndexOutOfBoundsException.
        String routeDetail = stations[0].trim() + " - " + stations[1].trim();
        holder.krlLineView.setText(routeDetail);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class TrainTimeHolder extends RecyclerView.ViewHolder {
        public TextView timeView;
        public TextView krlNoView;
        public TextView krlLineView;

        public TrainTimeHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.lblTime);
            krlNoView = (TextView) itemView.findViewById(R.id.lblKrlNo);
            krlLineView = (TextView) itemView.findViewById(R.id.lblKrlLine);
        }
    }
}
