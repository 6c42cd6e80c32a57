package app.util;

import java.util.ArrayList;
import java.util.List;

import com.cysavex.Models.PromptList.Prompt;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Process-wide holder for one Prompt and the strings parsed from its level JSON; items stays null
 * until a valid array is loaded.
 */
public class StringListStore {
    private static StringListStore instance;
    private List<String> items;
    private Prompt model;

    // Private constructor to prevent instantiation
    private StringListStore() {
    }

    // Public method to get the singleton instance
    public static StringListStore getInstance() {
        if (instance == null) {
            instance = new StringListStore();
        }
        return instance;
    }

    // Method to clear the list and the model
    public void clear() {
        if (items != null)
            items.clear();
        model=null;
    }

    // Method to get the first item from the list
    public String getFirstItem() {
        // An empty string stands for both a null list and an empty list, so callers cannot tell
        // them apart.
        if (items != null && items.size() > 0) {
            return items.get(0);
        }
        return "";
    }
public Prompt getModel(){
        return model;
}
    // Method to remove a string item from the list
    public void removeItem(String item) {
        items.remove(item);
    }

    // Method to load data from a JSON array
    public void loadFromJson(String jsonArrayString) {
        // Input that fails the validity check is ignored and leaves items as it was.
        if(CommonUtils.isValidJsonArray(jsonArrayString)){
        try {
            JSONArray jsonArray = new JSONArray(jsonArrayString);
            items = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                    // optString turns non-string elements into their text form, so a number 5
                    // becomes "5".
                    items.add(jsonArray.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        }
    }
    public void setModel(Prompt model){
        // clear() empties the old list in place before loadFromJson replaces it, so earlier
        // references see it empty.
        clear();
        this.model=null;
        this.model=model;

        loadFromJson(model.getLevel());
    }
}
