/*
 * Hosts the search fragment and opens whichever result the user taps. Ads open in a browser and
 * articles open in the article viewer. It also answers the fragment's analytics check.
 */
package com.telrovan.newsapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.telrovan.newsapp.models.AdPost;
import com.telrovan.newsapp.models.Post;
import com.parse.ParseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends ActionBarActivity implements ArticleListDisplayFragment.OnArticleListFragmentInteractionListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_logo_new);

        // Adds the fragment only on first creation. After recreation the fragment manager restores
        // it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ArticleSearchDisplayFragment.newInstance(null,getString((R.string.search_title))))
                    .commit();
        }
    }


    @Override
    public void onArticleClicked(Post item) {
        Intent i;
        // Ad items open their URL through ACTION_VIEW, and the click is logged with the item id.
        // This logging is not gated by isTrackingEnabled.
        if (item instanceof AdPost) {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The Up button finishes this activity, returning to whatever launched it.
        if (item.getItemId()==android.R.id.home) {
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the default shared preferences, which the settings screen writes. It defaults to
     * true when unset.
     */
    boolean isTrackingEnabled() {
        // ArticleSearchDisplayFragment casts its activity to this class to call this method, so
        // the fragment only works when hosted here.
        SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        return mSharedPref.getBoolean("prefs_storage_analytics_enabled", true);
    }
}
