/*
 * Shows three information pages (help, knowledge text and training images) in a ViewPager2 with a
 * TabLayout above it, plus a banner ad. The activity owns the fragment list, and the inner adapter
 * reads that list by position, so the list must be filled before the adapter is attached. Swiping
 * is turned off, so tab selection drives the pager, and a page callback selects the matching tab
 * back to keep the two in step.
 */
package ad.virtualverse.votingmachine;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class InfoActivity extends FragmentActivity {

    ViewPager2 viewPager;
    TabLayout tabLayout;
    AdView adView;
    /**
     * Page order here fixes tab order: index 0 is help, 1 is knowledge and 2 is training.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();
    ScreenSlidePagerAdapter adapter;

    /**
     * A pager adapter that serves the fragments of this activity, in sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStateAdapter {

        public ScreenSlidePagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public Fragment createFragment(int position) {
            // Returns the instance already held in the list rather than building a new one, so
            // each position maps to a single fragment object.
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tabLayout);

        fragments.add(new HelpFragment());
        fragments.add(new KnowledgeFragment());
        fragments.add(new OfficerTrainingFragment());

        adapter = new ScreenSlidePagerAdapter(this);
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The tabs are not generated from the adapter, so the layout itself must declare at least
        // three tabs; getTabAt returns null for an index that does not exist.
        tabLayout.getTabAt(0).setText("Help");
        tabLayout.getTabAt(1).setText("Knowledge");
        tabLayout.getTabAt(2).setText("Training");

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // With user swiping off, the page changes only through a tab tap.
        viewPager.setUserInputEnabled(false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // When a tab tap has moved the pager, this selects the tab that is already
                // selected, which only reaches the empty onTabReselected, so the two listeners do
                // not call each other in a loop.
                tabLayout.getTabAt(position).select();
            }
        });

        FrameLayout fl_ad = findViewById(R.id.fl_ad);

        adView = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

        fl_ad.addView(adView);
        adView.loadAd();

    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            // The banner is released before the activity's own teardown runs.
            adView.destroy();
        }
        super.onDestroy();
    }
}
