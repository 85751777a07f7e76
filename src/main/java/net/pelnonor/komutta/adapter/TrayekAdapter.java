/*
 * RecyclerView adapter that lists Trayek routes. Each row shows the abbreviated vehicle number,
 * the vehicle name and the route text. The constructor prepares an untinted grey circle plus one
 * tinted copy per operator (Kopaja, Metromini, Koantas, Mayasari, PPD, AJA, Steady and Mikrolet).
 * bindViewHolder picks one of these by vehicle name and sets it as the number view's background.
 * One drawable object is therefore shared by every row of the same operator.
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

public class TrayekAdapter extends RecyclerView.Adapter {
    private List<Trayek> items;
    private LayoutInflater inflater;

    /**
     * Prebuilt backgrounds, one per operator colour, reused by all rows instead of being tinted on
     * each bind.
     */
    private Drawable defaultIcon;
    private Drawable kopajaIcon;
    private Drawable metrominiIcon;
    private Drawable koantasIcon;
    private Drawable mayasariIcon;
    private Drawable ppdIcon;
    private Drawable ajaIcon;
    private Drawable steadyIcon;
    private Drawable mikroletIcon;

    public TrayekAdapter(Context context, List<Trayek> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);

        // The untinted circle, used when no operator name matches.
        defaultIcon = ContextCompat.getDrawable(context, R.drawable.gray_circle);

        kopajaIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.gray_circle));
        // mutate() runs before setTint, so this circle gets its own state and the colour stays off
        // the other gray_circle drawables, including defaultIcon.
        DrawableCompat.setTint(kopajaIcon.mutate(), ContextCompat.getColor(context, R.color.kopaja));

        metrominiIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.gray_circle));
        DrawableCompat.setTint(metrominiIcon.mutate(), ContextCompat.getColor(context, R.color.metromini_red));

        koantasIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.gray_circle));
        DrawableCompat.setTint(koantasIcon.mutate(), ContextCompat.getColor(context, R.color.koantas));

        mayasariIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.gray_circle));
        DrawableCompat.setTint(mayasariIcon.mutate(), ContextCompat.getColor(context, R.color.mayasari));

        ppdIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.gray_circle));
        DrawableCompat.setTint(ppdIcon.mutate(), ContextCompat.getColor(context, R.color.ppd));

        ajaIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.gray_circle));
        // AJA is tinted aja_green here, while SelectionAdapter colours AJA rows with aja_orange.
        DrawableCompat.setTint(ajaIcon.mutate(), ContextCompat.getColor(context, R.color.aja_green));

        steadyIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.gray_circle));
        DrawableCompat.setTint(steadyIcon.mutate(), ContextCompat.getColor(context, R.color.steady_safe));

        mikroletIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.gray_circle));
        DrawableCompat.setTint(mikroletIcon.mutate(), ContextCompat.getColor(context, R.color.mikrolet));
    }

    public Trayek getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the list changes.
        return position;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public TrayekAdapter.TrayekViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View trayekView = this.inflater.inflate(R.layout.row_angkot_search_result, parent, false);
        return new TrayekAdapter.TrayekViewHolder(trayekView);
    }

    public void bindViewHolder(TrayekAdapter.TrayekViewHolder holder, int position) {
        Trayek trayek = items.get(position);
        String formattedNumber = OperatorAbbreviator.abbreviateOperator(trayek.getVehicleNo());
        holder.numberView.setText(formattedNumber);
        holder.nameView.setText(trayek.getVehicleName());
        holder.routeView.setText(trayek.getName());

        // Starts at the grey default, so a name that matches no test keeps the plain circle;
        // "Kwk", for example, has no branch here and stays grey.
        Drawable bg = defaultIcon;
        String vehicleName = trayek.getVehicleName();

        // The first match wins. The contains tests are case-sensitive substrings, while the equals
        // tests need the exact whole name, so "Metromini" matches but "metromini" and "Metromini
        // 02" do not. A null vehicle name throws NullPointerException here.
        if (vehicleName.contains("Kopaja")) {
            bg = this.kopajaIcon;
        } else if ("Metromini".equals(vehicleName)) {
            bg = metrominiIcon;
        } else if ("Koantas".equals(vehicleName)) {
            bg = koantasIcon;
        } else if (vehicleName.contains("Mayasari")) {
            bg = mayasariIcon;
        } else if (vehicleName.contains("PPD")) {
            bg = ppdIcon;
        } else if (vehicleName.contains("AJA")) {
            bg = this.ajaIcon;
        } else if (vehicleName.contains("Steady")) {
            bg = steadyIcon;
        } else if ("Mikrolet".equals(vehicleName)) {
            bg = mikroletIcon;
        }

        // Every path assigns bg, so each bind replaces the background that a recycled row showed
        // for its previous item.
        holder.numberView.setBackground(bg);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a TrayekViewHolder.
        bindViewHolder((TrayekAdapter.TrayekViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Caches the number, name and info views of the row_angkot_search_result layout so binding
     * does no lookups.
     */
    public static class TrayekViewHolder extends RecyclerView.ViewHolder {
        TextView numberView;
        TextView nameView;
        TextView routeView;

        public TrayekViewHolder(View view) {
            super(view);
            numberView = (TextView) view.findViewById(R.id.txtAngkotNo);
            nameView = (TextView) view.findViewById(R.id.txtAngkotName);
            routeView = (TextView) view.findViewById(R.id.txtAngkotInfo);
        }
    }
}
