/*
 * Shows corridors as expandable rows in one flat list, where each corridor (view type 1) may be
 * followed by its child nodes (view type 2). To expand, the caller passes the children to
 * insertChildren at the index right after the corridor. To collapse, it calls removeChildren at
 * that same index, which drops the run of type 2 rows found there. After either change the
 * corridor row is rebound, so its arrow icon and TAG_NO_DECOR_ID tag follow the corridor's
 * isExpanded flag, which this adapter reads but never sets.
 */
package net.pelnonor.komutta.busway.adapter;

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
import net.pelnonor.komutta.busway.model.Corridor;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.model.enums.CType;
import net.pelnonor.komutta.widget.expandable.ExpandableItem;

/**
 * Adapter used to bind corridor list item as parent node
 */
public class ExpandableCorridorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Flat list of corridors and their shown children; insertChildren and removeChildren edit it
     * in place, so the caller's list changes too.
     */
    private List<ExpandableItem> items;
    private Drawable expandIcon, collapseIcon;
    private LayoutInflater inflater;

    public ExpandableCorridorAdapter(Context context, List<ExpandableItem> items) {
        this.items = items;
        expandIcon = ContextCompat.getDrawable(context, R.drawable.ic_expand_more_grey600_48dp);
        collapseIcon = ContextCompat.getDrawable(context, R.drawable.ic_expand_less_grey600_48dp);
        inflater = LayoutInflater.from(context);
    }

    private void bindDetail(ExpandableDetailViewHolder holder, Node node) {
        holder.nameView.setText(node.getName());
        // Every child except the last carries true under TAG_NO_DECOR_ID; the last child carries
        // null, so only the end of a child run lacks the mark.
        holder.itemView.setTag(R.id.TAG_NO_DECOR_ID, node.isLastChild()? null: true);
    }

    private void bindCorridor(ExpandableCorridorViewHolder corridorHolder, Corridor corridor) {
        CorridorNameHelper.applyCorridorName(corridor.getName(), corridor.getColor(), corridorHolder.corridorNo);
        corridorHolder.nameView.setText(corridor.getLabel());

        if (CType.MAIN.getValue() == corridor.getType()) {
            corridorHolder.infoView.setText("Reguler");
        } else {
            corridorHolder.infoView.setText(corridor.getInfo());
        }

        // An expanded corridor is tagged true and a collapsed one null, so the tag on the parent
        // row follows the same flag as its icon.
        if (corridor.isExpanded()) {
            corridorHolder.expandIcon.setImageDrawable(expandIcon);
            corridorHolder.itemView.setTag(R.id.TAG_NO_DECOR_ID, true);
        } else {
            corridorHolder.expandIcon.setImageDrawable(collapseIcon);
            corridorHolder.itemView.setTag(R.id.TAG_NO_DECOR_ID, null);
        }
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * position is the index of the first child, one past the corridor. childs must be non-empty,
     * or get(size - 1) throws IndexOutOfBoundsException. Example: a corridor at 3 with four
     * children inserts them at 4 to 7, marks the one at 7 as last and rebinds row 3.
     */
    public void insertChildren(int position, List<ExpandableItem> childs) {
        childs.get(childs.size() - 1).setLastChild(true);
        items.addAll(position, childs);
        notifyItemRangeInserted(position, childs.size());
        notifyItemChanged(position - 1);
    }

    public void removeChildren(int position) {
        // count the child rows (view type 2) following the position
        System.out.println("Position: " + position + " size: " + items.size());
        int childCount = 0;
        // Counting stops at the first row that is not type 2, or at the end of the list, so only
        // this corridor's children are taken.
        for (int i = position; i < items.size() && 2 == items.get(i).getViewType(); i++) {
            childCount++;
        }
        // remove (end - start) of item
        int start = position + childCount - 1;
        System.out.println("Child Max Index " + start + " count: " + childCount);
        // Removing from the highest index down keeps the lower indexes still to be removed in
        // place. Example: position 4 with children at 4, 5 and 6 and a corridor at 7 gives
        // childCount 3 and start 6; it removes 6, 5, 4, then notifies range (4, 3) and rebinds row
        // 3. With no children nothing is removed and a zero-length range is notified.
        for (int i = start; i >= position; i--) {
            items.remove(i);
        }

        notifyItemRangeRemoved(position, childCount);
        notifyItemChanged(position - 1);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each item reports its own type, which decides both the holder created and the cast in
        // onBindViewHolder; a type 1 item must be a Corridor and a type 2 item a Node.
        return items.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class, and the item is then cast to match; an item whose class
        // disagrees with its view type throws ClassCastException.
        if (holder instanceof ExpandableCorridorViewHolder) {
            Corridor corridor = (Corridor) items.get(position);
            bindCorridor((ExpandableCorridorViewHolder) holder, corridor);
        } else if (holder instanceof ExpandableDetailViewHolder) {
            Node node = (Node) items.get(position);
            bindDetail((ExpandableDetailViewHolder) holder, node);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1: corridor (parent) row, 2: node (child) row
        if (1 == viewType) {
            View view = inflater.inflate(R.layout.row_expandable_corridor, parent, false);
            return new ExpandableCorridorViewHolder(view);
        } else if (2 == viewType) {
            View view = inflater.inflate(R.layout.row_expandable_corridor_detail, parent, false);
            return new ExpandableDetailViewHolder(view);
        } else {
            // Any type other than 1 or 2 fails here at creation rather than producing a row that
            // nothing could bind.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    }

    public static class ExpandableDetailViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public ExpandableDetailViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.txtName);
        }
    }

    public static class ExpandableCorridorViewHolder extends RecyclerView.ViewHolder {
        TextView corridorNo, nameView, infoView;
        ImageView expandIcon;

        public ExpandableCorridorViewHolder(View itemView) {
            super(itemView);
            corridorNo = (TextView) itemView.findViewById(R.id.txtCorridorNo);
            nameView = (TextView) itemView.findViewById(R.id.txtName);
            infoView = (TextView) itemView.findViewById(R.id.txtInfo);
            expandIcon = (ImageView) itemView.findViewById(R.id.imgExpand);
        }
    }
}
