/*
 * RecyclerView adapter for a list that mixes header and content rows. Each FavoriteItem's type
 * enum ordinal serves as the view type. onCreateViewHolder returns a HeaderViewHolder for the
 * HEADER ordinal and a ContentViewHolder for any other, and onBindViewHolder repeats the same test
 * to cast the holder before setting the item's title. Both row layouts must have a TextView as
 * their root view.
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
import net.pelnonor.komutta.list.FavoriteItem;

public class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<FavoriteItem> items;
    private LayoutInflater inflater;

    public FavoriteAdapter(Context context, List<FavoriteItem> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Creation and binding compare against the same HEADER ordinal, so the pairing stays
        // consistent even if the enum order changes.
        return this.items.get(position).getType().ordinal();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted or removed.
        return position;
    }

    public FavoriteItem getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts are inflated on every call, and the one not returned is discarded.
        View headerView = this.inflater.inflate(R.layout.row_favorite_header, parent, false);
        View contentView = this.inflater.inflate(R.layout.row_favorite_content, parent, false);

        if (FavoriteItem.RouteItemType.HEADER.ordinal() == viewType) {
            return new HeaderViewHolder(headerView);
        }

        return new ContentViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Recomputed from the position, this gives the same type that chose the holder as long as
        // the list has not changed in between.
        int viewType = getItemViewType(position);
        FavoriteItem item = items.get(position);

        if (FavoriteItem.RouteItemType.HEADER.ordinal() == viewType) {
            bindHeaderViewHolder((HeaderViewHolder) holder, item);
        } else {
            bindContentViewHolder((ContentViewHolder) holder, item);
        }
    }

    private void bindHeaderViewHolder(HeaderViewHolder holder, FavoriteItem item) {
        holder.textView.setText(item.getTitle());
    }

    private void bindContentViewHolder(ContentViewHolder holder, FavoriteItem item) {
        holder.textView.setText(item.getTitle());
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public HeaderViewHolder(View view) {
            super(view);

            // The header layout's root must itself be a TextView, or this cast throws
            // ClassCastException.
            textView = (TextView) view;
        }
    }

    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public ContentViewHolder(View view) {
            super(view);

            // The content layout's root must itself be a TextView, or this cast throws
            // ClassCastException.
            textView = (TextView) view;
        }
    }
}
