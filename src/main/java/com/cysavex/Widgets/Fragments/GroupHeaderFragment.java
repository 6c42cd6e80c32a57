/*
 * Draws a form group header from its own layout. It hides the mandatory marker and reshapes the
 * help and prompt areas, and stores nothing beyond what super.saveValue does. All its work happens
 * in findViews and bindWidget; the listener and adapter hooks are empty.
 */
package com.cysavex.Widgets.Fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cysavex.R;

import app.form.widget.WidgetGroup;

public class GroupHeaderFragment extends WidgetFragment<WidgetGroup> {

    @Override
    protected void bindWidget() {
        super.bindWidget();
        // mandatoryIcon comes from the base class; hiding it leaves only the header prompt and
        // help visible.
        mandatoryIcon.setVisibility(View.GONE);
    }

    @Override
    public void saveValue() {
        super.saveValue();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.widget_frag_group_header;
    }

    @Override
    protected void findViews() {
        View frgView = getView();
        if(frgView==null){
            return;
        }
        
        // The help container gets an 80-pixel height, is pinned to the parent's bottom and sits
        // below the main prompt; these parameters replace the ones from the layout XML.
        LinearLayout helpLayout = (LinearLayout) frgView.findViewById(R.id.helpViewContainer);
        RelativeLayout.LayoutParams paramsHelpContainer = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 80);
        paramsHelpContainer.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsHelpContainer.addRule(RelativeLayout.BELOW, R.id.prompt_main_ll);
        helpLayout.setLayoutParams(paramsHelpContainer);

        LinearLayout promptLinearLayout = (LinearLayout) frgView.findViewById(R.id.llprompt_validation);
        // A weight of 0.9 sets the prompt's share of its row relative to its siblings.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)promptLinearLayout.getLayoutParams();
        params.weight = 0.9f;
        promptLinearLayout.setLayoutParams(params);
       
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void initAdapters() {
    }

}
