/*
 * WebView for use inside a scrolling list item. While scrolling is allowed, it keeps its ancestors
 * from intercepting the gesture and handles touches itself; otherwise it ignores touches so they
 * go to the parent. Over-scroll events go to an optional listener before the default handling.
 */
package com.cysavex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class WebViewForViewHolder extends WebView
{
  /**
   * Defaults to true, so the view scrolls until setCanScroll(false).
   */
  boolean canScroll = true;
  OverScrollListener scrollListener;

  public WebViewForViewHolder(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY)
  {
    if (scrollListener != null)
      scrollListener.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {

    if (canScroll)
    {
      // This is repeated on every event, so a parent cannot take the gesture over partway through.
      requestDisallowInterceptTouchEvent(true);
      return super.onTouchEvent(event);
    }
    else
    {
      return false;
    }
  }

  public void setCanScroll(boolean canScroll)
  {
    this.canScroll = canScroll;
  }

  public void setOnOverScrolledCallback(OverScrollListener listener)
  {
    this.scrollListener = listener;

  }

  public interface OverScrollListener
  {
    void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
  }
}
