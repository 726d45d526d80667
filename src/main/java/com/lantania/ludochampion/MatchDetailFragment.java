/*
 * Builds the Ludo match screen: the layout is inflated and its tab strip and pager go to TabPages,
 * which makes one FeeMatchFragment page for each title.
 */
package com.lantania.ludochampion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The Ludo match list: one tab per match type, each a FeeMatchFragment for that type.
 */
public class MatchDetailFragment extends Fragment {

    /**
     * TYPES and TITLES are read by the same position, so tab 1 is titled CLASSIC and loads type
     * "classic"; the two arrays must keep the same length and order.
     */
    static final String[] TYPES = {"all", "classic", "quick"};
    static final String[] TITLES = {"ALL", "CLASSIC", "QUICK"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ludo_, container, false);

        TabPages.attach(this, view.findViewById(R.id.tabLayout), view.findViewById(R.id.viewPager),
                TITLES, position -> FeeMatchFragment.newInstance(TYPES[position]));

        return view;
    }
}
