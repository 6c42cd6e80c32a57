/*
 * DatePicker that asks its parent chain not to intercept each new gesture, so an enclosing scroll
 * container does not take over drags on the picker; it never intercepts events itself.
 */
package com.cysavex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.DatePicker;

public class CustomDatePicker extends DatePicker
{
  public CustomDatePicker(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    ViewParent parent = getParent();
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null)
    {
      parent.requestDisallowInterceptTouchEvent(true);
    }
    return false;
  }
}
