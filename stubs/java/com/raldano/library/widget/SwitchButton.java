// Stand-in for the maker's own widget library's com.raldano.library.widget.SwitchButton, written
// from the app's calls (ProductListAdapter, ProductOptionsAdapter), because that library is not
// to be fetched.
// An on/off switch drawn as a track and a round thumb. A click toggles it; every change of state,
// by a click or by setChecked, is told to the listener. With the effect enabled the thumb slides,
// without it the thumb jumps.
package com.raldano.library.widget;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

public class SwitchButton extends View implements Checkable {

    private static final int COLOR_ON = Color.parseColor("#4CAF50");
    private static final int COLOR_OFF = Color.parseColor("#BDBDBD");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final ArgbEvaluator colors = new ArgbEvaluator();
    private boolean checked;
    private boolean enableEffect = true;
    /** Where the thumb is: 0 off, 1 on. */
    private float position;
    private ValueAnimator animator;
    private OnCheckedChangeListener onCheckedChangeListener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked == checked) return;
        this.checked = checked;
        moveThumb();
        if (onCheckedChangeListener != null) onCheckedChangeListener.onCheckedChanged(this, checked);
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public void setEnableEffect(boolean enableEffect) {
        this.enableEffect = enableEffect;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    private void moveThumb() {
        if (animator != null) animator.cancel();
        float target = checked ? 1f : 0f;
        if (enableEffect && isAttachedToWindow()) {
            animator = ValueAnimator.ofFloat(position, target).setDuration(200);
            animator.addUpdateListener(a -> {
                position = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            position = target;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(52 * density), widthMeasureSpec),
                resolveSize(Math.round(32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = 3 * getResources().getDisplayMetrics().density;
        track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        float radius = track.height() / 2;
        paint.setColor((int) colors.evaluate(position, COLOR_OFF, COLOR_ON));
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(isEnabled() ? Color.WHITE : Color.LTGRAY);
        float centerX = track.left + radius + position * (track.width() - 2 * radius);
        canvas.drawCircle(centerX, track.centerY(), radius - inset, paint);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }
}
