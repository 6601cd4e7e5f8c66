package edu.soldelix.cs.dartnets.myrun5.adapters;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import edu.soldelix.cs.dartnets.myrun5.models.FragmentModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are served in list order, so page index equals the position in fragmentModels.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private List<FragmentModel> fragmentModels;

    /**
     * Constructor
     *
     * @param fm the support library version of FragmentManager
     */
    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
        fragmentModels = new ArrayList<>();
    }

    /**
     * Add a fragment to the last position
     *
     * @param fragmentModel the fragment model
     */
    public void addFragment(FragmentModel fragmentModel) {
        // No notification is sent here. ViewPager throws if the count changes without
        // notifyDataSetChanged, so add fragments before attaching the adapter or notify
        // afterwards.
        fragmentModels.add(fragmentModel);
    }

    /**
     * Add a fragment to some position
     * @param pos a position
     * @param fragmentModel the fragment model
     */
    public void addFragment(int pos, FragmentModel fragmentModel) {
        fragmentModels.add(pos, fragmentModel);

    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for a fragment only when none is cached for that position, so
        // each stored instance is normally handed out once.
        return fragmentModels.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return fragmentModels.size();

    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentModels.get(position).getFragmentTitle();
    }
}
