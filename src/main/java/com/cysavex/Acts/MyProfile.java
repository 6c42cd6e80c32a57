/*
 * Shows the signed-in user's name, email and organization from the stored session, with either a
 * remote profile picture or a two-letter initials badge. initOnCreate binds the views before
 * loading, because loading writes to them. Only one of the picture container and the initials view
 * is visible at a time.
 */
package com.cysavex.Acts;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysavex.Acts.base.BaseActivity;
import com.cysavex.Models.UserSession;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.image.ImageLoader;
import app.util.AppHelpers;

public class MyProfile extends BaseActivity {

    private ImageView backButton, profileImage;
    private TextView userNameView, userEmailView, userOrganizationView, defaultInitialsView;
    private LinearLayout profilePictureContainer;

    @Override
    protected void initOnCreate() {
        bindViews();
        loadProfile();
    }

    private void bindViews() {
        profileImage = findViewById(R.id.activity_my_profile_profile);
        userNameView = findViewById(R.id.activity_my_profile_user_name);
        userEmailView = findViewById(R.id.activity_my_profile_user_email);
        userOrganizationView = findViewById(R.id.activity_my_profile_user_organization);
        backButton = findViewById(R.id.back_button);
        defaultInitialsView = findViewById(R.id.activity_my_profile_default);
        profilePictureContainer = findViewById(R.id.profile_picture_container);

        // The back button closes the screen.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadProfile() {
        UserSession session = UserSession.loadSession(Cysavex.getContext());
        // TextUtils.isEmpty is true for null as well as "", so a session without a picture path
        // shows initials.
        if (!TextUtils.isEmpty(session.getProfilePic())) {
            defaultInitialsView.setVisibility(View.GONE);
            profilePictureContainer.setVisibility(View.VISIBLE);
            // The stored path is appended to the API base to form the URL, and the default user
            // icon is the placeholder.
            ImageLoader.getInstance().loadUrlTransformed(AppHelpers.API_BASE + session.getProfilePic(), R.drawable.ic_default_user_icon, profileImage, 150);
        } else {
            profilePictureContainer.setVisibility(View.GONE);
            defaultInitialsView.setVisibility(View.VISIBLE);
            // Splitting on single spaces means a double space makes an empty part. Two parts
            // with an empty first part fall through to the first-characters rule.
            String[] names = session.getUserName().split(" ");
            String initials = "";
            // A two-word name like "Ada Lovelace" gives "AL". A second part cannot be empty here,
            // because split drops trailing empty strings.
            if (names.length == 2 && !names[0].isEmpty()) {
                initials += names[0].charAt(0);
                initials += names[1].charAt(0);
            } else {
                // Any other name shape uses the first two characters, for example "Alexander"
                // gives "Al". A name shorter than two characters is used as it is.
                initials = session.getUserName().substring(0, Math.min(2, session.getUserName().length()));
            }
            defaultInitialsView.setText(initials);
        }

        // These fields are set in both branches, whether a picture or initials is shown.
        userNameView.setText(session.getUserName());
        userEmailView.setText(session.getEmail());
        userOrganizationView.setText(session.getOrganization());
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_my_profile;
    }
}
