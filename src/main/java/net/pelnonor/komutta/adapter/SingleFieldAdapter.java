/*
 * Binds a list of strings to RecyclerView rows inflated from row_single_field, with one string
 * written into each row's txtSingle view. The caller's list is kept as given, so the row count and
 * text follow it once the adapter is notified of changes.
 */
package net.pelnonor.komutta.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.quamevel.transroute.R;

public class SingleFieldAdapter extends RecyclerView.Adapter<SingleFieldAdapter.ItemViewHolder> {

    private List<String> items;
    private LayoutInflater inflater;

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public ItemViewHolder(View itemView) {
            super(itemView);
            // The view is looked up once per holder, so binding a recycled row only sets its text.
            textView = (TextView) itemView.findViewById(R.id.txtSingle);
        }
    }

    public SingleFieldAdapter(Context context, List<String> items){
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public String getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public SingleFieldAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.row_single_field, parent, false);
        return new SingleFieldAdapter.ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SingleFieldAdapter.ItemViewHolder holder, int position) {
        String item = items.get(position);
        holder.textView.setText(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes if items before it are added or removed.
        return position;
    }
}
