/*
 * RecyclerView adapter that lists RouteNode objects. Each row shows an icon chosen by node type,
 * the node name and its distance as formatted by DistanceFormatter. The constructor tints the bus,
 * train and feeder icons once, and all rows share them: shelters, half shelters and central
 * terminals use the bus icon, feeder shelters the feeder icon and stations the train icon. Item
 * ids are node ids. The create and bind callbacks forward to inflateViewHolder and bindViewHolder.
 */
package net.pelnonor.komutta.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.helper.DistanceFormatter;
import net.pelnonor.komutta.model.RouteNode;

public class NearMeAdapter extends RecyclerView.Adapter {
    private List<RouteNode> nodes;

    private Drawable busIcon;
    private Drawable trainIcon;
    private Drawable feederIcon;

    private LayoutInflater inflater;

    public NearMeAdapter(Context context, List<RouteNode> nodes) {
        this.nodes = nodes;

        this.busIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_directions_bus_grey600_36dp));
        DrawableCompat.setTint(this.busIcon, ContextCompat.getColor(context, R.color.tj_red));

        this.trainIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_directions_train_grey600_36dp));
        DrawableCompat.setTint(this.trainIcon, ContextCompat.getColor(context, R.color.train_yellow));

        // Mutated before tinting so the feeder colour is kept on this drawable's own state; it
        // uses the same image as the bus icon.
        this.feederIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_directions_bus_grey600_36dp).mutate());
        DrawableCompat.setTint(this.feederIcon, ContextCompat.getColor(context, R.color.feeder));

        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public long getItemId(int position) {
        // The id follows the node rather than its position, so it is unchanged when the node moves
        // in the list.
        return nodes.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return this.nodes.size();
    }

    public NearMeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View routeView = this.inflater.inflate(R.layout.row_near_me, parent, false);
        return new NearMeViewHolder(routeView);
    }

    public void bindViewHolder(NearMeViewHolder holder, int position) {
        RouteNode routeNode = this.nodes.get(position);

        // A type without a case here leaves the icon untouched, so a recycled row keeps the
        // previous item's icon.
        switch (routeNode.getType()) {
            case SHELTER:
            case HALF_SHELTER:
            case CENTRAL_TERMINAL:
                holder.iconView.setImageDrawable(busIcon);
                break;

            case FEEDER_SHELTER:
                holder.iconView.setImageDrawable(feederIcon);
                break;

            case STATION:
                holder.iconView.setImageDrawable(trainIcon);
                break;
        }

        holder.nameView.setText(routeNode.getNode().getName());
        // The distance is read from the node and turned into display text by DistanceFormatter.
        holder.distanceView.setText(DistanceFormatter.formatDistance(routeNode.getNode().getDistance()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a NearMeViewHolder.
        bindViewHolder((NearMeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Caches the three views of the row_near_me layout so each bind skips findViewById.
     */
    public static class NearMeViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView distanceView;

        public NearMeViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.imgIcon);
            nameView = (TextView) view.findViewById(R.id.txtNearMe);
            distanceView = (TextView) view.findViewById(R.id.txtNearMeDistance);
        }
    }
}
