/*
 * Binds a cursor of phone rows to list rows inflated from a given layout, showing the "phone"
 * column in each row's txtPhone view. newView caches that TextView in a holder kept as the view's
 * tag. bindView runs for both new and recycled rows and reuses that holder, so it skips the view
 * lookup.
 */
package net.quamevel.transroute.taxi.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import net.quamevel.transroute.R;

public class PhoneAdapter extends ResourceCursorAdapter {

    public PhoneAdapter(Context context, int layout, Cursor c) {
        super(context, layout, c);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // getColumnIndexOrThrow throws if the cursor has no "phone" column.
        String phone = cursor.getString(cursor.getColumnIndexOrThrow("phone"));
        holder.phoneText.setText(phone);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = super.newView(context, cursor, viewGroup);
        ViewHolder holder = new ViewHolder();
        holder.phoneText = (TextView) view.findViewById(R.id.txtPhone);
        view.setTag(holder);
        return view;
    }

    static class ViewHolder {
        TextView phoneText;
    }
}
