/*
 * RecyclerView adapter for NodePicture entries. Each row shows the picture, loaded through
 * Picasso, and the picture's date text. bindViewHolder turns the stored link into a full URL with
 * PictureLinkHelper, then loads it scaled and cropped to fit the ImageView, with the station
 * drawable as placeholder. Ids are positions, and getItem returns the backing NodePicture.
 */
package net.pelnonor.komutta.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.helper.PictureLinkHelper;
import net.pelnonor.komutta.model.NodePicture;

@Deprecated
public class PictureHistoryAdapter extends RecyclerView.Adapter {
    private List<NodePicture> pictures;
    private LayoutInflater inflater;
    /**
     * Held so each load can call Picasso.with.
     */
    private Context context;

    public PictureHistoryAdapter(Context context, List<NodePicture> pictures) {
        this.pictures = pictures;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.pictures.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public NodePicture getItem(int position) {
        return this.pictures.get(position);
    }

    public PictureHistoryAdapter.PictureHistoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View pictureView = this.inflater.inflate(R.layout.row_picture_history, parent, false);
        return new PictureHistoryAdapter.PictureHistoryViewHolder(pictureView);
    }

    public void bindViewHolder(PictureHistoryAdapter.PictureHistoryViewHolder holder, int position) {
        NodePicture picture = this.pictures.get(position);

        loadPicture(holder.imageView, picture.getPictureLink());
        holder.dateView.setText(picture.getDate());
    }

    private void loadPicture(ImageView imageView, String pictureLink) {
        // A null link skips loading and shows the placeholder image instead.
        if (pictureLink != null) {
            String fullLink = PictureLinkHelper.toFullImageUrl(pictureLink);

            // fit() waits until the ImageView has been measured and resizes the image to its
            // bounds; centerCrop then fills those bounds and trims what overflows.
            Picasso.with(context).load(fullLink)
                    .placeholder(R.drawable.node_station).fit().centerCrop().into(imageView);
        } else {
            // Cancelling matters for recycled rows: a load still running for the previous item
            // could finish later and replace the placeholder with the wrong picture.
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageResource(R.drawable.node_station);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a PictureHistoryViewHolder.
        bindViewHolder((PictureHistoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public static class PictureHistoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView dateView;

        public PictureHistoryViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.imgPictureHistory);
            dateView = (TextView) view.findViewById(R.id.txtPictureHistoryDate);
        }
    }
}
