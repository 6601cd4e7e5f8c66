/*
 * Inflates activity_main, then fills a ViewPagerAdapter with three FragmentModel pages and
 * attaches it to view_pager. The order of the addFragment calls sets each page's index: Start is
 * 0, History 1 and Board 2.
 */
package edu.soldelix.cs.dartnets.myrun5;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import edu.soldelix.cs.dartnets.myrun5.adapters.ViewPagerAdapter;
import edu.soldelix.cs.dartnets.myrun5.fragments.BoardFragment;
import edu.soldelix.cs.dartnets.myrun5.fragments.HistoryFragment;
import edu.soldelix.cs.dartnets.myrun5.fragments.StartFragment;
import edu.soldelix.cs.dartnets.myrun5.models.FragmentModel;

/**
 * The launcher: the Start, History and Board pages, with their titles as tabs.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the view_pager lookup returns null.
        setContentView(R.layout.activity_main);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FragmentModel(new StartFragment(), "Start"));
        adapter.addFragment(new FragmentModel(new HistoryFragment(), "History"));
        adapter.addFragment(new FragmentModel(new BoardFragment(), "Board"));
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
    }
}
