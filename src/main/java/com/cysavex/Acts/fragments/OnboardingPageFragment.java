/*
 * Shows one page of an onboarding sequence: a picture, a title and a description chosen by a page
 * index. newInstance stores the index in the fragment's arguments, onCreate reads it back into
 * pagePosition, and onCreateView inflates the layout and fills the three views from string and
 * drawable resources for that index. Indices 0, 1 and 2 each have their own content; any other
 * index leaves both texts empty and keeps the image the layout defines.
 */
package com.cysavex.Acts.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cysavex.R;

public class OnboardingPageFragment extends Fragment {

    private ImageView image;
    private TextView title, description;

    private int pagePosition;

    /**
     * The index goes in the arguments bundle rather than a constructor argument, so it is restored
     * with the fragment when the system recreates it.
     */
    public static OnboardingPageFragment newInstance(int pagePosition) {
        OnboardingPageFragment fragment = new OnboardingPageFragment();

        Bundle args = new Bundle();
        args.putInt("com.cysavex.PAGE_POSITION", pagePosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments pagePosition keeps its default 0, so the first page is shown.
        if (getArguments() != null) {
            pagePosition = getArguments().getInt("com.cysavex.PAGE_POSITION");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding, container, false);

        // The root view carries its page index as its tag, boxed as an Integer.
        view.setTag(pagePosition);

        this.image = view.findViewById(R.id.onboarding_image);
        this.title = view.findViewById(R.id.onboarding_title);
        this.description = view.findViewById(R.id.onboarding_description);


        String titleText = null, descriptionText = null;
        Drawable imageSource = null;

        // An index outside 0 to 2 matches no case, so both texts and imageSource stay null.
        switch (pagePosition) {
            case 0:
                titleText = getString(R.string.onboarding_create_account_title);
                descriptionText = getString(R.string.onboarding_create_account_description);
                imageSource = getResources().getDrawable(R.drawable.create_account);
                break;

            case 1:
                titleText = getString(R.string.onboarding_build_and_publish_title);
                descriptionText = getString(R.string.onboarding_build_and_publish_description);
                imageSource = getResources().getDrawable(R.drawable.build_and_publish);
                break;

            case 2:
                titleText = getString(R.string.onboarding_fill_and_submit_form_title);
                descriptionText = getString(R.string.onboarding_fill_and_submit_form_description);
                imageSource = getResources().getDrawable(R.drawable.fill_and_submit_form);
                break;
        }

        // A TextView shows null text as empty.
        title.setText(titleText);
        description.setText(descriptionText);

        // The image is only replaced when a case supplied one; otherwise the layout's own image
        // stays.
        if (imageSource != null)
            image.setImageDrawable(imageSource);

        return view;
    }
}
