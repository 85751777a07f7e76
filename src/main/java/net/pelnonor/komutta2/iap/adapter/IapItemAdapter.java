/*
 * Binds a list of IapItem objects into row_iap_item cards, one card per list entry. Every buy
 * button shares the single listener passed in, and the item's tag, set on the button, is how that
 * listener tells the cards apart.
 */
package net.pelnonor.komutta2.iap.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.quamevel.transroute.R;
import net.pelnonor.komutta2.iap.model.IapItem;

/**
 * Shows each IapItem as a row_iap_item card. The buy button carries the item's tag, and its clicks
 * go to the listener given by the store screen.
 */
public class IapItemAdapter extends RecyclerView.Adapter<IapItemAdapter.IapViewHolder> {

    private final ArrayList<IapItem> items;
    private final View.OnClickListener buyListener;
    private final LayoutInflater inflater;

    public IapItemAdapter(Context context, ArrayList<IapItem> items, View.OnClickListener buyListener) {
        // The list is held, not copied, so later changes to it show only after a notify call.
        this.items = items;
        this.buyListener = buyListener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public IapViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.row_iap_item, parent, false);
        return new IapViewHolder(v);
    }

    @Override
    public void onBindViewHolder(IapViewHolder holder, int position) {
        IapItem item = items.get(position);
        holder.imageView.setImageDrawable(item.getImage());
        holder.titleView.setText(item.getTitle());
        holder.descriptionView.setText(item.getDescription());
        holder.buyButton.setText(item.getButtonText());
        // The tag and the listener are set on every bind because a recycled holder still carries
        // the previous item's values.
        holder.buyButton.setTag(item.getTag());
        holder.buyButton.setOnClickListener(buyListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class IapViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView titleView;
        final TextView descriptionView;
        final Button buyButton;

        IapViewHolder(View itemView) {
            super(itemView);
            // The views are looked up once per holder, so binding does not search the layout
            // again.
            imageView = itemView.findViewById(R.id.imgIap);
            titleView = itemView.findViewById(R.id.txtIapTitle);
            descriptionView = itemView.findViewById(R.id.txtIapDescription);
            buyButton = itemView.findViewById(R.id.btnBuy);
        }
    }
}
