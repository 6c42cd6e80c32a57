/*
 * Supplies three onboarding pages to a ViewPager, each built by OnboardingPageFragment.newInstance
 * with its index 0, 1 or 2.
 */
package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cysavex.Acts.fragments.OnboardingPageFragment;

public class TabsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        // FragmentPagerAdapter calls this only when the fragment manager holds no fragment for
        // that position.
        return OnboardingPageFragment.newInstance(i);
    }

    @Override
    public int getCount() {
        return 3;
    }

}
