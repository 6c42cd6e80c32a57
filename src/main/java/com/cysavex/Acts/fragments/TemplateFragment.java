/*
 * Base fragment that fixes the order of view setup: subclasses give only a layout id, and once the
 * view exists bindViews, setupListeners, loadData and restoreState run in that order.
 */
package com.cysavex.Acts.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class TemplateFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getActivity();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState) {
        // Final, so subclasses give only a layout id; it is inflated against the container without attaching.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Because state is restored last, loadData cannot see saved instance state and
        // restoreState must cope with data that is already loaded.
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupListeners();
        loadData();
        restoreState(savedInstanceState);
    }

    protected abstract int getLayoutId();

    protected abstract void restoreState(Bundle savedInstanceState);

    protected abstract void setupListeners();

    protected abstract void bindViews(View v);

    protected abstract void loadData();
}
