/*
 * Binds a list of Corridor objects to RecyclerView rows built from row_bw_selection. Each holder
 * finds its number, name and info text views once when created, and onBindViewHolder fills them
 * for the corridor at the bound position. The number view is styled by CorridorNameHelper from the
 * corridor's name and color. The constructor's list backs the item count, the binding and
 * getCorridor alike.
 */
package net.pelnonor.komutta.busway.selection.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.busway.color.CorridorNameHelper;
import net.pelnonor.komutta.busway.model.Corridor;

public class CorridorItemAdapter extends RecyclerView.Adapter<CorridorItemAdapter.CorridorItemViewHolder> {

    private Context context;

    private List<Corridor> corridors;

    private LayoutInflater inflater;

    private Drawable grayCircle;

    /**
     * Keeps the caller's list itself, so edits to it show only after the adapter is notified.
     */
    public CorridorItemAdapter(Context context, List<Corridor> corridors) {
        this.context = context;
        this.corridors = corridors;
        inflater = LayoutInflater.from(context);
        grayCircle = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.gray_circle);
    }

    @Override
    public CorridorItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.row_bw_selection, viewGroup, false);
        return new CorridorItemViewHolder(view);
    }

    /**
     * Turns a row position back into its corridor, for example after a tap; a position out of
     * range throws from List.get.
     */
    public Corridor getCorridor(int position) {
        return corridors.get(position);
    }

    @Override
    public void onBindViewHolder(CorridorItemViewHolder viewHolder, int i) {
        Corridor corridor = corridors.get(i);

        CorridorNameHelper.applyCorridorName(corridor.getName(), corridor.getColor(), viewHolder.numberView);
        viewHolder.nameView.setText(corridor.getLabel());
        viewHolder.infoView.setText(corridor.getInfo());
    }

    @Override
    public int getItemCount() {
        return corridors.size();
    }

    /**
     * The id equals the position, so it shifts whenever rows before it are inserted or removed.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    public static class CorridorItemViewHolder extends RecyclerView.ViewHolder {
        TextView numberView;
        TextView nameView;
        TextView infoView;

        public CorridorItemViewHolder(View itemView) {
            super(itemView);
            numberView = (TextView) itemView.findViewById(R.id.txtCorridorNo);
            nameView = (TextView) itemView.findViewById(R.id.txtName);
            infoView = (TextView) itemView.findViewById(R.id.txtInfo);
        }
    }
}
