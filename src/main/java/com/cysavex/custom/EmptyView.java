/*
 * Placeholder panel for lists with no content, inflated from one layout: a title, a message, a
 * footer text, an image, an action button and a floating action button. Each show method sets one
 * combination of these and hides some of the rest. setDescriptions, setActionButton, setmImage and
 * the FAB setup methods handle the single pieces. An ActionBuilder, when given, is kept so the
 * owning list can reach its content object.
 */
package com.cysavex.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysavex.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.util.CommonUtils;

public class EmptyView extends LinearLayout
{
  private TextView descriptionView;
  private TextView descMessageView;
  private TextView submitDescView;
  private Button actionButton;
  private ImageView imageView;
  private FloatingActionButton fabButton;
  /**
   * Set only by setupEmptyView and showConfiguredEmptyState and null otherwise; the list view
   * checks for null before using it.
   */
  private ActionBuilder emptyViewConfiguration;

  public EmptyView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initViews();
  }

  public void initViews()
  {
    LayoutInflater.from(getContext()).inflate(R.layout.empty_view_layout, this, true);
    imageView = (ImageView) findViewById(R.id.empty_view_image);
    descriptionView = (TextView) findViewById(R.id.empty_view_description);
    actionButton = (Button) findViewById(R.id.empty_view_button);
    fabButton = (FloatingActionButton) findViewById(R.id.empty_view_fab);
    descMessageView = (TextView) findViewById(R.id.empty_view_desc_message);
    submitDescView = (TextView) findViewById(R.id.empty_view_desc_message_submit);
  }

  /**
   * Takes a string resource for the title and a plain string for the message. Neither visibility
   * is changed, so a view hidden earlier stays hidden.
   */
  public void setDescription(int description, String submitDescription)
  {
    descriptionView.setText(description);
    descMessageView.setText(submitDescription);
  }

  /**
   * Empty texts hide their view, and non-empty texts make their view visible again.
   */
  public void setDescriptions(String title, String message, String submitMessage)
  {
    // A blank text leaves the old text in the now hidden view.
    descriptionView.setVisibility(VISIBLE);
    descMessageView.setVisibility(VISIBLE);
    submitDescView.setVisibility(VISIBLE);
    if (CommonUtils.isBlank(title))
      descriptionView.setVisibility(GONE);
    else
      descriptionView.setText(title);
    if (CommonUtils.isBlank(message))
      descMessageView.setVisibility(GONE);
    else
      descMessageView.setText(message);
    if (CommonUtils.isBlank(submitMessage))
      submitDescView.setVisibility(GONE);
    else
      submitDescView.setText(submitMessage);

  }

  /**
   * A blank title leaves the button unchanged, visible or not, and a null listener keeps any
   * earlier one.
   */
  public void setActionButton(String title, View.OnClickListener listener)
  {
    if (!CommonUtils.isBlank(title))
    {
      actionButton.setVisibility(VISIBLE);
      actionButton.setText(title);
      if (listener != null)
        actionButton.setOnClickListener(listener);
    }
  }

  /**
   * Unlike the string overload, this always shows the button and replaces its listener, even with
   * null.
   */
  public void setActionButton(int resourceText, View.OnClickListener listener)
  {
    actionButton.setVisibility(VISIBLE);
    actionButton.setText(resourceText);
    actionButton.setOnClickListener(listener);
  }

  /**
   * The FAB becomes INVISIBLE and still takes layout space, while the button and image become
   * GONE; the three texts are hidden by passing blanks to setDescriptions.
   */
  public void resetAll()
  {
    fabButton.setVisibility(INVISIBLE);
    setDescriptions("", "", "");
    actionButton.setVisibility(GONE);
    imageView.setVisibility(GONE);
  }

  /**
   * Uses fabButton.hide(), which animates the FAB out, unlike the setVisibility calls elsewhere in
   * this class.
   */
  public void showWithDescription(int description, String submitDescription)
  {
    setDescription(description, submitDescription);
    imageView.setVisibility(GONE);
    fabButton.hide();
    actionButton.setVisibility(GONE);
  }

  public ActionBuilder getEmptyViewConfiguration()
  {
    return emptyViewConfiguration;
  }

  public FloatingActionButton getFabButton()
  {
    return fabButton;
  }

  /**
   * The FAB is left as it was.
   */
  public void showWithImage(int title, String description, int imageResId)
  {
    setDescription(title, description);
    setmImage(imageResId);
    actionButton.setVisibility(GONE);
  }

  /**
   * The listener goes to the action button, labeled from a string resource; the FAB is not
   * touched.
   */
  public void showWithImageAndButton(int title, String description, int imageResId, int actButtonName, View.OnClickListener fabButtonListener)
  {
    setDescription(title, description);
    setmImage(imageResId);
    setActionButton(actButtonName, fabButtonListener);
  }

  public void showWithDescriptions(String title, String message, String submitMessage, int imageResId)
  {
    setDescriptions(title, message, submitMessage);
    setmImage(imageResId);
    actionButton.setVisibility(GONE);

  }

  /**
   * Shows only the title, in the primary color or a fixed grey, and gives the description
   * container a bottom margin of 20 scaled pixels. The container's layout params must be
   * FrameLayout.LayoutParams, or the cast throws.
   */
  public void showTitleOnly(String titleOnly, boolean applyPrimaryColor)
  {
    descriptionView.setText(titleOnly);
    if (applyPrimaryColor)
    {
      descriptionView.setTextColor(getRootView().getContext().getResources().getColor(R.color.ColorPrimary));

    }
    else
    {
      descriptionView.setTextColor(Color.parseColor("#B6B6B6"));
    }
    descMessageView.setVisibility(GONE);
    imageView.setVisibility(GONE);
    actionButton.setVisibility(GONE);
    fabButton.hide();
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) findViewById(R.id.ll_discription).getLayoutParams();
    // scaledDensity turns 20 sp into pixels, for example 40 px at a scaled density of 2.0.
    layoutParams.setMargins(0, 0, 0, (int) (descMessageView.getResources().getDisplayMetrics().scaledDensity * 20));
    findViewById(R.id.ll_discription).setLayoutParams(layoutParams);

  }

  /**
   * Compact variant with a 9 sp, left-aligned title and a 5 sp top margin. The size, gravity,
   * color and margin changes persist into later show calls, because no method here resets them.
   */
  public void showCompactTitle(String titleOnly, boolean applyPrimaryColor)
  {
    descriptionView.setText(titleOnly);
    if (applyPrimaryColor)
    {
      descriptionView.setTextColor(getRootView().getContext().getResources().getColor(R.color.ColorPrimary));

    }
    else
    {
      descriptionView.setTextColor(Color.parseColor("#B6B6B6"));
    }
    descriptionView.setTextSize(9);
    descriptionView.setGravity(Gravity.LEFT);
    descMessageView.setVisibility(GONE);
    imageView.setVisibility(GONE);
    actionButton.setVisibility(GONE);
    fabButton.hide();
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) findViewById(R.id.ll_discription).getLayoutParams();
    layoutParams.setMargins(0, (int) (descMessageView.getResources().getDisplayMetrics().scaledDensity * 5), 0, 0);
    findViewById(R.id.ll_discription).setLayoutParams(layoutParams);

  }

  /**
   * setupFabButton also hides the action button, so only the FAB can act.
   */
  public void showFabEmptyState(String title, String message, String submitMessage, int imageResId, View.OnClickListener fabButtonListener)
  {
    setDescriptions(title, message, submitMessage);
    setmImage(imageResId);
    setupFabButton(fabButtonListener);
  }

  /**
   * configuration must be non-null, since its title and primaryListener are read directly. The
   * given listener goes to the FAB and the configuration's listener to the action button.
   */
  public void showConfiguredEmptyState(String title, String message, String submitMessage, int imageResId, View.OnClickListener fabButtonListener, ActionBuilder configuration)
  {
    this.emptyViewConfiguration = configuration;

    setDescriptions(title, message, submitMessage);
    setmImage(imageResId);
    setupFabButtonV1(fabButtonListener);
    setActionButton(configuration.title, configuration.primaryListener);
  }

  public void setErrorDescriptionColor(int color)
  {
    descriptionView.setTextColor(color);
  }

  public void setmImage(int resource)
  {
    // A resource id of 0 hides the image; the id is still passed to setImageResource.
    if (resource == 0)
      imageView.setVisibility(GONE);
    else
      imageView.setVisibility(VISIBLE);
    imageView.setImageResource(resource);

  }

  /**
   * The configuration must be non-null. Its message fills the title view, subtitle the message
   * view and footer the footer view. Its title labels the action button with primaryListener,
   * secondaryListener goes to the FAB, and iconRes sets the image.
   */
  public void setupEmptyView(ActionBuilder emptyViewConfiguration)
  {
    this.emptyViewConfiguration = emptyViewConfiguration;
    setDescriptions(emptyViewConfiguration.message, emptyViewConfiguration.subtitle, emptyViewConfiguration.footer);
    setActionButton(emptyViewConfiguration.title, emptyViewConfiguration.primaryListener);
    setupFabButtonV1(emptyViewConfiguration.secondaryListener);
    setmImage(emptyViewConfiguration.iconRes);
  }

  // region : Setup

  public void setupFabButton(View.OnClickListener fabEventListener)
  {
    // A null listener leaves the FAB GONE and clears its listener.
    actionButton.setVisibility(GONE);
    fabButton.setVisibility(VISIBLE);
    if (fabEventListener == null)
      fabButton.setVisibility(GONE);
    fabButton.setOnClickListener(fabEventListener);
  }

  public void setupFabButtonV1(View.OnClickListener fabEventListener)
  {
    // Unlike setupFabButton, a null listener keeps the old listener attached and the action button
    // is not touched.
    fabButton.setVisibility(VISIBLE);
    if (fabEventListener == null)
      fabButton.setVisibility(GONE);
    else
      fabButton.setOnClickListener(fabEventListener);
  }

  // endregion
}
