// Stand-in for com.github.angads25.toggle.widget.LabeledSwitch (angads25 toggle, not served
// here): a rounded switch with an ON/OFF label, drawn faded when disabled.
package com.github.angads25.toggle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.angads25.toggle.model.ToggleableView;

public class LabeledSwitch extends ToggleableView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final float density;

    public LabeledSwitch(Context context) {
        this(context, null);
    }

    public LabeledSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The library's XML attributes such as textOn, textOff and colorOn are ignored in this stub,
     * which always shows ON/OFF in fixed colours; the library's LabeledSwitch reads and applies
     * them.
     */
    public LabeledSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (64 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int alpha = isEnabled() ? 255 : 100;
        float w = getWidth();
        float h = getHeight();
        float r = h / 2f;

        paint.setColor(isOn ? Color.rgb(0x00, 0x96, 0x88) : Color.LTGRAY);
        paint.setAlpha(alpha);
        bounds.set(0, 0, w, h);
        canvas.drawRoundRect(bounds, r, r, paint);

        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        float thumbX = isOn ? w - r : r;
        canvas.drawCircle(thumbX, r, r - 2 * density, paint);

        // The label sits in the part of the track that the thumb leaves free.
        float labelX = isOn ? (w - 2 * r) / 2f : (w + 2 * r) / 2f;
        float labelY = r - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(isOn ? "ON" : "OFF", labelX, labelY, paint);
    }
}
