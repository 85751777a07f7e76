/*
 * Fills RecyclerView rows of the row_bw_selection layout from a list of Corridor objects. A holder
 * caches the row's three text views when it is created. Binding then writes the label and info,
 * and passes the name and color to CorridorNameHelper for the number view. The same list given to
 * the constructor drives getItemCount, onBindViewHolder and getCorridor.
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

public class CorridorRowAdapter extends RecyclerView.Adapter<CorridorRowAdapter.CorridorRowViewHolder> {

    private Context context;

    private List<Corridor> corridors;

    private LayoutInflater inflater;

    private Drawable grayCircle;

    /**
     * The list is held as given rather than copied, so later changes to it need an adapter
     * notification before they show.
     */
    public CorridorRowAdapter(Context context, List<Corridor> corridors) {
        this.context = context;
        this.corridors = corridors;
        inflater = LayoutInflater.from(context);
        grayCircle = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.gray_circle);
    }

    @Override
    public CorridorRowViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.row_bw_selection, viewGroup, false);
        return new CorridorRowViewHolder(view);
    }

    /**
     * Returns the corridor shown at a row position, for example a clicked one; an invalid position
     * throws from List.get.
     */
    public Corridor getCorridor(int position) {
        return corridors.get(position);
    }

    @Override
    public void onBindViewHolder(CorridorRowViewHolder viewHolder, int i) {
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
     * Returns the position as the id, so a row's id changes when earlier rows are added or
     * removed.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    public static class CorridorRowViewHolder extends RecyclerView.ViewHolder {
        TextView numberView;
        TextView nameView;
        TextView infoView;

        public CorridorRowViewHolder(View itemView) {
            super(itemView);
            numberView = (TextView) itemView.findViewById(R.id.txtCorridorNo);
            nameView = (TextView) itemView.findViewById(R.id.txtName);
            infoView = (TextView) itemView.findViewById(R.id.txtInfo);
        }
    }
}
