/*
 * Toggle bar for validation errors. Its single button switches between collapsed and expanded
 * states, calls the listener's onExpand or onCollapse, and relabels itself "Hide" or "Show". The
 * view tracks only the flag and leaves showing the errors to the listener, which must be set
 * before the first click.
 */
package com.cysavex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cysavex.R;

public class ValidationErrorView extends LinearLayout
{

  private boolean expanded = false;
  private Button errorCountButton;

  private ValidationErrorListener listener;


  public ValidationErrorView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initView();
  }

  /**
   * Clicks only when collapsed, so the click handler calls onExpand and then sets expanded to
   * true.
   */
  public void expand()
  {
    if (!expanded)
    {
      errorCountButton.performClick();
    }
  }

  public void initView()
  {
    LayoutInflater.from(getContext()).inflate(R.layout.validation_error_view, this, true);

    errorCountButton = (Button) findViewById(R.id.btn_error_count);

    errorCountButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (expanded)
        {

          // The callback runs before the flag flips, so isExpanded still reports the old state
          // inside onExpand and onCollapse.
          listener.onCollapse();

          errorCountButton.setText("Show");
        }
        else
        {

          listener.onExpand();

          errorCountButton.setText("Hide");
        }

        expanded = !expanded;

      }
    });
  }

  public boolean isExpanded()
  {
    return expanded;
  }

  public void setValidationErrorViewListner(ValidationErrorListener listener)
  {
    this.listener = listener;
  }

  public interface ValidationErrorListener
  {
    void onExpand();

    void onCollapse();
  }

}
