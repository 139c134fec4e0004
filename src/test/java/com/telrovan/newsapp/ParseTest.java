/*
 * Checks what the app sends to Parse and what it takes from it: the installation's push fields,
 * ads from the remote config mixed into list pages, and analytics events with their dimensions.
 * The tests read what reached the server through the static installations map and events list of
 * ParseServer, and wait with Host.until for each write to show up there. Before each test a marker
 * event is sent and awaited and the event list is cleared, so events from earlier tests can't be
 * counted.
 */
package com.telrovan.newsapp;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.parse.ParseAnalytics;
import com.parse.ParseConfig;
import com.parse.ParseInstallation;
import com.telrovan.newsapp.models.AdPost;
import com.telrovan.newsapp.models.ResultPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.ParseServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push installation, ads from the remote config, and analytics. */
@RunWith(RobolectricTestRunner.class)
public class ParseTest {

    /** Events are sent in order: once this one has arrived, none sent before it is still on its way. */
    private static void sendAndWait(String name) throws Exception {
        ParseAnalytics.trackEvent(name);
        Host.until(() -> event(name) != null);
    }

    @Before
    public void forgetEarlierEvents() throws Exception {
        sendAndWait("before");
        // The list is cleared only after "before" has arrived, so every event sent earlier has
        // arrived too and is cleared with it.
        ParseServer.events.clear();
    }

    private static String installed(String field) {
        // The id is null until the installation has been saved. A missing installation or field
        // also gives null, so Host.until can keep asking.
        String id = ParseInstallation.getCurrentInstallation().getObjectId();
        JsonObject installation = id == null ? null : ParseServer.installations.get(id);
        return installation == null || !installation.has(field) ? null : installation.get(field).getAsString();
    }

    private static JsonObject event(String name) {
        // Returns the first event with the name, in the order the events arrived.
        for (JsonObject event : ParseServer.events) {
            if (event.get("name").getAsString().equals(name)) return event;
        }
        return null;
    }

    private static String dimension(String event, String name) {
        // The event must already be there: a missing one makes event return null, and this line
        // then throws.
        return event(event).getAsJsonObject("dimensions").get(name).getAsString();
    }

    /** Opens the search screen and submits a query. */
    private static void search(String query) throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The SearchView may appear only after setup, so the query waits for it; setQuery with
        // true submits the text.
        Host.until(() -> Host.find(search.getWindow().getDecorView(), SearchView.class) != null);
        Host.find(search.getWindow().getDecorView(), SearchView.class).setQuery(query, true);
    }

    @Test
    public void theInstallationCarriesThePushSettings() throws Exception {
        Host.start();
        // With default settings the filter is "DEFAULTX" and both push and breaking news are on.
        Host.until(() -> "DEFAULTX".equals(installed("push_filters")));
        assertEquals("true", installed("push_enabled"));
        assertEquals("true", installed("push_breaking"));
        assertEquals("com.telrovan.newsapp", installed("appIdentifier"));

        // apply updates the in-memory preferences at once, so setupInstall, called next on the
        // same thread, reads the new values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("prefs_storage_push_enabled", false).putString("prefs_storage_push_classes", " sport ").apply();
        ((MyApplication) RuntimeEnvironment.getApplication()).setupInstall();
        // The classes " sport " come back as "SPORT", trimmed and upper-cased, and push_enabled
        // follows the cleared box.
        Host.until(() -> "SPORT".equals(installed("push_filters")));
        assertEquals("false", installed("push_enabled"));
    }

    @Test
    public void adsFromTheRemoteConfigAreMixedIntoPagesAndOpenTheirUrl() throws Exception {
        // Waits until the fetched config holds ad_images before the list loads any page.
        Host.until(() -> ParseConfig.getCurrentConfig().getJSONArray("ad_images") != null);
        MainActivity main = Host.start();
        ArticleListDisplayFragment list = Host.list(main);
        // This is the row count of page 1, ads included; only ads at or past this index count as
        // page 2's.
        int firstPage = list.mDataArray.size();
        Host.swipeUp(main.findViewById(R.id.myListView));
        Host.until(() -> Host.ids(list).size() == 10);
        int ads = 0;
        int at = -1;
        // Ads may stand anywhere but rows 0 and 1. After the loop, at is the index of the last ad
        // found, and that ad is clicked below.
        for (int i = 0; i < list.mDataArray.size(); i++) {
            if (list.mDataArray.get(i) instanceof AdPost) {
                assertTrue("no ad in the first two rows", i > 1);
                ads += i >= firstPage ? 1 : 0;
                at = i;
            }
        }
        // ceil(5 posts / 5 a page * affinity 1)
        assertEquals(1, ads);
        int rows = list.mDataArray.size();
        // A hand-made page of a single post goes straight to success and must add only that one
        // row.
        list.success(new Gson().fromJson("{\"posts\":[{\"id\":1}]}", ResultPage.class), null);
        assertEquals("a page of one post gets no ad", rows + 1, list.mDataArray.size());

        // An ad row carries the "Advertisement" label and hides the footer buttons.
        View row = list.mAdapter.getView(at, null, null);
        assertEquals("Advertisement", ((TextView) row.findViewById(R.id.text3)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.card_footer_buttons).getVisibility());
        ((AdapterView<?>) main.findViewById(R.id.myListView)).performItemClick(null, at, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(list.mDataArray.get(at).getUrl(), opened.getDataString());
        Host.until(() -> event("ad_clicks") != null);
        assertEquals(String.valueOf(list.mDataArray.get(at).getId()), dimension("ad_clicks", "id"));
    }

    @Test
    public void theAppsEventsReachParseWithTheirDimensions() throws Exception {
        MainActivity main = Host.start();
        Host.drawer(main, 2, 0);
        Host.article(new Intent(main, ArticleDisplayActivity.class).putExtra(ArticleDisplayActivity.ARG_ARTICLE_ID, 1010));
        search("bridge");
        Host.until(() -> event("search") != null && event("article_view") != null && event("AppOpened") != null);
        // Collects every category event in the order of arrival: "none" is expected first, then
        // "news".
        List<String> categories = new ArrayList<>();
        for (JsonObject event : ParseServer.events) {
            if (event.get("name").getAsString().equals("category")) categories.add(event.getAsJsonObject("dimensions").get("category").getAsString());
        }
        assertEquals(Arrays.asList("none", "news"), categories);
        // Post 1010's id and title travel as article_view's dimensions, and the search term is
        // sent as typed.
        assertEquals("1010", dimension("article_view", "article_id"));
        assertEquals("Local team wins the cup", dimension("article_view", "article_title"));
        assertEquals("bridge", dimension("search", "search_term"));
    }

    @Test
    public void analyticsSwitchedOffSendsNoneOfTheGuardedEvents() throws Exception {
        // Analytics is switched off before the app starts, so none of the guarded events should be
        // sent at any point.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("prefs_storage_analytics_enabled", false).apply();
        MainActivity main = Host.start();
        Host.article(new Intent(main, ArticleDisplayActivity.class).putExtra(ArticleDisplayActivity.ARG_ARTICLE_ID, 1010));
        search("bridge");
        // Events arrive in order, so once "after" is here any guarded event sent before it would
        // have arrived as well; its absence is therefore final.
        sendAndWait("after");
        for (String guarded : new String[]{"AppOpened", "category", "article_view", "search"}) {
            assertFalse(guarded, event(guarded) != null);
        }
    }
}
