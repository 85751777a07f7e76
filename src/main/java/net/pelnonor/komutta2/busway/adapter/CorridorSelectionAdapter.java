/*
 * Shows a list of corridors in a RecyclerView, one row per StopItem in the list given to the
 * constructor. RecyclerView calls onCreateViewHolder and onBindViewHolder, which forward to
 * createSelectionViewHolder and bindSelectionViewHolder. Each holder looks up its three TextViews
 * once, so binding only sets text. The adapter keeps a reference to the caller's list, so a caller
 * that changes the list must notify the adapter.
 */
package net.pelnonor.komutta2.busway.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.busway.color.CorridorNameHelper;
import net.pelnonor.komutta.model.enums.CType;
import net.pelnonor.komutta2.busway.model.StopItem;

/**
 * Declared with the raw Adapter type, so onBindViewHolder has to cast. Every holder it creates is
 * a SelectionViewHolder, which keeps that cast valid.
 */
public class CorridorSelectionAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<StopItem> corridors;
    private LayoutInflater inflater;
    private Drawable grayIcon;

    public CorridorSelectionAdapter(Context context, List<StopItem> corridors) {
        this.context = context;
        this.corridors = corridors;
        this.inflater = LayoutInflater.from(context);

        grayIcon = ContextCompat.getDrawable(context, R.drawable.gray_circle);
    }

    public SelectionViewHolder createSelectionViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_bw_selection, parent, false);
        final SelectionViewHolder selectionViewHolder = new SelectionViewHolder(view);
        return selectionViewHolder;
    }

    /**
     * Returns the StopItem behind a row, so a position can be mapped back to its corridor. An
     * index outside the list throws IndexOutOfBoundsException.
     */
    public StopItem getCorridor(int position) {
        return corridors.get(position);
    }

    public void bindSelectionViewHolder(SelectionViewHolder holder, int position) {
        StopItem corridor = corridors.get(position);

        // Title and subtitle form the corridor label. getLabel() fills the name row.
        CorridorNameHelper.applyCorridorName(corridor.getTitle(),
                corridor.getSubtitle(), holder.corridorNoText);
        holder.nameText.setText(corridor.getLabel());

        // A row whose sort order equals CType.MAIN's value gets the fixed text "Reguler" in the
        // info field. Every other row shows its own code there.
        if (CType.MAIN.getValue() == corridor.getSortOrder()) {
            holder.infoText.setText("Reguler");
        } else {
            holder.infoText.setText(corridor.getCode());
        }
    }

    @Override
    public int getItemCount() {
        return corridors.size();
    }

    /**
     * Uses the position as the id, so a row's id shifts whenever items are inserted or removed
     * ahead of it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSelectionViewHolder((SelectionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSelectionViewHolder(parent, viewType);
    }

    public static class SelectionViewHolder extends RecyclerView.ViewHolder {

        TextView corridorNoText;
        TextView nameText;
        TextView infoText;

        public SelectionViewHolder(View itemView) {
            super(itemView);
            corridorNoText = (TextView) itemView.findViewById(R.id.txtCorridorNo);
            nameText = (TextView) itemView.findViewById(R.id.txtName);
            infoText = (TextView) itemView.findViewById(R.id.txtInfo);
        }
    }
}
