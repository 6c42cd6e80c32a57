/*
 * Shows a bottom sheet where the user marks themselves available or unavailable. On opening, the
 * card matching the status stored in UserPreferences is highlighted. A tap on a card reports that
 * status to the host activity through Listener, highlights the card and closes the sheet; cancel
 * only closes it. The host must implement Listener, because onAttach casts the context to it.
 */
package com.cysavex.Acts.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cysavex.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.core.settings.UserPreferences;

public class UserStatusDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    private CardView availableCard, unavailableCard;
    private TextView cancelText;
    private Listener listener;

    public static UserStatusDialog newInstance() {
        return new UserStatusDialog();
    }


    /**
     * The chosen card is gray and the other is reset to white, so exactly one card looks selected.
     */
    private void highlightAvailable() {
        availableCard.setBackgroundColor(getResources().getColor(R.color.TextGray));
        unavailableCard.setBackgroundColor(getResources().getColor(R.color.white));
    }

    private void highlightUnavailable() {
        unavailableCard.setBackgroundColor(getResources().getColor(R.color.TextGray));
        availableCard.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the hosting context does not implement Listener.
        this.listener = ((Listener) context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_userstatus_list_dialog, container, false);
        availableCard = (CardView) view.findViewById(R.id.available);
        unavailableCard = (CardView) view.findViewById(R.id.unavailable);
        cancelText = (TextView) view.findViewById(R.id.tv_btn_cancel);
        availableCard.setOnClickListener(this);
        unavailableCard.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        view.setClickable(false);
        return view;
    }


    @Override
    public void onClick(View v) {
        // Each status choice notifies the listener before highlighting and dismissing. Cancel
        // dismisses without any callback, so the stored status is left untouched.
        switch (v.getId()) {
            case R.id.available:
                listener.onStatusSelected("available");
                highlightAvailable();
                dismiss();
                break;
            case R.id.unavailable:
                listener.onStatusSelected("unavailable");
                highlightUnavailable();
                dismiss();
                break;
            case R.id.tv_btn_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UserPreferences userPreferences = new UserPreferences(getContext());
        // The comparison is exact and case-sensitive: any stored value other than "available"
        // highlights the unavailable card.
        if (userPreferences.getUserStatus().equals("available"))
            highlightAvailable();
        else
            highlightUnavailable();
    }

    /**
     * Receives either "available" or "unavailable", the same strings compared against
     * UserPreferences.
     */
    public interface Listener {
        void onStatusSelected(String status);
    }

}
