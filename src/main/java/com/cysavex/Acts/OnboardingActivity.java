/*
 * Onboarding screen made of a paged view with a circle indicator and skip, next and done buttons.
 * initOnCreate wires the buttons first and then sets up the pager. Next moves forward one page
 * with animation, while skip and done both finish the activity. Page changes decide whether next
 * or done is visible.
 */
package com.cysavex.Acts;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.cysavex.R;
import com.cysavex.Acts.base.BaseActivity;
import com.viewpagerindicator.CirclePageIndicator;

import app.adapters.TabsPagerAdapter;


public class OnboardingActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

       private ViewPager viewPager;
       private Button skipButton, nextButton, doneButton;
       private CirclePageIndicator pageIndicator;

       /**
        * Must run before setupPager and before any page change, because onPageSelected uses
        * nextButton and doneButton.
        */
       private void init(){
           viewPager = (ViewPager)findViewById(R.id.onboarding_viewpager);
           skipButton = (Button)findViewById(R.id.skip_button);
           nextButton = (Button)findViewById(R.id.next_button);
           doneButton = (Button)findViewById(R.id.done_button);

           skipButton.setOnClickListener(this);
           nextButton.setOnClickListener(this);
           doneButton.setOnClickListener(this);
       }

    /**
     * A plain intent for this activity, with no extras.
     */
    public static Intent newIntent(Context context) {
         Intent intent= new Intent(context, OnboardingActivity.class);
         return intent;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_onboarding;
    }

    /**
     * ViewPager clamps the index to the last page, so next on the final page leaves the page
     * unchanged.
     */
    private void showNextPage(){
        int cur = viewPager.getCurrentItem();
        int next = cur+1;
        viewPager.setCurrentItem(next, true);
    }

    /**
     * The adapter must be set on the pager before the indicator is bound to it. The added page
     * listener drives the next/done swap.
     */
    private void setupPager() {
        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        pageIndicator = (CirclePageIndicator)findViewById(R.id.indicator);

        pageIndicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    // On the last page the next button is replaced by the done button.
    @Override
    public void onPageSelected(int position) {

        // The index is fixed at 2, so changing the number of pages in the adapter also means
        // changing it here. For the first page shown, button visibility comes from the layout,
        // because this callback fires only when the page changes.
        if(position==2){
            nextButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
        }else{
            nextButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.GONE);
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    protected void initOnCreate() {
        init();
        setupPager();
    }

    /**
     * Done and skip share one branch, and any other view id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.next_button:
                showNextPage();
                break;
            case R.id.done_button:
            case R.id.skip_button:
                finish();
                break;
        }

    }
}
