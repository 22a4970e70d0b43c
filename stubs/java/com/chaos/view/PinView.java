// Stand-in for the pinview library's com.chaos.view.PinView, written from the app's calls
// (AuthenticationActivity uses it as an EditText for the 4-digit code), because the library is not
// served here.
// An EditText that takes up to 4 characters and draws them one to a box instead of as a line.
package com.chaos.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class PinView extends AppCompatEditText {

    /**
     * The count is fixed at 4 in this stub, and pin attributes of the layout such as itemCount are
     * not read, unlike the library's PinView, which takes its count and box styling from XML.
     */
    private static final int ITEM_COUNT = 4;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint digitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(ITEM_COUNT)});
        setCursorVisible(false);
        setBackground(null);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float gap = 8 * getResources().getDisplayMetrics().density;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float itemWidth = (width - gap * (ITEM_COUNT - 1)) / ITEM_COUNT;
        Editable text = getText();
        int length = text == null ? 0 : text.length();
        digitPaint.set(getPaint());
        digitPaint.setColor(getCurrentTextColor());
        digitPaint.setTextAlign(Paint.Align.CENTER);
        float baseline = top + height / 2 - (digitPaint.descent() + digitPaint.ascent()) / 2;
        for (int i = 0; i < ITEM_COUNT; i++) {
            float x = left + i * (itemWidth + gap);
            box.set(x, top, x + itemWidth, top + height);
            // the box to type into next is drawn in the accent colour
            boxPaint.setColor(isFocused() && i == length ? Color.parseColor("#1E88E5") : Color.GRAY);
            canvas.drawRoundRect(box, gap / 2, gap / 2, boxPaint);
            if (i < length) {
                canvas.drawText(text, i, i + 1, x + itemWidth / 2, baseline, digitPaint);
            }
        }
    }
}
