/*
 * ViewPager whose paging can be switched off; while disabled it neither intercepts nor handles
 * touches, so its children still get them.
 */
package com.cysavex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SwipeableViewPager extends ViewPager
{
  /**
   * Defaults to false, so swiping stays off until setSwipe(true).
   */
  private boolean swipeEnabled;

  public SwipeableViewPager(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev)
  {
    if (this.swipeEnabled)
    {
      return super.onInterceptTouchEvent(ev);
    }

    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev)
  {
    if (this.swipeEnabled)
    {
      return super.onTouchEvent(ev);
    }

    return false;
  }

  public void setSwipe(boolean swipeEnabled)
  {
    this.swipeEnabled = swipeEnabled;
  }
}
