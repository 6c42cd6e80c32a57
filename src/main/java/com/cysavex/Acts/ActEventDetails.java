/*
 * Shows one CalendarEvent, passed in the intent, as a list of form widgets. setupViews takes the
 * serialized event and uses its name as the title. It then parses the event's details string as
 * JSON and hands the "fields" array to WidgetFactory, and FormAdapter renders the resulting
 * widgets in a RecyclerView.
 */
package com.cysavex.Acts;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Acts.base.BaseActivity;
import com.cysavex.Models.CalendarEvent;
import com.cysavex.R;

import app.adapters.FormAdapter;
import app.util.CommonUtils;
import app.util.WidgetFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActEventDetails extends BaseActivity {




    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    FormAdapter adapter;
    private CalendarEvent event;

    private void setupViews(){

        Toolbar toolbar = (Toolbar) findViewById(R.id.form_toolbar_with_save_option);
        setSupportActionBar(toolbar);

        // If the extra is missing, there is no event to show and the screen is closed.
        if(getIntent()!=null && getIntent().hasExtra("com.cysavex.extras.EVENT_OBJECT"))
        {
            event=(CalendarEvent) getIntent().getSerializableExtra("com.cysavex.extras.EVENT_OBJECT");

            if(!CommonUtils.isBlank(event.getEventName()))
                setTitle(event.getEventName());

        }

        if(event==null)
        {
            finish();
            return;
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_close);


        recyclerView=(RecyclerView) findViewById(R.id.expandable_listview);
        layoutManager =new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that changes to the adapter's contents do not change the size of the
        // list view itself.
        recyclerView.setHasFixedSize(true);


        JSONObject eventJson=null;
        JSONArray formFields=null;

        // If the details are not valid JSON or have no "fields" array, the stack trace is printed
        // and formFields stays null, which is still passed to parseWidgets.
        try {
            eventJson=new JSONObject(event.getDetails());
            formFields=eventJson.getJSONArray("fields");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        adapter=new FormAdapter(WidgetFactory.parseWidgets(formFields));
        recyclerView.setAdapter(adapter);


    }

    @Override
    protected void initOnCreate() {

        setupViews();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_act_event_details;
    }


    /**
     * Both the system back press and the toolbar home button end up here and close the screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
