// Stand-in for the language tab control of SettingActivity (the layout's languageTab, on which it
// calls selectTab(position, animate) and setSelectionListener). The code names no class for it and
// no served library was found to match those calls, so it is written here, from those calls.
// A horizontal row of text tabs, one for each item of the layout's android:entries; the selected
// tab is highlighted. Tapping another tab selects it and tells the listener; selectTab selects
// without telling it, the highlight sliding over when animate is true.
package com.raldano.library.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SegmentedTabView extends LinearLayout {

    private static final int ACCENT = Color.parseColor("#1E88E5");

    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF highlight = new RectF();
    private final float radius;
    private int selected = -1;
    private ValueAnimator animator;
    private SelectionListener selectionListener;

    public SegmentedTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        radius = 6 * density;
        highlightPaint.setColor(ACCENT);
        GradientDrawable outline = new GradientDrawable();
        outline.setStroke(Math.round(density), ACCENT);
        outline.setCornerRadius(radius);
        setBackground(outline);

        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] entries = a.getTextArray(0);
        a.recycle();
        if (entries == null) return;
        for (int i = 0; i < entries.length; i++) {
            final int position = i;
            TextView tab = new TextView(context);
            tab.setText(entries[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(ACCENT);
            int padding = Math.round(8 * density);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(v -> {
                if (position == selected) return;
                selectTab(position, true);
                if (selectionListener != null) selectionListener.onSelected(position);
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    public void selectTab(int position, boolean animate) {
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? Color.WHITE : ACCENT);
        }
        if (animator != null) animator.cancel();
        View tab = getChildAt(position);
        if (tab == null || tab.getWidth() == 0) return; // placed by onLayout
        if (animate && highlight.width() > 0) {
            final float fromLeft = highlight.left;
            final float fromRight = highlight.right;
            final float toLeft = tab.getLeft();
            final float toRight = tab.getRight();
            animator = ValueAnimator.ofFloat(0f, 1f).setDuration(200);
            animator.addUpdateListener(anim -> {
                float f = anim.getAnimatedFraction();
                highlight.set(fromLeft + (toLeft - fromLeft) * f, 0,
                        fromRight + (toRight - fromRight) * f, getHeight());
                invalidate();
            });
            animator.start();
        } else {
            highlight.set(tab.getLeft(), 0, tab.getRight(), getHeight());
            invalidate();
        }
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View tab = getChildAt(selected);
        if (tab != null && (animator == null || !animator.isRunning())) {
            highlight.set(tab.getLeft(), 0, tab.getRight(), getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (highlight.width() > 0) canvas.drawRoundRect(highlight, radius, radius, highlightPaint);
    }

    public interface SelectionListener {
        void onSelected(int position);
    }
}
