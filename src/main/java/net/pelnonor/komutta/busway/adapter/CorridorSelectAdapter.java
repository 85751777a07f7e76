/*
 * Shows selectable corridors in row_bw_selection rows with the same layout and binding flow as the
 * corridor list adapter, except for the info line. Corridors whose type equals CType.MAIN's value
 * show the fixed text "Reguler"; all others show their own info text. inflateHolder creates the
 * holders and bindCorridor fills them from the caller's list by position.
 */
package net.pelnonor.komutta.busway.adapter;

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
import net.pelnonor.komutta.busway.model.Corridor;
import net.pelnonor.komutta.model.enums.CType;

/**
 * Corridors list adapter
 */
public class CorridorSelectAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Must not be null; the list is kept as passed and read by position on every bind and count.
     */
    private List<Corridor> corridors;
    private LayoutInflater inflater;
    private Drawable circleIcon;

    public CorridorSelectAdapter(Context context, List<Corridor> corridors) {
        this.context = context;
        this.corridors = corridors;
        inflater = LayoutInflater.from(context);
        circleIcon = ContextCompat.getDrawable(context, R.drawable.gray_circle);
    }

    public CorridorSelectViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_bw_selection, parent, false);
        CorridorSelectViewHolder holder = new CorridorSelectViewHolder(view);
        return holder;
    }

    public Corridor getItem(int position) {
        return corridors.get(position);
    }

    public void bindCorridor(CorridorSelectViewHolder corridorHolder, int position) {
        Corridor corridor = corridors.get(position);
        CorridorNameHelper.applyCorridorName(corridor.getName(), corridor.getColor(), corridorHolder.corridorNo);
        corridorHolder.nameView.setText(corridor.getLabel());
        // For example, a main corridor shows "Reguler" even if getInfo holds other text, while a
        // corridor of any other type shows getInfo as is.
        if (CType.MAIN.getValue() == corridor.getType()) {
            corridorHolder.infoView.setText("Reguler");
        } else {
            corridorHolder.infoView.setText(corridor.getInfo());
        }
    }

    @Override
    public int getItemCount() {
        return corridors.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not corridor identities, so they move when the list changes.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // RecyclerView only passes holders made by onCreateViewHolder, which always builds a
        // CorridorSelectViewHolder, so this cast matches.
        CorridorSelectViewHolder viewHolder = (CorridorSelectViewHolder) holder;
        bindCorridor(viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  inflateHolder(parent, viewType);
    }

    public static class CorridorSelectViewHolder extends RecyclerView.ViewHolder {
        TextView corridorNo, nameView, infoView;

        public CorridorSelectViewHolder(View itemView) {
            super(itemView);
            corridorNo = (TextView) itemView.findViewById(R.id.txtCorridorNo);
            nameView = (TextView) itemView.findViewById(R.id.txtName);
            infoView = (TextView) itemView.findViewById(R.id.txtInfo);
        }
    }
}
