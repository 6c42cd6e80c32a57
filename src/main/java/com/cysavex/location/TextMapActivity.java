/*
 * Shows a Google Map with one draggable marker at a location read once from the Firebase realtime
 * database. initOnCreate asks the map fragment for its map asynchronously. onMapReady stores the
 * map and reads a fixed app/user node of the shape that syncLocation writes, and the listener adds
 * a marker from that node's lat and long values. The marker is not moved later, because the read
 * is a single-value event.
 */
package com.cysavex.location;

import com.cysavex.Acts.base.BaseActivity;
import com.cysavex.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class TextMapActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Assigned in onMapReady before the database listener is registered, so the listener always
     * sees it set.
     */
    GoogleMap mGoogleMap;

    @Override
    protected void initOnCreate() {

        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap);
        // getMapAsync calls onMapReady on this activity once the map is ready.
        fragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;

        // Shows the live location of a fixed app and user as a marker
        String firebaseURL = "https://realtime-db.example/";
        FirebaseDatabase.getInstance(firebaseURL)
            .getReference()
            .child("2961")
            .child("live")
            .child("3393")
            .addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    System.out.println(dataSnapshot.getValue());
                    // A node that does not exist gives a null value; reading lat from it then
                    // throws inside the try, which only logs, so no marker is drawn.
                    Map userDetailMap = (HashMap) dataSnapshot.getValue();
                    try {

                        MarkerOptions markerOptions = new MarkerOptions();
                        // Values are parsed through toString, so lat and long stored as doubles,
                        // whole numbers or numeric strings all work, e.g. a stored 51 becomes
                        // 51.0.
                        markerOptions.position(
                                        new LatLng(Double.valueOf(userDetailMap.get("lat").toString()),
                                                   Double.valueOf(userDetailMap.get("long").toString())));
                        markerOptions.draggable(true);

                        mGoogleMap.addMarker(markerOptions);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_map;
    }
}
