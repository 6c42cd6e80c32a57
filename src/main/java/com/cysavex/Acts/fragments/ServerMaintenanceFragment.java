/*
 * Shows a dialog telling the user the server is under maintenance. Its only control is an OK
 * button that closes the dialog; it holds no other state and reports nothing back.
 */
package com.cysavex.Acts.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.cysavex.R;

public class ServerMaintenanceFragment extends AppCompatDialogFragment {
    private Button okButton;

    public static ServerMaintenanceFragment newInstance() {
        return new ServerMaintenanceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is passed as the root; a dialog fragment normally receives a null
        // container here.
        return inflater.inflate(R.layout.server_under_maintenance_fragment_layout, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        okButton = (Button) view.findViewById(R.id.ok_button);

        // Dismissing is the only action; nothing is sent to the host.
        okButton.setOnClickListener(v -> {
            dismiss();
        });
    }
}
