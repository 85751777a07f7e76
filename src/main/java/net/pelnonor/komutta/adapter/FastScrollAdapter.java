/*
 * Shows a list of strings as single-text rows in a RecyclerView and hands the same list to a fast
 * scroller as its sections. Each item is its own section, so section index, section and adapter
 * position are the same number. Positions past the end are clamped to the last item.
 */
package net.pelnonor.komutta.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;

import net.quamevel.transroute.R;

/**
 * Same rows and ids as SingleFieldAdapter; also a SectionIndexer whose sections are the items, which
 * the fast scroller's section indicator reads.
 */
public class FastScrollAdapter extends RecyclerView.Adapter<FastScrollAdapter.ItemViewHolder> implements SectionIndexer {

    /**
     * The caller's list itself is kept, not a copy, so edits to it appear in the rows once the
     * adapter is told of them.
     */
    private List<String> items;
    private LayoutInflater inflater;

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public ItemViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.txtSingle);
        }
    }

    public FastScrollAdapter(Context context, List<String> items){
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public String getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.row_single_field, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        String item = items.get(position);
        holder.textView.setText(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a row's id shifts when items are inserted or removed before
        // it.
        return position;
    }

    // Section value for the fast scroller, clamped to the last item
    public Object getSection(int posisi) {
        // With 10 items, a request for section 12 becomes 9, the last index.
        if (posisi >= items.size())
            posisi = items.size() -1;

        return items.get(posisi);
    }

    @Override
    public Object[] getSections() {
        return items.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return sectionIndex;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Uses the same clamp as getSection, so position 12 of 10 items maps to section 9, while
        // in-range positions map to themselves.
        return position >= items.size() ? items.size() - 1 : position;
    }
}
