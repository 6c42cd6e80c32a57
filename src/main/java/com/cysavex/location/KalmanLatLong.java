/*
 * Smooths a stream of position fixes. The first fix is taken as is, and each later fix is blended
 * in with a weight set by how much the estimate's variance has grown since the previous fix,
 * against the new fix's accuracy.
 */
package com.cysavex.location;

/**
 * One-dimensional Kalman filter applied to latitude and longitude alike. The fix's accuracy (in
 * metres) is its standard deviation; between fixes the variance grows by Q² per second, Q being
 * the expected speed in metres per second.
 */
public class KalmanLatLong {

    private static final float MIN_ACCURACY = 1;

    private float qMetresPerSecond;
    private long timeStampMilliseconds;
    private double lat;
    private double lng;
    // Negative until the first fix.
    private float variance = -1;

    // Rejected fixes in a row, counted by the caller.
    public int consecutiveRejectCount;

    public KalmanLatLong(float qMetresPerSecond) {
        this.qMetresPerSecond = qMetresPerSecond;
    }

    public void Process(double latMeasurement, double lngMeasurement, float accuracy, long timeStampMilliseconds, float qMetresPerSecond) {
        // The Q passed in applies to the growth since the previous fix.
        this.qMetresPerSecond = qMetresPerSecond;
        // Without this floor a reported 0 would give the fix full weight and leave the variance at
        // 0.
        if (accuracy < MIN_ACCURACY) accuracy = MIN_ACCURACY;
        if (variance < 0) {
            this.timeStampMilliseconds = timeStampMilliseconds;
            lat = latMeasurement;
            lng = lngMeasurement;
            variance = accuracy * accuracy;
            return;
        }
        long timeIncMilliseconds = timeStampMilliseconds - this.timeStampMilliseconds;
        if (timeIncMilliseconds > 0) {
            // Example: Q = 3 and 2000 ms after a 10 m first fix, the variance grows from 100 to
            // 118. A new 10 m fix then gets k = 118/218 ≈ 0.54, and the variance falls to about
            // 54. A timestamp that is equal or older adds nothing and is not stored.
            variance += timeIncMilliseconds * this.qMetresPerSecond * this.qMetresPerSecond / 1000;
            this.timeStampMilliseconds = timeStampMilliseconds;
        }
        // Kalman gain: how far to move towards the new fix.
        float k = variance / (variance + accuracy * accuracy);
        lat += k * (latMeasurement - lat);
        lng += k * (lngMeasurement - lng);
        variance = (1 - k) * variance;
    }

    public double get_lat() {
        return lat;
    }

    public double get_lng() {
        return lng;
    }
}
