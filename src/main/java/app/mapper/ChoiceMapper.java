/*
 * Maps ChoiceListField choices to CodeNamePair items, copying only code and name, either one at a
 * time or as a whole list.
 */
package app.mapper;

import com.cysavex.Models.CodeNamePair;

import app.form.widget.ChoiceListField;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies choice code and name into CodeNamePair items.
 */
public class ChoiceMapper implements Mapper<ChoiceListField.Choice, CodeNamePair> {

    @Override
    public List<CodeNamePair> convertAll(List<ChoiceListField.Choice> cachedRecords) {
        List<CodeNamePair> items = new ArrayList<>();
        if (cachedRecords != null) {
            for (ChoiceListField.Choice record : cachedRecords) {
                CodeNamePair item = toItem(record);
                if (item != null)
                    items.add(item);
            }
        }
        return items;
    }

    /**
     * Returns null for a null choice, and convertAll relies on that to skip entries.
     */
    public CodeNamePair toItem (ChoiceListField.Choice choice) {
        if (choice == null)
            return null;

        CodeNamePair item = new CodeNamePair();
        item.setCode(choice.getCode());
        item.setName(choice.getName());
        return item;
    }

}
