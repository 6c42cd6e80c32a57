/*
 * Map fragment that lays a transparent, full-size layer over the map view and tells a listener
 * when a touch starts or ends on it; the events still go on through normal dispatch. The listener
 * must be set before the first touch.
 */
package com.cysavex.custom;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class WorkaroundMapFragment extends SupportMapFragment
{
  private MapTouchListener touchListener;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState)
  {
    // The map's root view must be a ViewGroup for the cast below to succeed.
    View superView = super.onCreateView(inflater, viewGroup, savedInstanceState);

    // Transparent overlay that reports touches on the map
    FrameLayout frameLayout = new TouchInterceptLayout(getActivity());
    frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));

    ((ViewGroup) superView).addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    return superView;
  }

  public void setTouchListener(MapTouchListener touchListener)
  {
    this.touchListener = touchListener;
  }

  public class TouchInterceptLayout extends FrameLayout
  {
    public TouchInterceptLayout(Context context)
    {
      super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
      // Start and end of a gesture fire the same callback, so listeners cannot tell them apart;
      // moves and cancels fire nothing.
      switch (ev.getAction())
      {

        case MotionEvent.ACTION_DOWN:
          touchListener.onMapTouched();
          break;
        case MotionEvent.ACTION_UP:
          touchListener.onMapTouched();
          break;
      }
      // The event is not consumed here and continues through normal dispatch.
      return super.dispatchTouchEvent(ev);
    }
  }

  public interface MapTouchListener
  {
    void onMapTouched();
  }
}
