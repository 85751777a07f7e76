/*
 * RecyclerView adapter with one row per CheckInProfileItem: a date label above a table of that
 * item's user check-ins, one TableRow per check-in with the node name and its date.
 * onCreateViewHolder and onBindViewHolder forward to the public inflateViewHolder and
 * bindViewHolder, and the bind step casts the holder to CheckInViewHolder. The table is rebuilt in
 * code on every bind, not inflated from a layout.
 */
package net.pelnonor.komutta.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.model.CheckInProfileItem;
import net.pelnonor.komutta.model.UserCheckIn;

public class CheckInProfileAdapter extends RecyclerView.Adapter {
    private List<CheckInProfileItem> items;
    private LayoutInflater inflater;
    /**
     * Used to construct the TableRow and TextView objects that are created while binding.
     */
    private Context context;

    public CheckInProfileAdapter(Context context, List<CheckInProfileItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the slot and not the item.
        return position;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public CheckInProfileAdapter.CheckInViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View rowView = this.inflater.inflate(R.layout.row_checkin_profile, parent, false);

        return new CheckInProfileAdapter.CheckInViewHolder(rowView);
    }

    public void bindViewHolder(CheckInProfileAdapter.CheckInViewHolder holder, int position) {
        CheckInProfileItem item = items.get(position);

        Log.d("CheckInProfileAdapter", position + " date label: " + item.getDateLabel());
        holder.dateLabelView.setText(item.getDateLabel());

        fillCheckIns(holder.checkInTable, item.getCheckIns());
    }

    private void fillCheckIns(TableLayout checkInTable, List<UserCheckIn> items) {
        // Recycled rows still hold the previous item's check-ins, so the table is cleared before
        // it is refilled; without this, rows from earlier items would pile up.
        checkInTable.removeAllViews();

        // An empty check-in list leaves the table empty while the date label is still shown.
        for (UserCheckIn ci : items) {
            TableRow row = new TableRow(context);
            TextView nodeView = new TextView(context);
            nodeView.setText(ci.getNodeName());
            TextView dateView = new TextView(context);
            dateView.setText(ci.getDate());
            // Width 0 with weight 1 lets the node name take all space left after the date, so the
            // date sits at the row's end.
            row.addView(nodeView, new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f));
            row.addView(dateView);
            checkInTable.addView(row);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a CheckInViewHolder.
        bindViewHolder((CheckInProfileAdapter.CheckInViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public static class CheckInViewHolder extends RecyclerView.ViewHolder {
        public TextView dateLabelView;
        public TableLayout checkInTable;

        public CheckInViewHolder(View view) {
            super(view);
            this.dateLabelView = (TextView) view.findViewById(R.id.txtCiDateLabel);
            this.checkInTable = (TableLayout) view.findViewById(R.id.tblUci);
        }
    }
}
