/*
 * ImageView that takes the width it is offered and sets its height to keep the drawable's aspect
 * ratio; without a drawable it measures as a plain ImageView.
 */
package com.cysavex.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ProportionalImageView extends ImageView
{

  public ProportionalImageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {

    Drawable d = getDrawable();

    if (d != null)
    {
      int width = View.MeasureSpec.getSize(widthMeasureSpec);
      // A 400x300 drawable in a 1080 px width gives 1080*300/400 = 810 px. The spec's size is used
      // whatever its mode.
      int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
      setMeasuredDimension(width, height);
    }
    else
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
