/*
 * RecyclerView adapter that lists Trayek routes. Each row shows the abbreviated vehicle number,
 * the vehicle name and the route name. On each bind, applyVehicleColor tints the number view's own
 * background with a colour picked from the vehicle name, and names that match nothing fall back to
 * light grey. The create and bind callbacks forward to inflateViewHolder and bindViewHolder.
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
import android.widget.TextView;

import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.helper.OperatorAbbreviator;
import net.pelnonor.komutta.model.Trayek;

public class SelectionAdapter extends RecyclerView.Adapter {
    private Context context;
    private Drawable defaultIcon;
    private List<Trayek> items;
    private LayoutInflater inflater;

    public SelectionAdapter(Context context, List<Trayek> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);

        defaultIcon = ContextCompat.getDrawable(context, R.drawable.gray_circle);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they move with the slot and not with the Trayek.
        return position;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public Trayek getItem(int position) {
        return this.items.get(position);
    }

    public SelectionAdapter.SelectionViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View trayekView = this.inflater.inflate(R.layout.row_angkot_selection, parent, false);
        return new SelectionAdapter.SelectionViewHolder(trayekView);
    }

    public void bindViewHolder(SelectionAdapter.SelectionViewHolder holder, int position) {
        Trayek trayek = items.get(position);
        // OperatorAbbreviator shortens the vehicle number before it reaches the number view.
        String formattedNumber = OperatorAbbreviator.abbreviateOperator(trayek.getVehicleNo());
        holder.numberView.setText(formattedNumber);
        holder.nameView.setText(trayek.getVehicleName());
        holder.routeView.setText(trayek.getName());

        applyVehicleColor(trayek.getVehicleName(), holder.numberView);
    }

    private void applyVehicleColor(String vehicleName, TextView colorOverlay) {
        // Light grey is kept when none of the tests below matches.
        int colorId = R.color.light_grey;

        // The first match wins, so a name containing both "Kopaja" and "PPD" gets the Kopaja
        // colour. The contains tests are case-sensitive substrings, while the equalsIgnoreCase
        // tests need the whole name: "metromini" matches, but "Metromini 02" does not. vehicleName
        // must be non-null, or this first call throws NullPointerException.
        if (vehicleName.contains("Kopaja")) {
            colorId = R.color.kopaja;
        } else if ("Metromini".equalsIgnoreCase(vehicleName)) {
            colorId = R.color.metromini_red;
        } else if ("Koantas".equalsIgnoreCase(vehicleName)) {
            colorId = R.color.koantas;
        } else if (vehicleName.contains("Mayasari")) {
            colorId = R.color.mayasari;
        } else if (vehicleName.contains("PPD")) {
            colorId = R.color.ppd;
        } else if (vehicleName.contains("AJA")) {
            colorId = R.color.aja_orange;
        } else if (vehicleName.contains("Steady")) {
            colorId = R.color.steady_safe;
        } else if ("Mikrolet".equalsIgnoreCase(vehicleName)) {
            colorId = R.color.mikrolet;
        } else if ("Kwk".equalsIgnoreCase(vehicleName)) {
            colorId = R.color.kwk;
        }

        // mutate() gives this view's background its own state, so the tint does not reach other
        // rows whose background comes from the same resource. Each rebind re-tints it, so a
        // recycled row picks up the new item's colour.
        Drawable paint = DrawableCompat.wrap(colorOverlay.getBackground().mutate());
        DrawableCompat.setTint(paint, ContextCompat.getColor(context, colorId));
        colorOverlay.setBackgroundDrawable(paint);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a SelectionViewHolder.
        bindViewHolder((SelectionAdapter.SelectionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public static class SelectionViewHolder extends RecyclerView.ViewHolder {
        TextView numberView;
        TextView nameView;
        TextView routeView;

        public SelectionViewHolder(View view) {
            super(view);
            this.numberView = (TextView) view.findViewById(R.id.txtAngkotNo);
            this.nameView = (TextView) view.findViewById(R.id.txtAngkotName);
            this.routeView = (TextView) view.findViewById(R.id.txtAngkotRoute);
        }
    }
}
