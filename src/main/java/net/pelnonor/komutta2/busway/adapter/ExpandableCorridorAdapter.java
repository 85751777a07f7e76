/*
 * Shows corridors as expandable groups in one flat list. A group row (view type 1, a StopItem) is
 * followed, while expanded, by its child rows (view type 2, each a Node). Expanding and collapsing
 * splice child rows into or out of that list through addChildren and removeChildren, which also
 * notify the RecyclerView and rebind the group row just above. getItemViewType reads the type from
 * each item, onCreateViewHolder picks the layout by that type, and onBindViewHolder dispatches on
 * the holder class.
 */
package net.pelnonor.komutta2.busway.adapter;

import android.content.Context;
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
import net.pelnonor.komutta.busway.color.CorridorNameHelper;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.model.enums.CType;
import net.pelnonor.komutta.widget.expandable.ExpandableItem;
import net.pelnonor.komutta2.busway.model.StopItem;

public class ExpandableCorridorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ExpandableItem> items;
    private Drawable expandIcon;
    private Drawable collapseIcon;

    private LayoutInflater inflater;

    public ExpandableCorridorAdapter(Context context, List<ExpandableItem> items) {
        this.items = items;
        this.expandIcon = ContextCompat.getDrawable(context, R.drawable.ic_expand_more_grey600_48dp);
        this.collapseIcon = ContextCompat.getDrawable(context, R.drawable.ic_expand_less_grey600_48dp);

        this.inflater = LayoutInflater.from(context);
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Inserts itemChildren at position, which should be the index just after their group. An empty
     * list throws IndexOutOfBoundsException on the get. The last child is flagged for bindChild,
     * and notifyItemChanged(position - 1) rebinds the group so its icon and tag follow the new
     * state.
     */
    public void addChildren(int position, List<ExpandableItem> itemChildren) {
        ExpandableItem lastItem = itemChildren.get(itemChildren.size() - 1);
        lastItem.setLastChild(true);

        items.addAll(position, itemChildren);
        notifyItemRangeInserted(position, itemChildren.size());
        notifyItemChanged(position - 1);
    }

    /**
     * Removes the run of child rows starting at position. For example, with children at 3, 4 and 5
     * and a group at 6, position 3 gives childCount 3 and lastIndex 5. If the row at position is
     * not a child, the count is 0 and nothing is removed.
     */
    public void removeChildren(int position) {
        System.out.println("Position: " + position + " size: " + items.size());

        // Count the consecutive child rows (view type 2) starting at position
        int childCount = 0;
        for (int i = position; i < items.size(); ++i) {
            int curViewType = items.get(i).getViewType();
            if (2 == curViewType) {
                ++childCount;
            } else {
                break;
            }
        }

        int lastIndex = position + childCount - 1;
        System.out.println("Child Max Index " + lastIndex + " count: " + childCount);

        // Removing from the highest index down keeps the lower indices that are still to be
        // removed pointing at the same items.
        for (int i = lastIndex; i >= position; --i) {
            items.remove(i);
        }

        notifyItemRangeRemoved(position, childCount);
        // Rebinds the group row above the removed block so its expand state is redrawn.
        notifyItemChanged(position - 1);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move as child rows are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The casts rely on group rows holding a StopItem and child rows holding a Node. An item
        // whose view type does not match its class throws ClassCastException.
        if (holder instanceof GroupViewHolder) {
            StopItem stopItem = (StopItem) items.get(position);
            bindGroup((GroupViewHolder) holder, stopItem);

        } else if (holder instanceof ChildViewHolder) {
            Node childItem = (Node) items.get(position);
            bindChild((ChildViewHolder) holder, childItem);
        }
    }

    private void bindGroup(GroupViewHolder holder, StopItem stopItem) {
        CorridorNameHelper.applyCorridorName(stopItem.getTitle(),
                stopItem.getSubtitle(), holder.corridorNoText);
        holder.nameText.setText(stopItem.getLabel());

        if (CType.MAIN.getValue() == stopItem.getSortOrder()) {
            holder.infoText.setText("Reguler");
        } else {
            holder.infoText.setText(stopItem.getCode());
        }

        // Both branches set the TAG_NO_DECOR_ID tag: TRUE when expanded and null otherwise.
        // Setting it either way means a recycled row never keeps the previous group's tag.
        if (stopItem.isExpanded()) {
            holder.expandImage.setImageDrawable(expandIcon);
            holder.itemView.setTag(R.id.TAG_NO_DECOR_ID, Boolean.TRUE);

        } else {
            holder.expandImage.setImageDrawable(collapseIcon);
            holder.itemView.setTag(R.id.TAG_NO_DECOR_ID, null);

        }
    }

    private void bindChild(ChildViewHolder holder, Node childItem) {
        holder.nameText.setText(childItem.getName());

        // Every child but the last carries the TRUE tag. The last child has the tag cleared,
        // matching the flag set in addChildren.
        if (childItem.isLastChild()) {
            holder.itemView.setTag(R.id.TAG_NO_DECOR_ID, null);

        } else {
            holder.itemView.setTag(R.id.TAG_NO_DECOR_ID, Boolean.TRUE);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View rowView = inflater.inflate(R.layout.row_expandable_corridor, parent, false);
            GroupViewHolder groupViewHolder = new GroupViewHolder(rowView);
            return groupViewHolder;

        } else if (viewType == 2) {
            View rowView = inflater.inflate(R.layout.row_expandable_corridor_detail, parent, false);
            ChildViewHolder itemViewHolder = new ChildViewHolder(rowView);
            return itemViewHolder;

        }

        // Any view type other than 1 or 2 is rejected here, so every item's getViewType must
        // return one of those two.
        throw new RuntimeException("there is no type that matches the type " + viewType +
                " + make sure your using types correctly");
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {

        TextView corridorNoText;
        TextView nameText;
        TextView infoText;

        ImageView expandImage;

        public GroupViewHolder(View itemView) {
            super(itemView);

            corridorNoText = (TextView) itemView.findViewById(R.id.txtCorridorNo);
            nameText = (TextView) itemView.findViewById(R.id.txtName);
            infoText = (TextView) itemView.findViewById(R.id.txtInfo);

            expandImage = (ImageView) itemView.findViewById(R.id.imgExpand);
        }
    }

    public static class ChildViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;

        public ChildViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.txtName);
        }
    }
}
