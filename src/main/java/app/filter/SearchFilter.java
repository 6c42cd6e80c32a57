/*
 * Filters a list of form items by a case-insensitive substring of each item's name and passes the
 * matches to a callback. Android's Filter calls performFiltering on a worker thread and then hands
 * its result to publishResults on the main thread, which delivers the list to the callback.
 */
package app.filter;

import android.widget.Filter;

import com.cysavex.Models.FormItem;

import app.util.CommonUtils;
import app.util2.ListUtils;
import app.util2.ValueCallback;

import java.util.ArrayList;
import java.util.List;

public class SearchFilter extends Filter {

    private final List<FormItem> items;

    private final ValueCallback<List<FormItem>> callback;

    /**
     * One results object is reused for every filter pass, and each pass replaces its values.
     */
    private final FilterResults results = new FilterResults();

    public SearchFilter(List<FormItem> items, ValueCallback<List<FormItem>> callback) {
        this.items = items;
        this.callback = callback;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        List<FormItem> filtered = new ArrayList<>();

        String query = constraint.toString();
        // A blank query gives a new list holding every item, so the callback still receives the
        // full list.
        if (CommonUtils.isBlank(query)) {
            filtered.addAll(items);
        } else {
            final String term = query.toLowerCase();
            filtered = ListUtils.filter(items, item -> {
                // Items that have a description are matched on their display name, and the others
                // on their form name. For the query "Pu" the term is "pu", so a name "Pump Check"
                // matches.
                final String name = item.getDescription() != null ? item.getDisplayName() : item.getFormName();
                return name.toLowerCase().contains(term);
            });
        }

        results.values = filtered;

        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults filterResults) {
        if (filterResults.values != null) {
            callback.deliver((List<FormItem>) filterResults.values);
        }
    }
}
