/*
 * ListView adapter that shows each Route as a row with its name and info text. getView uses the
 * view-holder pattern: it inflates a row only when no recycled view is offered, and caches the
 * row's two TextViews in an AltViewHolder stored as the view's tag, so reused rows skip the
 * findViewById lookups.
 */
package net.pelnonor.komutta.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quamevel.transroute.R;
import net.quamevel.transroute.routing.steps.Route;

@Deprecated
public class BwResultAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Route> items = new ArrayList<>();

    public BwResultAdapter(Context context, List<Route> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() { return items.size(); }

    @Override
    public Object getItem(int position) { return items.get(position); }

    /**
     * Ids are list positions, so an id belongs to a slot rather than to a route.
     */
    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Route route = items.get(position);

        BwResultAdapter.AltViewHolder holder;

        if (convertView == null) {
            // Inflated with no parent, so the inflater does not apply the root layout params from
            // the XML.
            convertView = inflater.inflate(R.layout.row_bw_result_alt, null);
            holder = new BwResultAdapter.AltViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.txtAltName);
            holder.infoView = (TextView) convertView.findViewById(R.id.txtAltInfo);

            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder that was tagged on it when it was first inflated.
            holder = (BwResultAdapter.AltViewHolder) convertView.getTag();
        }

        holder.nameView.setText(route.getName());
        holder.infoView.setText(route.getInfo());

        return convertView;
    }

    static class AltViewHolder {
        TextView nameView;
        TextView infoView;
    }
}
