/*
 * Turns stops into NamedValue reports. Each report takes the stop's uid as its name, the fixed
 * code A, and the mapper's current tag as its value. The tag is read at mapping time, so setTag
 * has to come before convertAll; until then every value is null. Null stops and a null list are
 * skipped.
 */
package app.mapper;

import app.model.Stop;
import com.cysavex.Models.NamedValue;

import java.util.ArrayList;
import java.util.List;

public class ItemReportMapper implements Mapper<Stop, NamedValue> {

    private String tag;

    @Override
    public List<NamedValue> convertAll(List<Stop> stops) {
        List<NamedValue> reports = new ArrayList<>();

        if (stops == null) {
            return reports;
        }

        for (Stop stop : stops) {
            NamedValue namedValue = mapReport(stop);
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

    public NamedValue mapReport(Stop stop) {
        if (stop == null) {
            return null;
        }

        NamedValue namedValue = new NamedValue();

        namedValue.setName(stop.getUid());
        namedValue.setCode("A");
        // For a tag "X" and stops with uids u1 and u2, convertAll gives (u1, A, X) and (u2, A, X).
        namedValue.setValue(getTag());

        return namedValue;
    }
}
