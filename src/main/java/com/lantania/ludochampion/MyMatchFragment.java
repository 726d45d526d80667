/*
 * Builds the user's match screen: TabPages makes one page for each entry in TITLES and labels each
 * tab from it.
 */
package com.lantania.ludochampion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The user's own matches in three tabs: both games, Ludo alone and Carrom alone.
 */
public class MyMatchFragment extends Fragment {

    static final String[] TITLES = {"ALL", "LUDO", "CARROM"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_match, container, false);

        // Position 0 gives AllMyMatchFragment and 1 gives LudoMyMatchFragment; any other position,
        // here only 2, gives CarromMyMatchFragment, so an added fourth title would also open
        // Carrom.
        TabPages.attach(this, view.findViewById(R.id.tabLayout2), view.findViewById(R.id.viewPager2),
                TITLES, position -> position == 0 ? new AllMyMatchFragment()
                        : position == 1 ? new LudoMyMatchFragment() : new CarromMyMatchFragment());

        return view;
    }
}
