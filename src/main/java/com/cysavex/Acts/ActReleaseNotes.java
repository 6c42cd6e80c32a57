/*
 * Shows the release notes: a build label plus the whole raw release_notes resource, read into
 * memory and displayed as one string. The accept button records in UserPreferences that the notes
 * were seen, opens the login screen again and closes this one.
 */
package com.cysavex.Acts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cysavex.R;

import app.core.settings.UserPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ActReleaseNotes extends AppCompatActivity {

    private TextView versionText;
    private TextView featureText;
    private Button acceptButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_release_notes);

        Toolbar active_toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(active_toolbar);
        final UserPreferences userPreferences = new UserPreferences(ActReleaseNotes.this);
        featureText = (TextView) findViewById(R.id.release_note_feature);

        versionText= (TextView) findViewById(R.id.op);
        // The build number is formatted into the release_note_build string resource.
        versionText.setText(getString(R.string.release_note_build, 664));

        InputStream inputStream = getResources().openRawResource(R.raw.release_notes);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            // Reads one byte at a time until read returns -1 at the end of the stream. After an
            // IOException, the bytes read so far are still displayed.
            int i = inputStream.read();
            while (i != -1)
            {
                outputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
        featureText.setText(outputStream.toString());
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        acceptButton = (Button) findViewById(R.id.release_btn_dialog);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the notes as seen before going back to the login screen.
                userPreferences.setReleaseNote(true);
                startActivity(new Intent(ActReleaseNotes.this,ActLogin.class));
                finish();
            }
        });
    }
}
