package com.lantania.ludochampion;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.function.IntFunction;

/**
 * Fills a ViewPager2 with one page per tab title and ties the TabLayout to it, for the tabbed
 * match screens.
 */
final class TabPages {

    private TabPages() {}

    static void attach(Fragment host, TabLayout tabLayout, ViewPager2 viewPager,
                       String[] titles, IntFunction<Fragment> page) {

        viewPager.setAdapter(new FragmentStateAdapter(host) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return page.apply(position);
            }

            @Override
            public int getItemCount() {
                return titles.length;
            }
        });

        // Every page stays attached, so rows that a page loads while another tab is shown are
        // laid out and drawn when its tab is selected.
        viewPager.setOffscreenPageLimit(titles.length - 1);

        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> tab.setText(titles[position])).attach();
    }
}
