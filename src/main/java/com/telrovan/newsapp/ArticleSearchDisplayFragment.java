/*
 * Provides a search screen as a variant of the article list: it fills its options menu with a
 * search field, and a submitted query sets the list's paging state, stores the query and starts a
 * request for matching posts. Results arrive through the base class, which is passed in as the
 * callback to the search call. The fragment takes no data on creation. Each non-empty query is
 * also sent to analytics when the hosting activity says tracking is on.
 */
package com.telrovan.newsapp;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.parse.ParseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class ArticleSearchDisplayFragment extends ArticleListDisplayFragment {
    /**
     * Stays null until the first non-empty query is submitted. After that, every refreshData call
     * reuses it, including swipe refreshes and later pages.
     */
    private String mLastQuery = null;
    private SearchView mSearchView;

    public static ArticleSearchDisplayFragment newInstance(String categoryName, String title) {
        ArticleSearchDisplayFragment frag= new ArticleSearchDisplayFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CAT_NAME, categoryName);
        args.putString(ARG_TITLE,title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Turns off the base list's ad insertion, so search results are shown without ads.
        insertAds = false;
    }

    private void commitSearch(String q) {

        // An empty query is ignored: nothing is loaded or tracked. A query of only spaces is not
        // empty, so it is still searched.
        if (q!=null && !TextUtils.isEmpty(q)) {
            mLastQuery = q;
            refreshData();

            // The cast requires the host to be SearchActivity. Any other host throws
            // ClassCastException here, after the search has already started.
            if (((SearchActivity)getActivity()).isTrackingEnabled()) {
                Map<String,String> dims = new HashMap<String,String>();
                dims.put("search_term", q);
                ParseAnalytics.trackEvent("search", dims);
            }

        }
    }


    @Override
    void postCreate() {
        // Left empty so no request goes out before a query exists. The first load only comes from
        // a submitted search.
        Log.d("PostCreate", "Ignoring PostCreat");
    }

    @Override
    void refreshData() {

        setStatusMessage(null);
        mSwipeLayout.setRefreshing(true);
        mFooterView.setVisibility(View.VISIBLE);
        // Requests one page of results for mLastQuery, starting at lastPageId. The page size comes
        // from the api_default_item_count resource.
        api_service.searchPosts(mLastQuery, lastPageId, getResources().getInteger(R.integer.api_default_item_count), this);

    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_Search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        if (mSearchView !=null) {

            // Opens the search field at once, so the screen starts ready for typing.
            searchItem.expandActionView();

            mSearchView.setQueryHint(getString(R.string.search_hint));
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // A new query restarts paging at page 1 and marks the list to be cleared, so
                    // its results replace the previous query's results instead of being appended.
                    lastPageId = 1;
                    clearBeforeReload = true;
                    commitSearch(query);
                    // clear focus on sv
                    mSearchView.clearFocus();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returning false leaves typing to SearchView's default handling. Only a
                    // submit triggers a search.
                    return false;
                }
            });
        }
    }
}
