/*
 * Turns trips into NamedValue reports. Each report carries the trip's uid as its name, the fixed
 * code A, and the mapper's tag as its value. The tag is read for each report, so setTag has to
 * come before convertAll; until then the values are null. Null trips and a null list are skipped.
 */
package app.mapper;

import com.cysavex.Models.NamedValue;

import app.model.Trip;

import java.util.ArrayList;
import java.util.List;

public class ReportMapper implements Mapper<Trip, NamedValue> {

    private String tag;

    @Override
    public List<NamedValue> convertAll(List<Trip> trips) {
        List<NamedValue> reports = new ArrayList<>();
        if (trips == null) {
            return reports;
        }

        for (Trip trip : trips) {
            NamedValue namedValue = mapReport(trip);
            if (namedValue != null) {
                reports.add(namedValue);
            }
        }

        return reports;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public NamedValue mapReport(Trip trip) {
        if (trip == null) {
            return null;
        }

        NamedValue namedValue = new NamedValue();
        namedValue.setName(trip.getUid());
        namedValue.setCode("A");
        // For a tag "T" and trips with uids t1 and t2, convertAll gives (t1, A, T) and (t2, A, T).
        namedValue.setValue(getTag());

        return namedValue;
    }
}
