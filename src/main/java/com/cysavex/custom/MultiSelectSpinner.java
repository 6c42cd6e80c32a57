/*
 * Spinner that lets the user tick several items in a dialog instead of picking one. items and
 * checked are parallel arrays created by setItems. performClick shows them as a multi-choice
 * AlertDialog, and each tick updates checked in place. Each tick also rebuilds the adapter's
 * single entry as the comma-joined selection and copies that text into an external TextView.
 * setItems must come before the dialog or any selection method, and setTextView before the first
 * tick.
 */
package com.cysavex.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class MultiSelectSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener
{

  /**
   * Empty until the first tick, then holds exactly one entry: the joined selection text.
   */
  public ArrayAdapter<String> adapter;

  String[] items = null;

  boolean[] checked = null;

  private TextView textView;

  public MultiSelectSpinner(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    // super.setAdapter is used because this class's own setAdapter override throws.
    super.setAdapter(adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item));

  }

  /**
   * Joins checked items in array order. Items A, B and C with B and C checked give "B,C"; no
   * selection gives an empty string.
   */
  public String buildSelectedText()
  {
    StringBuilder selectedText = new StringBuilder();
    boolean firstItemAdded = false;
    for (int i = 0; i < items.length; i++)
    {
      boolean isSelected = this.checked[i];
      if (isSelected)
      {
        if (firstItemAdded)
          selectedText.append(",");
        selectedText.append(items[i]);
        firstItemAdded = true;
      }
    }

    return selectedText.toString();
  }

  /**
   * Both getters build new lists in array order; repeated item strings appear once per checked
   * index.
   */
  public List<Integer> getSelectedIndicies()
  {
    List<Integer> selection = new LinkedList<Integer>();

    for (int i = 0; i < items.length; i++)
      if (checked[i])
        selection.add(Integer.valueOf(i));

    return selection;
  }

  public List<String> getSelectedStrings()
  {
    List<String> selection = new LinkedList<String>();

    for (int i = 0; i < items.length; i++)
      if (checked[i])
        selection.add(items[i]);

    return selection;
  }

  public TextView getTextView()
  {
    return textView;
  }

  @Override
  public void onClick(DialogInterface dialog, int which, boolean isChecked)
  {
    // Both an unset items array and an index at or past the end reach the throw.
    if (this.checked != null && which < checked.length)
    {
      this.checked[which] = isChecked;

      adapter.clear();
      adapter.add(buildSelectedText());
    }
    else
    {
      throw new IllegalArgumentException("Argument 'which' is out of bounds.");
    }

    getTextView().setText(buildSelectedText());
    getTextView().setTextSize(18);
    getTextView().setPadding(15, 15, 15, 15);
    // Position 0 is the adapter's only entry, so the spinner face shows the new text.
    this.setSelection(0);
  }

  @Override
  public boolean performClick()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setPositiveButton("Done", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        // Do nothing; selections are applied in onClick above as they are made.
      }
    });

    // Passing checked makes the dialog open with the current ticks, and this class receives each
    // change.
    builder.setMultiChoiceItems(items, checked, this);
    builder.show();
    return true;
  }

  public void setItems(String[] items)
  {
    this.items = items;
    // Replacing the items clears every tick; the adapter and TextView keep the old text until the
    // next tick.
    this.checked = new boolean[items.length];
    Arrays.fill(checked, false);
  }

  public void setSelection(String[] selection)
  {
    for (String sel : selection)
    {
      // Every item equal to a given string is ticked. Unknown strings are ignored, nothing is
      // unticked, and the displayed text is not refreshed.
      for (int j = 0; j < items.length; ++j)
      {
        if (items[j].equals(sel))
        {
          checked[j] = true;
        }
      }
    }
  }

  public void setTextView(TextView txtView)
  {
    textView = txtView;
  }

  @Override
  public void setAdapter(SpinnerAdapter adapter)
  {
    // Outside adapters are rejected because the displayed text comes only from the internal
    // adapter.
    throw new RuntimeException("setAdapter is not supported by MultiSelectSpinner.");
  }

  public void setItems(List<String> items)
  {
    this.items = items.toArray(new String[items.size()]);
    this.checked = new boolean[items.size()];
    Arrays.fill(checked, false);
  }

  public void setSelection(List<String> selection)
  {
    for (String sel : selection)
    {
      for (int j = 0; j < items.length; ++j)
      {
        if (items[j].equals(sel))
        {
          checked[j] = true;
        }
      }
    }
  }

  public void setSelection(int[] selectedIndicies)
  {
    // An out-of-range index throws, but indices earlier in the array stay checked.
    for (int index : selectedIndicies)
    {
      if (index >= 0 && index < checked.length)
      {
        checked[index] = true;
      }
      else
      {
        throw new IllegalArgumentException("Index " + index + " is out of bounds.");
      }
    }
  }

}
