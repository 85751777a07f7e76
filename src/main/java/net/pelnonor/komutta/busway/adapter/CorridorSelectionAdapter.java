/*
 * Shows corridors in a RecyclerView, one row_bw_selection row per Corridor. onCreateViewHolder
 * inflates a row, and its holder looks up the three text views once. onBindViewHolder then fills
 * those views from the corridor at the bound position, styling the number view from the corridor's
 * name and color. The list given to the constructor is the only data source for the count, the
 * binding and getCorridor.
 */
package net.pelnonor.komutta.busway.adapter;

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

public class CorridorSelectionAdapter extends RecyclerView.Adapter<CorridorSelectionAdapter.CorridorSelectionViewHolder> {

    private Context context;

    private List<Corridor> corridors;

    private LayoutInflater inflater;

    private Drawable grayCircle;

    /**
     * The list is stored by reference, not copied, so later changes to it appear only after the
     * adapter is notified of them.
     */
    public CorridorSelectionAdapter(Context context, List<Corridor> corridors) {
        this.context = context;
        this.corridors = corridors;
        inflater = LayoutInflater.from(context);
        grayCircle = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.gray_circle);
    }

    @Override
    public CorridorSelectionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.row_bw_selection, viewGroup, false);
        return new CorridorSelectionViewHolder(view);
    }

    /**
     * Maps a row position, such as one from a click, back to its corridor; a position outside the
     * list throws from List.get.
     */
    public Corridor getCorridor(int position) {
        return corridors.get(position);
    }

    @Override
    public void onBindViewHolder(CorridorSelectionViewHolder viewHolder, int i) {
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
     * Ids are just positions, so an item's id changes when items before it are added or removed.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    public static class CorridorSelectionViewHolder extends RecyclerView.ViewHolder {
        TextView numberView;
        TextView nameView;
        TextView infoView;

        public CorridorSelectionViewHolder(View itemView) {
            super(itemView);
            numberView = (TextView) itemView.findViewById(R.id.txtCorridorNo);
            nameView = (TextView) itemView.findViewById(R.id.txtName);
            infoView = (TextView) itemView.findViewById(R.id.txtInfo);
        }
    }
}
