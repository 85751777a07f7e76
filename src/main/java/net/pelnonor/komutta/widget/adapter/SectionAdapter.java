/*
 * Wraps a base RecyclerView adapter and interleaves title rows. setSections sorts the sections and
 * works out where each header lands once earlier headers are counted, and sectionAt and
 * toItemPosition then translate every position between the two numberings. View types are split so
 * that 0 means header and every base type is shifted up by one, which onCreateViewHolder undoes.
 * Any change the base adapter reports becomes a full refresh here, because the headers shift every
 * later position.
 */
package net.pelnonor.komutta.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Puts titled header rows in front of given rows of a base adapter. A section whose first
 * position is p shows its header just before base row p; positions in this adapter count the
 * headers too, and toItemPosition maps them back to base rows.
 */
public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Reserved for header rows; base view types are returned plus one so they never equal it.
     */
    private static final int SECTION_TYPE = 0;

    public static class Section {
        /**
         * Index of the base row that the header comes before; sectionedPosition is the header's
         * own position in this adapter and is filled in by setSections.
         */
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    private final LayoutInflater inflater;
    private final int sectionResourceId;
    private final int textResourceId;
    private final RecyclerView.Adapter baseAdapter;
    private Section[] sections = new Section[0];

    public SectionAdapter(Context context, int sectionResourceId, int textResourceId, RecyclerView.Adapter baseAdapter) {
        this.inflater = LayoutInflater.from(context);
        this.sectionResourceId = sectionResourceId;
        this.textResourceId = textResourceId;
        this.baseAdapter = baseAdapter;
        // Every base change becomes notifyDataSetChanged, since a range given in base positions
        // does not map one to one onto positions that include headers.
        baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public void setSections(Section[] newSections) {
        // Only the array is cloned, so sectionedPosition is written into the Section objects that
        // were passed in.
        sections = newSections.clone();
        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section a, Section b) {
                return a.firstPosition - b.firstPosition;
            }
        });
        // Each earlier header pushes a section down by one, so firstPositions 0 and 3 put the
        // headers at 0 and 4; two sections with the same firstPosition land on consecutive
        // positions.
        for (int i = 0; i < sections.length; i++) {
            sections[i].sectionedPosition = sections[i].firstPosition + i;
        }
        notifyDataSetChanged();
    }

    private Section sectionAt(int position) {
        for (Section section : sections) {
            if (section.sectionedPosition == position) {
                return section;
            }
        }
        return null;
    }

    /** The base adapter's row for a position here, or -1 for a header row. */
    public int toItemPosition(int sectionedPosition) {
        // Counts the headers before the position, and the loop can stop early because sections are
        // sorted by sectionedPosition. With headers at 0 and 4, position 5 passes both, so offset
        // is 2 and base row 3 is returned; position 4 returns -1.
        int offset = 0;
        for (Section section : sections) {
            if (section.sectionedPosition == sectionedPosition) {
                return -1;
            }
            if (section.sectionedPosition > sectionedPosition) {
                break;
            }
            offset++;
        }
        return sectionedPosition - offset;
    }

    @Override
    public int getItemCount() {
        return baseAdapter.getItemCount() + sections.length;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionAt(position) != null ? SECTION_TYPE : baseAdapter.getItemViewType(toItemPosition(position)) + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = inflater.inflate(sectionResourceId, parent, false);
            return new SectionViewHolder(view, textResourceId);
        }
        // Undoes the plus-one shift applied in getItemViewType.
        return baseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Section section = sectionAt(position);
        if (section != null) {
            ((SectionViewHolder) holder).title.setText(section.title);
        } else {
            // Non-header holders were made by the base adapter, so they are bound with the base
            // row index.
            baseAdapter.onBindViewHolder(holder, toItemPosition(position));
        }
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        SectionViewHolder(View view, int textResourceId) {
            super(view);
            title = (TextView) view.findViewById(textResourceId);
        }
    }
}
