/*
 * Binds a list of route status items to row_bw_result rows, each showing a label and a marker icon
 * chosen from the item's Status enum. Marker drawables are loaded once in the constructor and
 * reused for every row. onCreateViewHolder delegates to inflateHolder and onBindViewHolder to
 * bindStatus, so each holder passed to binding is a BusWayStatusViewHolder. A null list is
 * tolerated: getItemCount reports zero, so no row is ever bound.
 */
package net.pelnonor.komutta.busway.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.busway.model.BWResultValues2;

/**
* Adapter for BWResultValues2
*/
public class BusWayStatusAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list is kept as passed and may be null; getItemCount guards against that.
     */
    private List<BWResultValues2> items;
    private LayoutInflater inflater;
    private Drawable startIcon, endIcon, switchIcon, passingIcon, walkIcon;

    public BusWayStatusAdapter(Context context, List<BWResultValues2> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        startIcon = ContextCompat.getDrawable(context, R.drawable.bw_node_start);
        endIcon = ContextCompat.getDrawable(context, R.drawable.bw_node_end);
        switchIcon = ContextCompat.getDrawable(context, R.drawable.bw_node_switch);
        passingIcon = ContextCompat.getDrawable(context, R.drawable.bw_node_passing);
        walkIcon = ContextCompat.getDrawable(context, R.drawable.bw_node_walk);
    }

    public BusWayStatusViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_bw_result, parent, false);
        BusWayStatusViewHolder holder = new BusWayStatusViewHolder(view);
        return holder;
    }

    public BWResultValues2 getItem(int position) {
        return items.get(position);
    }

    public void bindStatus(BusWayStatusViewHolder holder, int position) {
        BWResultValues2 item = items.get(position);
        holder.nameView.setText(item.getLabel());
        // A null status skips the switch entirely, so only the label changes and the icon keeps
        // whatever it last showed.
        BWResultValues2.Status status = item.getStatus();
        if (status != null) {
            switch (status) {
                case START:
                    holder.icon.setImageDrawable(startIcon);
                    holder.icon.setBackgroundColor(Color.TRANSPARENT);
                    break;
                case END:
                    holder.icon.setImageDrawable(endIcon);
                    holder.icon.setBackgroundColor(Color.TRANSPARENT);
                    break;
                // SWITCH and CHANGE_DIRECTION fall through to the same switch marker.
                case SWITCH:
                case CHANGE_DIRECTION:
                    holder.icon.setImageDrawable(switchIcon);
                    holder.icon.setBackgroundColor(Color.TRANSPARENT);
                    break;
                case PASSING:
                    holder.icon.setImageDrawable(passingIcon);
                    // Only PASSING rows take a background color from the item; parseColor throws
                    // IllegalArgumentException unless the string looks like "#RRGGBB" or
                    // "#AARRGGBB".
                    holder.icon.setBackgroundColor(Color.parseColor(item.getColor()));
                    break;
                case WALK:
                    holder.icon.setImageDrawable(walkIcon);
                    holder.icon.setBackgroundColor(Color.TRANSPARENT);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // With a null list this returns zero, so RecyclerView never asks to bind a row and
        // bindStatus never reads the list.
        return items != null? items.size(): 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id shifts if the list changes order.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds since inflateHolder is the only source of holders in this adapter.
        BusWayStatusViewHolder viewHolder = (BusWayStatusViewHolder) holder;
        bindStatus(viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  inflateHolder(parent, viewType);
    }

    public static class BusWayStatusViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView nameView;

        public BusWayStatusViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.imgBwNode);
            nameView = (TextView) itemView.findViewById(R.id.txtNodeName);
        }
    }
}
