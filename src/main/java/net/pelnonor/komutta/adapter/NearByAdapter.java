/*
 * RecyclerView adapter for nearby route nodes. Each NearBy row shows an icon for the node type,
 * the node name, a formatted distance and a corridor label. The constructor builds three tinted
 * icons once, and all rows share them: shelters, half shelters and central terminals get the red
 * bus icon, feeder shelters get the feeder-coloured bus icon, and stations get the yellow train
 * icon. Item ids come from the route node id. The create and bind callbacks forward to
 * inflateViewHolder and bindViewHolder.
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
import net.pelnonor.komutta.busway.color.CorridorNameHelper;
import net.pelnonor.komutta.helper.DistanceFormatter;
import net.pelnonor.komutta.model.NearBy;

public class NearByAdapter extends RecyclerView.Adapter {
    /**
     * Each entry's getRouteNode() and its node must be non-null, since binding and getItemId read
     * through them.
     */
    private List<NearBy> items;

    private Drawable busIcon;
    private Drawable trainIcon;
    private Drawable feederIcon;

    private LayoutInflater inflater;

    public NearByAdapter(Context context, List<NearBy> items) {
        this.items = items;

        // The bus and feeder icons come from the same image, and each is mutated before tinting,
        // so each keeps its own colour instead of sharing one tint state.
        this.busIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_directions_bus_grey600_36dp).mutate());
        DrawableCompat.setTint(this.busIcon, ContextCompat.getColor(context, R.color.tj_red));

        this.trainIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_directions_train_grey600_36dp));
        DrawableCompat.setTint(this.trainIcon, ContextCompat.getColor(context, R.color.train_yellow));

        this.feederIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_directions_bus_grey600_36dp).mutate());
        DrawableCompat.setTint(this.feederIcon, ContextCompat.getColor(context, R.color.feeder));

        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the node, so it stays with the node if the list is reordered, unlike
        // position-based ids.
        NearBy item = items.get(position);

        return item.getRouteNode().getId();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public NearByViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View nearMe2View = inflater.inflate(R.layout.row_near_me2, parent, false);
        return new NearByViewHolder(nearMe2View);
    }

    public void bindViewHolder(NearByViewHolder holder, int position) {
        NearBy nearBy = this.items.get(position);

        // A node type that has no case here leaves the icon unchanged, so a recycled row would
        // keep the icon from the item it showed before.
        switch (nearBy.getRouteNode().getType()) {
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

        holder.nameView.setText(nearBy.getRouteNode().getNode().getName());
        holder.distanceView.setText(DistanceFormatter.formatDistance(nearBy.getRouteNode().getNode().getDistance()));

        // CorridorNameHelper fills the corridor view from the item's corridor name and colour, so
        // every bind rewrites that view as well.
        CorridorNameHelper.applyCorridorName(nearBy.getCorName(), nearBy.getColor(), holder.corridorView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a NearByViewHolder.
        bindViewHolder((NearByViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Caches the four views of the row_near_me2 layout so binding does no lookups.
     */
    public static class NearByViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView distanceView;
        public TextView corridorView;

        public NearByViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.imgIcon);
            nameView = (TextView) view.findViewById(R.id.txtNearMe);
            distanceView = (TextView) view.findViewById(R.id.txtNearMeDistance);
            corridorView = (TextView) view.findViewById(R.id.txtCorridorNo);
        }
    }
}
