package app.model;

/**
 * Built from either a Place or a Trip; the other stays null, so callers must check which one is
 * set.
 */
public class TripHolder {
    int index;
    Trip trip;
    Place place;

    public Trip getTrip() {
        return trip;
    }

    public Place getPlace() {
        return place;
    }

    public int getIndex() {
        return index;
    }

    public TripHolder(Place place, int index) {
        this.place = place;
        this.index = index;
    }

    public TripHolder(Trip trip, int index) {
        this.trip = trip;
        this.index = index;
    }
}
