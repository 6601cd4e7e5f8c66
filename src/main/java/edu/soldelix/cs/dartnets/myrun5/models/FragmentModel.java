package edu.soldelix.cs.dartnets.myrun5.models;

import android.support.v4.app.Fragment;

/**
 * A page of the main screen: its fragment and the title shown on its tab.
 */
public class FragmentModel {
    private Fragment fragment;
    private String fragmentTitle;

    public FragmentModel(Fragment fragment, String fragmentTitle) {
        this.fragment = fragment;
        this.fragmentTitle = fragmentTitle;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getFragmentTitle() {
        return fragmentTitle;
    }
}
