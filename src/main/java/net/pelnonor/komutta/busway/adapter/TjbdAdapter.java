/*
 * Shows corridors as expandable rows in a flat list, each corridor (view type 1) followed by its
 * child nodes while expanded. The caller inserts children with insertChildren at the index after
 * the corridor and removes them with removeChildren at that index. Both calls rebind the corridor
 * row, so its arrow icon and TAG_NO_DECOR_ID tag follow its isExpanded flag. Every corridor number
 * is tinted with the tjdb color, and every info line shows one title string read once in the
 * constructor.
 */
package net.pelnonor.komutta.busway.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.busway.model.Corridor;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.widget.expandable.ExpandableItem;

/**
 * Adapter used to bind corridor list item as parent node for TJBD
 */
public class TjbdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ExpandableItem> items;
    private Drawable expandIcon, collapseIcon;
    private LayoutInflater inflater;
    /**
     * Loaded once from R.string.trans_jabodetabek and shown as the info line of every corridor
     * row.
     */
    private final String title;

    public TjbdAdapter(Context ctx, List<ExpandableItem> items) {
        context=ctx;
        this.items = items;
        expandIcon = ContextCompat.getDrawable(context, R.drawable.ic_expand_more_grey600_48dp);
        collapseIcon = ContextCompat.getDrawable(context, R.drawable.ic_expand_less_grey600_48dp);
        inflater = LayoutInflater.from(context);
        title = context.getString(R.string.trans_jabodetabek);
    }

    private void bindDetail(TjbdDetailViewHolder holder, Node node) {
        holder.nameView.setText(node.getName());
        // Non-last children are tagged true and the last child null under TAG_NO_DECOR_ID.
        holder.itemView.setTag(R.id.TAG_NO_DECOR_ID, node.isLastChild()? null: true);
    }

    private void bindCorridor(TjbdCorridorViewHolder corridorHolder, Corridor corridor) {
        corridorHolder.corridorNo.setText(corridor.getName());
        // The number's background is wrapped and tinted with R.color.tjdb for every corridor,
        // whatever color the corridor itself has.
        DrawableCompat.setTint(DrawableCompat.wrap(corridorHolder.corridorNo.getBackground()), ContextCompat.getColor(
                context, R.color.tjdb));

        corridorHolder.nameView.setText(corridor.getLabel());

        corridorHolder.infoView.setText(title);

        // Expanded rows are tagged true and collapsed ones null, matching the chosen icon.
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
     * position is the first child index, one past the corridor; childs must be non-empty, or
     * get(size - 1) throws. Example: a corridor at 0 with two children puts them at 1 and 2, marks
     * 2 as last and rebinds row 0.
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
        // Counts the unbroken run of type 2 rows starting at position; the next row of another
        // type or the end of the list stops it.
        for (int i = position; i < items.size() && 2 == items.get(i).getViewType(); i++) {
            childCount++;
        }
        // remove (end - start) of item
        int start = position + childCount - 1;
        System.out.println("Child Max Index " + start + " count: " + childCount);
        // Removing from the top index downward leaves the indexes still to remove in place.
        // Example: position 1 with children at 1 and 2 gives childCount 2 and start 2; it removes
        // 2 then 1, notifies range (1, 2) and rebinds row 0.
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
        return items.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d("TjbdAdapter","onBindViewHolder: "+ position);

        // The item is cast by holder class, so a type 1 item must be a Corridor and an item of any
        // other type a Node.
        if (holder instanceof TjbdCorridorViewHolder) {
            Corridor corridor = (Corridor) items.get(position);
            bindCorridor((TjbdCorridorViewHolder) holder, corridor);
        } else if (holder instanceof TjbdDetailViewHolder) {
            Node node = (Node) items.get(position);
            bindDetail((TjbdDetailViewHolder) holder, node);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Both layouts are inflated on each call, and the returned holder uses only one of them.
        View view = inflater.inflate(R.layout.row_expandable_corridor, parent, false);
        View view1 = inflater.inflate(R.layout.row_expandable_corridor_detail, parent, false);

        // 1: corridor (parent) row, anything else: node (child) row
        if (1 == viewType) {
            return new TjbdCorridorViewHolder(view);
        } else {

            return new TjbdDetailViewHolder(view1);
        }
    }

    public static class TjbdDetailViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public TjbdDetailViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.txtName);
        }
    }

    public static class TjbdCorridorViewHolder extends RecyclerView.ViewHolder {
        TextView corridorNo, nameView, infoView;
        ImageView expandIcon;

        public TjbdCorridorViewHolder(View itemView) {
            super(itemView);
            corridorNo = (TextView) itemView.findViewById(R.id.txtCorridorNo);
            nameView = (TextView) itemView.findViewById(R.id.txtName);
            infoView = (TextView) itemView.findViewById(R.id.txtInfo);
            expandIcon = (ImageView) itemView.findViewById(R.id.imgExpand);
        }
    }
}
