/*
 * Shows a unique identifier for a widget and generates new ones, saving the displayed text as the
 * widget value. With pending changes, tapping either the text or the button creates a new id;
 * otherwise the button is hidden and an empty value shows a no-data message. saveValue reads the
 * value back from the text view, since no field holds it.
 */
package com.cysavex.Widgets.Fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysavex.R;

import app.form.widget.TextSizeUtils;
import app.form.widget.UniqueIdWidget;
import app.util.CommonUtils;

import java.util.UUID;

public class UniqueIdFragment extends WidgetFragment<UniqueIdWidget> {

    private TextView uniqueIdText;
    private Button generateButton;


    @Override
    protected void bindWidget() {
        super.bindWidget();
        TextSizeUtils.applyHintSize(uniqueIdText, widget);
        if(widget.getValue() != null && widget.getValue().length()>0){
            uniqueIdText.setText(widget.getValue());
        }

        if(hasPendingChanges()){
            uniqueIdText.setVisibility(View.VISIBLE);
            uniqueIdText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    generateId();
                }
            });
            generateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    generateId();
                }
            });


        }else{
            generateButton.setVisibility(View.GONE);
            if(TextUtils.isEmpty(widget.getValue()))
                uniqueIdText.setText(R.string.widget_no_data_available_text);
        }
    }

    @Override
    protected void initAdapters() {

    }

    @Override
    public void saveValue() {
        super.saveValue();
        // Any text containing "Tap" is not written, so the form value stays as it was.
        if(!uniqueIdText.getText().toString().contains("Tap"))
            formHost.applyWidgetValue(uniqueIdText.getText().toString(), widgetIndex);
    }

    @Override
    protected void findViews() {

        View root = getView();
        if(root == null)
            return;
        uniqueIdText = (TextView)root.findViewById(R.id.tvPromptMainWidgetUniqueIDFrag);
        generateButton = (Button)root.findViewById(R.id.btnGetUniqueIdWidgetUniqueIDFrag);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_frag_unique_id;
    }

    @Override
    protected void setListeners() {

    }

    /**
     * A UUID string without its four dashes gives 32 hex characters. A non-blank widget URL is
     * prefixed with an underscore; for example, "ab" gives "ab_" followed by those 32 characters.
     * The value becomes the form value only when saveValue runs.
     */
    private void generateId(){
        String randomId= UUID.randomUUID().toString().replace("-","");
        if(CommonUtils.isBlank(widget.getUrl())) {
            uniqueIdText.setText(randomId);
        }
        else{

            StringBuffer sb = new StringBuffer();
            sb.append(widget.getUrl());
            sb.append("_");
            sb.append(randomId);
            uniqueIdText.setText(sb.toString());
        }
    }
}
