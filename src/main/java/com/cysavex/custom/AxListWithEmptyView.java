/*
 * Combines a RecyclerView and an EmptyView, inflated from one layout, and switches between them by
 * the adapter's item count. setAdapter moves an observer from the old adapter to the new one, so
 * inserts, removes and full changes each rerun updateEmptyState. That method also tells any
 * configured content object whether the empty state is shown or hidden. The show and setup methods
 * only pass texts, images and listeners to the EmptyView; visibility is decided in
 * updateEmptyState alone.
 */
package com.cysavex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;

public class AxListWithEmptyView extends LinearLayout
{

  //Fields
  private RecyclerView recyclerView;
  private EmptyView emptyView;
  /**
   * When false, the empty view stays hidden even with no items. Takes effect on the next
   * updateEmptyState call, not when set.
   */
  private boolean shouldConsiderToEmptyView = true;

  // Refreshes the empty state whenever the adapter's content changes
  RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver()
  {
    @Override
    public void onItemRangeInserted(int i, int j)
    {
      updateEmptyState();
    }

    @Override
    public void onItemRangeRemoved(int i, int j)
    {
      updateEmptyState();
    }

    @Override
    public void onChanged()
    {
      updateEmptyState();
    }
  };

  public AxListWithEmptyView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initViews();
  }

  /**
   * Does nothing until both an empty view and an adapter exist. With zero items, the list is
   * hidden and onShow is called; with items, the list shows and onHide is called. There is no
   * memory of the previous state, so onShow or onHide repeats on every observer callback.
   */
  void updateEmptyState()
  {
    if (emptyView != null && getAdapter() != null)
    {
      int itemCount = getAdapter().getItemCount();
      boolean hasItems = itemCount != 0;
      // Disabling shouldConsiderToEmptyView keeps the empty view hidden, yet the list below is
      // still hidden at zero items.
      if (hasItems == false && isShouldConsiderToEmptyView())
      {
        emptyView.setVisibility(VISIBLE);
      }
      else
      {
        emptyView.setVisibility(GONE);
      }
      recyclerView.setVisibility(hasItems ? VISIBLE : GONE);
      if (!hasItems)
      {
        if (emptyView.getEmptyViewConfiguration() != null && emptyView.getEmptyViewConfiguration().getContent() != null)
          emptyView.getEmptyViewConfiguration().getContent().onShow();
      }
      else
      {
        if (emptyView.getEmptyViewConfiguration() != null && emptyView.getEmptyViewConfiguration().getContent() != null)
          emptyView.getEmptyViewConfiguration().getContent().onHide();
      }
    }
  }

  /**
   * Inflates with attachToRoot true, so the children belong to this layout. Runs from the
   * constructor, so both fields are set before any other method uses them.
   */
  public void initViews()
  {
    LayoutInflater.from(getContext()).inflate(R.layout.list_with_empty_view_layout, this, true);
    recyclerView = (RecyclerView) findViewById(R.id.ax_custom_recycler_view);
    emptyView = (EmptyView) findViewById(R.id.ax_custom_empty_view);

  }

  public boolean isShouldConsiderToEmptyView()
  {
    return shouldConsiderToEmptyView;
  }

  /**
   * Negative positions are ignored; any other position is passed straight to the RecyclerView.
   */
  public void scrollRecyclerToPosition(int position)
  {
    if (position < 0)
      return;
    recyclerView.scrollToPosition(position);
  }

  /**
   * Clears the empty view's texts, image and buttons without changing the empty view's own
   * visibility.
   */
  public void hideEmptyView()
  {
    emptyView.resetAll();
  }

  /**
   * Shows the title and image resources with a blank message and hides the action button.
   */
  public void showEmptyView(int description, int imageView)
  {
    this.emptyView.showWithImage(description, "", imageView);

  }

  public void showEmptyViewWithButton(int description, String message, int imageView, int buttonText, View.OnClickListener buttonListener)
  {
    this.emptyView.showWithImageAndButton(description, message, imageView, buttonText, buttonListener);
  }

  public RecyclerView.Adapter getAdapter()
  {
    return recyclerView.getAdapter();
  }

  public EmptyView getEmptyView()
  {
    return emptyView;
  }

  public RecyclerView getRecyclerView()
  {
    return recyclerView;
  }

  public void showEmptyViewWithDescription(String title, String message, String submitMessage, int imageResId)
  {
    emptyView.showWithDescriptions(title, message, submitMessage, imageResId);

  }

  public void showEmptyViewWithDescriptionAndButton(String title, String action, String message, String footer, int imageResource, View.OnClickListener fabButtonListener)
  {
    emptyView.showFabEmptyState(title, message, footer, imageResource, fabButtonListener);
  }

  /**
   * The EmptyView keeps this configuration, so its content object later receives onShow and onHide
   * from updateEmptyState.
   */
  public void showEmptyViewWithConfiguration(String title, String action, String message, String footer, int imageResource, View.OnClickListener fabButtonListener, ActionBuilder configuration)
  {
    emptyView.showConfiguredEmptyState(title, message, footer, imageResource, fabButtonListener, configuration);
  }

  //region Setters
  public void setAdapter(RecyclerView.Adapter adapter)
  {
    // The observer leaves the previous adapter before the new one gets it, so a replaced adapter
    // no longer triggers updates. The refresh right after makes visibility match the new adapter
    // at once; with a null adapter it does nothing and visibilities stay as they were.
    RecyclerView.Adapter oldAdapter = getAdapter();
    if (oldAdapter != null)
      oldAdapter.unregisterAdapterDataObserver(dataObserver);
    if (adapter != null)
      adapter.registerAdapterDataObserver(dataObserver);
    recyclerView.setAdapter(adapter);
    updateEmptyState();
  }

  public void setEmptyView(EmptyView emptyView)
  {
    // Replaces only the reference used here; the inflated empty view stays in the layout.
    this.emptyView = emptyView;
  }

  public void setErrorDescriptionColor(int color)
  {
    emptyView.setErrorDescriptionColor(color);
  }

  public void setLayoutManager(RecyclerView.LayoutManager manager)
  {
    recyclerView.setLayoutManager(manager);
  }

  public void setShouldConsiderToEmptyView(boolean shouldConsiderToEmptyView)
  {
    this.shouldConsiderToEmptyView = shouldConsiderToEmptyView;
  }

  public void setupEmptyView(ActionBuilder viewConfiguration)
  {
    emptyView.setupEmptyView(viewConfiguration);
  }

  public void setupEmptyView(int descriptionRes)
  {
    // Shows only the title text and hides the image, FAB and action button.
    emptyView.showWithDescription(descriptionRes, "");
  }


  //endregion
}
