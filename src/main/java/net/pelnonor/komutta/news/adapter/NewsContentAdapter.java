/*
 * Feeds a list of news items into a RecyclerView, one row per item. onCreateViewHolder inflates
 * the row into a NewsViewHolder, and onBindViewHolder fills its text, formatted date and
 * background from the item at that position. The adapter keeps the caller's list itself, so clear
 * and addContents edit that list and then redraw every row.
 */
package net.pelnonor.komutta.news.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.model.enums.NewsSourceType;
import net.pelnonor.komutta.news.model.NewsContent;
import net.pelnonor.komutta.util.TimeTextBinder;

import org.threeten.bp.format.DateTimeFormatter;

public class NewsContentAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<NewsContent> contents;
    private LayoutInflater inflater;
    /**
     * Built once and reused for every row: four-digit year, month and day, then 24-hour time with
     * seconds.
     */
    private final DateTimeFormatter dateFormat;

    public NewsContentAdapter(Context context, List<NewsContent> contents) {
        this.context = context;
        this.contents = contents;
        inflater = LayoutInflater.from(this.context);
        dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNewsViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createNewsViewHolder makes a NewsViewHolder for every viewType.
        bindViewHolder((NewsViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return this.contents.size();
    }

    @Override
    public long getItemId(int position) {
        // The ID is the position, so it changes whenever items shift.
        return position;
    }

    public NewsViewHolder createNewsViewHolder(ViewGroup parent, int viewType) {
        // Passing false applies the parent's layout params without attaching the row, because
        // RecyclerView attaches rows itself.
        View v = inflater.inflate(R.layout.row_news_content, parent, false);
        return new NewsViewHolder(v);
    }

    public void clear(){
        if(this.contents != null){
            // Removing the list from itself empties it in place, so the caller still shares the
            // same list object.
            this.contents.removeAll(contents);
            notifyDataSetChanged();
        }
    }

    /**
     * Does nothing when the list is null; otherwise it appends in order and redraws all rows.
     */
    public void addContents(List<NewsContent> newContents){
        if(this.contents != null){
            this.contents.addAll(newContents);
            notifyDataSetChanged();
        }
    }

    public void bindViewHolder(NewsViewHolder vh, int position) {
        NewsContent content = contents.get(position);
        vh.contentText.setText(content.getContent());
        TimeTextBinder.bindFormattedTime(content.getDate(), dateFormat, vh.dateText);
        // Rows are recycled, so the background is reset first; otherwise a row that was once
        // highlighted would stay green when reused for another item.
        vh.container.setBackgroundColor(Color.TRANSPARENT);
        // Only the train case can change the background; every other category keeps the
        // transparent reset.
        switch (content.getCategory()) {
            case TRAIN:
                // Highlight automatically sourced train news
                if (NewsSourceType.AUTO == content.getSourceType()) {
                    vh.container.setBackgroundColor(ContextCompat.getColor(context, R.color.sparkling_green));
                }
                break;
            case BUSWAY:
                break;
            case TAXI:
                break;
            case ANGKOT:
                break;
            default:
                break;
        }
    }

    public static class NewsViewHolder extends RecyclerView.ViewHolder {

        public ConstraintLayout container;
        public TextView contentText;
        public TextView dateText;

        public NewsViewHolder(View itemView) {
            super(itemView);
            container = (ConstraintLayout) itemView.findViewById(R.id.conLayout);
            contentText = (TextView) itemView.findViewById(R.id.txtContent);
            dateText = (TextView) itemView.findViewById(R.id.txtDate);
        }
    }
}
