/*
 * Binds a list of route result nodes to RecyclerView rows, each showing a text label and a marker
 * icon. The five marker drawables are loaded once in the constructor and reused for every row.
 * bindNode picks the marker from the node's numeric code. onCreateViewHolder always goes through
 * inflateHolder and onBindViewHolder through bindNode, so every holder this adapter binds is a
 * BusWayNodeViewHolder.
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
import net.pelnonor.komutta.busway.model.BWResultValues;

/**
* Adapter for BWResultValues
*/
public class BusWayNodeAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list itself is kept, not a copy, and it must not be null because getItemCount
     * and bindNode read it without a check; RecyclerView only sees changes to it after a notify
     * call.
     */
    private List<BWResultValues> nodes;
    private LayoutInflater inflater;
    private Drawable startIcon, endIcon, switchIcon, passingIcon, walkIcon;

    public BusWayNodeAdapter(Context context, List<BWResultValues> nodes) {
        this.nodes = nodes;
        inflater = LayoutInflater.from(context);
        startIcon = ContextCompat.getDrawable(context, R.drawable.bw_node_start);
        endIcon = ContextCompat.getDrawable(context, R.drawable.bw_node_end);
        switchIcon = ContextCompat.getDrawable(context, R.drawable.bw_node_switch);
        passingIcon = ContextCompat.getDrawable(context, R.drawable.bw_node_passing);
        walkIcon = ContextCompat.getDrawable(context, R.drawable.bw_node_walk);
    }

    public BusWayNodeViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_bw_result, parent, false);
        BusWayNodeViewHolder holder = new BusWayNodeViewHolder(view);
        return holder;
    }

    public BWResultValues getItem(int position) {
        return nodes.get(position);
    }

    /**
     * Sets the label from getMsg, then chooses icon and background from getCode; a code outside
     * the five cases leaves the icon and background untouched.
     */
    public void bindNode(BusWayNodeViewHolder holder, int position) {
        BWResultValues node = nodes.get(position);
        holder.nameView.setText(node.getMsg());

        switch (node.getCode()) {
            case 1001: //Start
                holder.icon.setImageDrawable(startIcon);
                holder.icon.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 1002: //End
                holder.icon.setImageDrawable(endIcon);
                holder.icon.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 1003: //Switch
                holder.icon.setImageDrawable(switchIcon);
                holder.icon.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 1004: //Passed node
                holder.icon.setImageDrawable(passingIcon);
                // Only passed nodes take a background color from the node; parseColor accepts
                // strings like "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException for
                // anything else.
                holder.icon.setBackgroundColor(Color.parseColor(node.getColor1()));
                break;
            case 1005: //Walk
                holder.icon.setImageDrawable(walkIcon);
                holder.icon.setBackgroundColor(Color.TRANSPARENT);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a node's id changes when the list is reordered.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates BusWayNodeViewHolder
        // instances.
        BusWayNodeViewHolder viewHolder = (BusWayNodeViewHolder) holder;
        bindNode(viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  inflateHolder(parent, viewType);
    }

    /**
     * Caches the icon and label views of one row_bw_result row, looked up once when the holder is
     * created so binding does not search the view tree again.
     */
    public static class BusWayNodeViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView nameView;

        public BusWayNodeViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.imgBwNode);
            nameView = (TextView) itemView.findViewById(R.id.txtNodeName);
        }
    }
}
