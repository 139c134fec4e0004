package com.telrovan.newsapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;

import com.telrovan.newsapp.models.AdPost;
import com.telrovan.newsapp.models.Post;
import com.parse.ParseAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Hosts the navigation drawer and the article list fragments. Ad posts open in an external viewer
 * instead of the article screen.
 */
public class MainActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks,ArticleListDisplayFragment.OnArticleListFragmentInteractionListener{
    private static final String FRAGMENT_BACK_STACK = "myBACKStack";

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_logo_new);

        // Analytics defaults to on when the preference is unset. It is read from the default
        // shared preferences, which the settings screen writes.
        if (isTrackingEnabled())
            ParseAnalytics.trackAppOpened(getIntent());

        ((MyApplication)getApplication()).setupInstall();
        // When started from a push notification carrying "com.parse.Data", all extras are
        // forwarded to ArticleDisplayActivity, once: not again when this activity is recreated.
        // That screen opens above this one, so Back returns here.
        if (savedInstanceState == null && getIntent().hasExtra(ArticleDisplayActivity.ARG_PARSE_DATA)) {
            Intent i = new Intent(this, ArticleDisplayActivity.class);
            i.putExtras(getIntent().getExtras());
            startActivity(i);
        }

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
    }


    @Override
    public void onNavigationDrawerItemSelected(int position,String title,String slug) {
        // update the main content by replacing fragments
        FragmentManager fragmentManager = getSupportFragmentManager();
        Log.d("FRAGMENT", "LOADING FRAGMENT");
        // Position 1 opens search, 2 a category list by slug, 3 bookmarks, and 4 settings. Any
        // other position, 0 included, resets to the main list.
        switch (position) {
            case 1: // search button
                Intent i = new Intent(this,SearchActivity.class);
                startActivity(i);
                break;
            case 2:
                Log.d("CASE2", "title: " + title);
                mTitle = title;
                // Category and bookmark lists go on the back stack, so Back returns to the
                // previous list.
                fragmentManager.beginTransaction()
                        .replace(R.id.container, ArticleListDisplayFragment.newInstance(slug, mTitle.toString()), "category")
                        .addToBackStack(FRAGMENT_BACK_STACK)
                        .commit();
                break;
            case 3: // bookmarks "fragment"
                mTitle = title;
                fragmentManager.beginTransaction()
                        .replace(R.id.container, BookmarkListDisplayFragment.newInstance(mTitle.toString()), "bookmark")
                        .addToBackStack(FRAGMENT_BACK_STACK)
                        .commit();
                break;
            case 4:
                Intent settingsIntent = new Intent(this,SettingsFragment.class);
                startActivity(settingsIntent);
                break;
            default:
                mTitle= getString(R.string.app_name);
                // Popping the whole stack inclusively makes the main list the root. It is
                // committed without addToBackStack, so Back from here leaves the activity.
                getSupportFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, ArticleListDisplayFragment.newInstance(null, mTitle.toString()), "main")
                        .commit();
                break;
        }

    }

    /**
     * Defaults to true when the preference is unset.
     */
    boolean isTrackingEnabled() {
        SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        return mSharedPref.getBoolean("prefs_storage_analytics_enabled",true);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // HTML in the title is converted to plain text for the action bar. A null title skips the
        // action bar update.
        if (title!=null)
            getSupportActionBar().setTitle(Html.fromHtml(title.toString()).toString());
    }

    void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(Html.fromHtml(mTitle.toString()).toString());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything means this screen adds no menu items; while
        // the drawer is open, the default handling applies.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onArticleClicked(Post item) {
        Intent i;
        // Ads open their URL in an external viewer and log a click with the post id. Other posts
        // go to the article screen as the "article_item" extra.
        if (item instanceof  AdPost) {
            i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(item.getUrl()));

            Map<String,String> dims = new HashMap<String,String>();
            dims.put("id", Integer.toString(item.getId()));
            ParseAnalytics.trackEvent("ad_clicks", dims);
        }
        else {
            i = new Intent(this, ArticleDisplayActivity.class);
            i.putExtra(ArticleDisplayActivity.ARG_ARTICLE_ITEM, item);
        }
        startActivity(i);
    }
}
