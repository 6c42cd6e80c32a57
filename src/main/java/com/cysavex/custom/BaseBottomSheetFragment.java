/*
 * Base for bottom sheet dialogs. It applies BottomSheetDialogTheme in onCreate, inflates the
 * subclass's layout without attaching it, and passes the root to setupView before returning it.
 */
package com.cysavex.custom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysavex.R;

public abstract class BaseBottomSheetFragment extends com.google.android.material.bottomsheet.BottomSheetDialogFragment
{

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The style must be set in onCreate, before the dialog is built; 0 is STYLE_NORMAL.
    setStyle(0, R.style.BottomSheetDialogTheme);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View rootView = inflater.inflate(getLayoutResId(), container, false);
    setupView(rootView);
    return rootView;
  }

  public abstract int getLayoutResId();

  public abstract void setupView(View rootView);

}
