// Stand-in for com.google.android.gms.common.SignInButton (Google Play services base): a plain
// clickable "Sign in" view, usable in layouts.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class SignInButton extends FrameLayout {
    public static final int SIZE_STANDARD = 0;
    public static final int SIZE_WIDE = 1;
    public static final int SIZE_ICON_ONLY = 2;

    private final TextView label;
    private int size = SIZE_STANDARD;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignInButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setClickable(true);
        setSize(SIZE_STANDARD);
    }

    public void setSize(int size) {
        this.size = size;
        label.setText(size == SIZE_ICON_ONLY ? "G" : size == SIZE_WIDE ? "Sign in with Google" : "Sign in");
    }

    /** Stand-in accessor. */
    public int getSize() {
        return size;
    }
}
