/*
 * Lets the user pick one entry from the widget's choices and stores the chosen item's JSON as the
 * value. The list and its adapter exist only when changes are pending; otherwise the summary shows
 * just the stored language name. Picking an item in modify mode saves and applies the inline
 * editor. saveValue acts only on a changed value, then refreshes the widget language and raises
 * the value-change event.
 */
package com.cysavex.Widgets.Fragments;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.cysavex.Models.CodeNamePair;
import com.cysavex.R;
import com.cysavex.Widgets.WidgetListManager.WidgetServiceException;
import com.cysavex.custom.AxListWithEmptyView;

import app.adapters.CheckedTextViewHolder;
import app.adapters.SingleChoiceAdapter;
import app.form.widget.ChoiceListField;
import app.form.widget.TextSizeUtils;
import app.mapper.ChoiceMapper;

import java.util.List;

public class SingleChoiceListFragment extends WidgetFragment<ChoiceListField> implements CheckedTextViewHolder.OnCheckedItemListener {
    private TextView summaryText;
    private AxListWithEmptyView choiceList;
    private SearchView searchView;
    private AxListWithEmptyView selectedList;
    private SingleChoiceAdapter adapter;


    /**
     * Converts the choices with ChoiceMapper and enables every entry whose code equals the
     * widget's language code.
     */
    private List<CodeNamePair> loadChoices() {
        List<CodeNamePair> choices = new ChoiceMapper().convertAll(widget.getChoices());

        for (CodeNamePair cnp : choices
        ) {
            if (cnp.getCode().equals(widget.getLanguageCode()))
                cnp.setEnabled(true);
        }
        return choices;
    }

    /**
     * Returns the selected item's JSON text, or an empty string when nothing is selected;
     * saveValue compares and stores this text.
     */
    private String currentChoiceText() {
        CodeNamePair item = adapter.getSelectedItem();
        if (item == null) return "";
        return item.toJson().toString();
    }

    private void setupView() {
        TextSizeUtils.applyLabelSize(summaryText, widget);


        List<CodeNamePair> choices = loadChoices();

        if (hasPendingChanges()) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            choiceList.setLayoutManager(layoutManager);
            adapter = new SingleChoiceAdapter(this, choices);
            choiceList.setAdapter(adapter);

            choiceList.showEmptyView(R.string.empty_screen_no_choice, R.drawable.form_empty_page);


            if (adapter.getSelectedItem() != null) {
                String cText = adapter.getSelectedItem().getName();
                summaryText.setText(cText);
            } else summaryText.setText("");
        } else {

            // Without pending changes no adapter is created, so the list is hidden and the summary
            // shows the widget's language name or nothing.
            choiceList.setVisibility(View.GONE);

            if (widget.getLanguageName() != null) {
                String cText = widget.getLanguageName();
                summaryText.setText(cText);
            } else summaryText.setText("");
        }


    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void initAdapters() {
    }

    @Override
    public void onItemChecked(CodeNamePair item) {
        // Ignores checks unless action is "ACTION_MODIFY".
        if (action.equals("ACTION_MODIFY")) {
            summaryText.setText(item.getName());
            saveValue();
            inlineEditor.apply(widgetCallback);
        }
    }

    @Override
    protected void findViews() {
        View view = getView();
        if (view == null) return;
        summaryText = view.findViewById(R.id.tvMainTextWidgetChoiceListFrag);
        choiceList = view.findViewById(R.id.choice_list);
        searchView = view.findViewById(R.id.action_search);
        selectedList = view.findViewById(R.id.recycler_view_selected_choices);

        // The search field and the selected-choices list are always hidden here.
        searchView.setVisibility(View.GONE);
        summaryText.setVisibility(View.VISIBLE);
        selectedList.setVisibility(View.GONE);
    }

    @Override
    protected void bindWidget() {
        super.bindWidget();
        setupView();
    }

    @Override
    public void saveValue() {
        super.saveValue();

        // Skips everything when the new text equals the stored value. The widget is marked not
        // included while the value is applied and the language refreshed, then included again.
        // Only after that is the value-change event raised with its identifier, and a
        // WidgetServiceException from it is handed to the list manager.
        if (!currentChoiceText().equals(widget.getValue())) {
            widget.setIncluded(false);
            formHost.applyWidgetValue(currentChoiceText(), widgetIndex);
            formHost.getWidgetListManager().refreshWidgetLanguage();

            widget.setIncluded(true);
            try {
                formHost.getWidgetListManager()
                        .raiseEventWithIdentifier(widget.getOnValueChangeScript(), widget.getIdentifier());
            } catch (WidgetServiceException e) {
                e.printStackTrace();
                formHost.getWidgetListManager().handleWidgetServiceException(e);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_frag_choice_list_with_search;
    }
}
