/*
 * Shows corridors in row_bw_selection rows with three views: a corridor number styled by
 * CorridorNameHelper from the corridor's name and color, the label, and the info text shown
 * unchanged. onCreateViewHolder goes through inflateHolder and onBindViewHolder through
 * bindCorridor, which reads the corridor at the given position from the caller's list.
 */
package net.pelnonor.komutta.busway.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.busway.color.CorridorNameHelper;
import net.pelnonor.komutta.busway.model.Corridor;

/**
 * Corridors list adapter
 */
public class CorridorListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Kept by reference and must be non-null, because getItemCount and bindCorridor use it without
     * a check.
     */
    private List<Corridor> corridors;
    private LayoutInflater inflater;
    private Drawable circleIcon;

    public CorridorListAdapter(Context context, List<Corridor> corridors) {
        this.context = context;
        this.corridors = corridors;
        inflater = LayoutInflater.from(context);
        circleIcon = ContextCompat.getDrawable(context, R.drawable.gray_circle);
    }

    public CorridorListViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_bw_selection, parent, false);
        CorridorListViewHolder holder = new CorridorListViewHolder(view);
        return holder;
    }

    public Corridor getItem(int position) {
        return corridors.get(position);
    }

    /**
     * Name and color go to CorridorNameHelper together with the number view, so the look of the
     * number is decided there; label and info are copied straight into the other two views.
     */
    public void bindCorridor(CorridorListViewHolder corridorHolder, int position) {
        Corridor corridor = corridors.get(position);
        CorridorNameHelper.applyCorridorName(corridor.getName(), corridor.getColor(), corridorHolder.corridorNo);
        corridorHolder.nameView.setText(corridor.getLabel());

        corridorHolder.infoView.setText(corridor.getInfo());
    }

    @Override
    public int getItemCount() {
        return corridors.size();
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the item id, so ids are not tied to a particular corridor.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on onCreateViewHolder returning only CorridorListViewHolder.
        CorridorListViewHolder viewHolder = (CorridorListViewHolder) holder;
        bindCorridor(viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  inflateHolder(parent, viewType);
    }

    /**
     * Holds the three text views of a row_bw_selection row, looked up once when the holder is
     * created.
     */
    public static class CorridorListViewHolder extends RecyclerView.ViewHolder {
        TextView corridorNo, nameView, infoView;

        public CorridorListViewHolder(View itemView) {
            super(itemView);
            corridorNo = (TextView) itemView.findViewById(R.id.txtCorridorNo);
            nameView = (TextView) itemView.findViewById(R.id.txtName);
            infoView = (TextView) itemView.findViewById(R.id.txtInfo);
        }
    }
}
