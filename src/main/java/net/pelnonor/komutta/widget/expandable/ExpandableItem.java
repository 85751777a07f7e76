package net.pelnonor.komutta.widget.expandable;

/**
 * A row of a two-level list: a group row that opens and closes, or a child row that knows
 * whether it is the last of its group. The view type tells the adapter which kind it is.
 */
public abstract class ExpandableItem {

    private boolean expanded;
    private boolean lastChild;

    public abstract int getViewType();

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isLastChild() {
        return lastChild;
    }

    public void setLastChild(boolean lastChild) {
        this.lastChild = lastChild;
    }
}
