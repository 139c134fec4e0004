/*
 * Opens SearchActivity from the drawer's search entry and checks submitted queries against the
 * site's search, which matches a term anywhere in a post's title or content, along with paging of
 * the results. openSearch starts the app, takes the intent that the drawer item started, builds
 * SearchActivity from it and waits for its SearchView.
 */
package com.telrovan.newsapp;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Searching from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static SearchActivity openSearch() throws Exception {
        MainActivity main = Host.start();
        Host.drawer(main, 1, -1);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Host.until(() -> Host.find(search.getWindow().getDecorView(), SearchView.class) != null);
        return search;
    }

    @Test
    public void eachSubmittedQueryShowsItsMatchingPosts() throws Exception {
        SearchActivity search = openSearch();
        SearchView query = Host.find(search.getWindow().getDecorView(), SearchView.class);
        // The search field opens expanded, ready for typing.
        assertFalse(query.isIconified());
        ArticleListDisplayFragment results = Host.list(search);

        query.setQuery("harbour", true);
        Host.until(() -> Host.ids(results).equals(Arrays.asList(1012, 1011, 1007)));
        // A new submission replaces the earlier results: "museum" leaves only 1009.
        query.setQuery("museum", true);
        Host.until(() -> Host.ids(results).equals(Collections.singletonList(1009)));

        ((AdapterView<?>) search.findViewById(R.id.myListView)).performItemClick(null, 0, 0);
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(ArticleDisplayActivity.class.getName(), opened.getComponent().getClassName());
        // Home in the action bar finishes the search screen.
        shadowOf(search).clickMenuItem(android.R.id.home);
        assertTrue(search.isFinishing());
    }

    @Test
    public void anEmptyQuerySendsNothingAndPagingGoesOnWithTheLastQuery() throws Exception {
        SearchActivity search = openSearch();
        SearchView query = Host.find(search.getWindow().getDecorView(), SearchView.class);
        ArticleListDisplayFragment results = Host.list(search);

        // An empty query sends no request, so no refresh spinner starts.
        query.setQuery("", true);
        assertFalse(results.mSwipeLayout.isRefreshing());

        // A term that no post contains shows the empty-results message.
        query.setQuery("zebra", true);
        Host.until(() -> search.findViewById(R.id.status_message).getVisibility() == View.VISIBLE);
        assertEquals("No results to display...", Host.text(search, R.id.status_message));

        query.setQuery("the", true);
        Host.until(() -> Host.ids(results).size() == 5);
        // Page 2 is asked for with the last query, "the". That gives ten matches in order, leaving
        // out 1005 and 1002, which don't contain the term.
        Host.swipeUp(search.findViewById(R.id.myListView));
        Host.until(() -> Host.ids(results).size() == 10);
        assertEquals(Arrays.asList(1012, 1011, 1010, 1009, 1008, 1007, 1006, 1004, 1003, 1001), Host.ids(results));
    }
}
