/*
 * Builds the drawer's rows from string-array resources, shows them in an ExpandableListView and
 * reports every selection to the hosting activity through NavigationDrawerCallbacks. onAttach
 * stores the host as the callback, and onCreate fills mRows before onCreateView hands that same
 * list to the adapter. The host must call setUp to attach the DrawerLayout and the action bar
 * toggle. Until then selectItem only fires the callback, and onOptionsItemSelected cannot run
 * because it uses the toggle that setUp creates.
 */
package com.telrovan.newsapp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.telrovan.newsapp.adapters.NavDrawerAdapter;
import com.telrovan.newsapp.models.NavChildRow;
import com.telrovan.newsapp.models.NavParentRow;

import java.util.ArrayList;

/**
 * The navigation drawer: home, search, the categories, bookmarks and settings. A selection is
 * handed to the host through {@link NavigationDrawerCallbacks}.
 */
public class NavigationDrawerFragment extends Fragment {
    /**
     * Index of the row in nav_titles that gets the categories as children; onCreate attaches every
     * category to this row.
     */
    private static final int ROW_CATEGORIES = 2;
    /**
     * Icons matched to nav_titles by position, so nav_titles may hold at most five entries or
     * onCreate throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] ROW_ICONS = {android.R.drawable.ic_menu_agenda, android.R.drawable.ic_menu_search,
            android.R.drawable.ic_menu_sort_by_size, android.R.drawable.btn_star_big_on, android.R.drawable.ic_menu_preferences};

    /**
     * The host activity, set in onAttach, which runs before onCreate can select the first row.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    /**
     * The drawer's own view inside the DrawerLayout; opening, closing and isDrawerOpen all address
     * the drawer through it.
     */
    private View mFragmentContainerView;
    /**
     * Filled once in onCreate and shared by reference with NavDrawerAdapter, so positions here
     * equal the list's group positions.
     */
    private final ArrayList<NavParentRow> mRows = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement NavigationDrawerCallbacks fails here with
        // ClassCastException.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onOptionsItemSelected to receive the home button presses that the toggle
        // handles.
        setHasOptionsMenu(true);

        String[] titles = getResources().getStringArray(R.array.nav_titles);
        for (int i = 0; i < titles.length; i++) {
            // One parent row per title, with its icon taken from the same index.
            mRows.add(new NavParentRow(titles[i], getResources().getDrawable(ROW_ICONS[i])));
        }
        String[] categoryTitles = getResources().getStringArray(R.array.category_titles);
        String[] categorySlugs = getResources().getStringArray(R.array.category_slugs);
        // Titles and slugs are paired by index, so category_slugs must be at least as long as
        // category_titles.
        for (int i = 0; i < categoryTitles.length; i++) {
            mRows.get(ROW_CATEGORIES).addChild(new NavChildRow(categoryTitles[i], categorySlugs[i]));
        }

        // On first creation the home row is selected, so the start shows the recent posts. On
        // recreation the fragment manager restores the list that was showing.
        if (savedInstanceState == null) {
            // setUp has not run yet, so mDrawerLayout is null and selectItem only calls the host
            // with position 0 and a null slug.
            selectItem(0, titles[0], null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code rather than inflated; this list is the fragment's root view.
        ExpandableListView listView = new ExpandableListView(getActivity());
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new NavDrawerAdapter(getActivity(), mRows));
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A row with children only expands; its children are selected instead.
                if (mRows.get(groupPosition).getChildCount() > 0) {
                    // Returning false lets the list do its default expand or collapse without
                    // firing any selection.
                    return false;
                }
                // Leaf rows report a null slug; only category children pass one.
                selectItem(groupPosition, mRows.get(groupPosition).getTitle(), null);
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                NavChildRow child = mRows.get(groupPosition).getChildren().get(childPosition);
                // The position passed is the group's, so every category reports ROW_CATEGORIES.
                // For example, the second category sends (2, its title, its slug).
                selectItem(groupPosition, child.getTitle(), child.getSlug());
                return true;
            }
        });
        return listView;
    }

    public boolean isDrawerOpen() {
        // False before setUp, when there is no layout yet.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Joins the drawer to the action bar: the home button opens and closes it.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Looked up in the activity, so the fragment must already be attached and its container
        // must be in the activity's layout.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Makes the activity rebuild its options menu each time the drawer finishes
                // opening or closing.
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Brings the toggle's indicator in line with whether the drawer is open at this moment.
        mDrawerToggle.syncState();
    }

    private void selectItem(int position, String title, String slug) {
        if (mDrawerLayout != null) {
            // Closes the drawer before the host acts on the choice; skipped while setUp has not
            // run.
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        mCallbacks.onNavigationDrawerItemSelected(position, title, slug);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button and opens or closes the drawer; any other item falls
        // through to the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    public interface NavigationDrawerCallbacks {
        /**
         * position is the group index; slug is null for rows without children and the category's
         * slug for children.
         */
        void onNavigationDrawerItemSelected(int position, String title, String slug);
    }
}
