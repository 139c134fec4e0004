/*
 * Drives MainActivity under Robolectric against the site at the app's API endpoint and checks what
 * the article list shows: the first page, pages appended on scrolling, a refresh, a failed load,
 * recreation, a category picked in the drawer and the bookmarks list. Each test starts the app
 * through Host and then waits with Host.until for the list to reach the expected posts, because
 * answers arrive off the test thread. The ids come from the site's data: twelve recent posts,
 * listed newest first, five to a page.
 */
package com.telrovan.newsapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telrovan.newsapp.api.JsonAPI;
import com.telrovan.newsapp.database.BookmarksDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, the recent posts, a category and the bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Test
    public void theStartShowsTheRecentPostsWithTheDrawerSetUp() throws Exception {
        MainActivity activity = Host.start();
        // The first page holds the five newest posts.
        assertEquals(Arrays.asList(1012, 1011, 1010, 1009, 1008), Host.ids(Host.list(activity)));
        assertEquals("Portal News", activity.getSupportActionBar().getTitle());

        NavigationDrawerFragment drawer = (NavigationDrawerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        assertFalse(drawer.isDrawerOpen());
        // Home in the action bar toggles the drawer, which starts closed.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // The drawer slides open as the screen is drawn, frame by frame.
        View screen = activity.getWindow().getDecorView();
        // A 1×1 bitmap is enough because drawing only has to run for the opening animation to
        // advance; each draw inside the wait moves it on a frame until the drawer reports open.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        Host.until(() -> {
            screen.draw(canvas);
            return drawer.isDrawerOpen();
        });
    }

    @Test
    public void scrollingToTheEndAppendsPagesUntilAnEmptyOne() throws Exception {
        MainActivity activity = Host.start();
        ArticleListDisplayFragment list = Host.list(activity);
        View grid = activity.findViewById(R.id.myListView);
        // Page 2 brings 1007 to 1003; the next swipe brings page 3, the last two posts, making 12.
        Host.swipeUp(grid);
        Host.until(() -> Host.ids(list).size() == 10);
        assertEquals(Arrays.asList(1012, 1011, 1010, 1009, 1008, 1007, 1006, 1005, 1004, 1003), Host.ids(list));
        Host.swipeUp(grid);
        Host.until(() -> Host.ids(list).size() == 12);

        // Page 4 lies past the twelve posts and comes back empty: it shows the status message,
        // adds no rows and leaves lastPageId at the empty page's number, 4.
        Host.swipeUp(grid);
        TextView status = (TextView) activity.findViewById(R.id.status_message);
        Host.until(() -> status.getVisibility() == View.VISIBLE);
        assertEquals("No results to display...", status.getText().toString());
        assertEquals(12, Host.ids(list).size());
        assertEquals(4, list.lastPageId);
    }

    @Test
    public void settlingAtTheEndAgainWhileAPageLoadsAsksForNoOther() throws Exception {
        MainActivity activity = Host.start();
        ArticleListDisplayFragment list = Host.list(activity);
        // The site's answers are held back, as on a slow network, until the test lets them in.
        List<Runnable> answers = new ArrayList<>();
        // Retrofit's RestAdapter runs each request on the first executor and its callback on the
        // second. Runnable::run sends a request at once on the calling thread, and answers::add
        // queues each callback without running it, so a page stays in flight until the test runs
        // that callback.
        list.api_service = new RestAdapter.Builder().setEndpoint(activity.getString(R.string.api_endpoint))
                .setExecutors(Runnable::run, answers::add).build().create(JsonAPI.class);
        View grid = activity.findViewById(R.id.myListView);
        Host.swipeUp(grid);
        // One queued answer means the request for page 2 has gone out.
        Host.until(() -> answers.size() == 1);
        Host.swipeUp(grid);
        // Advancing the main looper's clock by five seconds lets any delayed work run. The second
        // settle at the end must still queue no second request, and lastPageId stays at the page
        // in flight, 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, answers.size());
        assertEquals(2, list.lastPageId);

        // Running the held answer appends page 2 to page 1.
        answers.get(0).run();
        assertEquals(Arrays.asList(1012, 1011, 1010, 1009, 1008, 1007, 1006, 1005, 1004, 1003), Host.ids(list));
    }

    @Test
    public void refreshReloadsPageOneKeepingTheOldRowsUntilItArrives() throws Exception {
        MainActivity activity = Host.start();
        ArticleListDisplayFragment list = Host.list(activity);
        Host.swipeUp(activity.findViewById(R.id.myListView));
        Host.until(() -> Host.ids(list).size() == 10);

        // onRefresh sets lastPageId back to 1 at once but leaves the ten loaded rows in place;
        // they are replaced only when page 1's five posts arrive.
        list.onRefresh();
        assertEquals(1, list.lastPageId);
        assertEquals(10, Host.ids(list).size());
        Host.until(() -> Host.ids(list).size() == 5);
        assertEquals(Arrays.asList(1012, 1011, 1010, 1009, 1008), Host.ids(list));
    }

    @Test
    public void aFailedLoadSaysSoAndEmptiesTheList() throws Exception {
        MainActivity activity = Host.start();
        ArticleListDisplayFragment list = Host.list(activity);
        // failure is called directly with a Retrofit network error, the error a callback gets when
        // the site can't be reached.
        list.failure(RetrofitError.networkError("http://127.0.0.1:8080/api", new IOException("down")));
        assertEquals("Error loading data", Host.text(activity, R.id.status_message));
        assertEquals(0, list.mAdapter.getCount());
    }

    @Test
    public void aRecreatedListShowsItsSavedRowsOrReloadsWithoutThem() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.until(() -> Host.ids(Host.list(controller.get())).size() == 5);
        // mDataArray counts every row, ads included, so it can exceed the number of ids; the
        // restored adapter is compared with this count.
        int rows = Host.list(controller.get()).mDataArray.size();

        // The saved rows are back right after recreate, without any wait.
        controller.recreate();
        ArticleListDisplayFragment restored = Host.list(controller.get());
        assertEquals(Arrays.asList(1012, 1011, 1010, 1009, 1008), Host.ids(restored));
        assertEquals(rows, restored.mAdapter.getCount());

        // After a failure has emptied the list, recreation has no rows to keep and loads page 1
        // again.
        restored.failure(RetrofitError.networkError("http://127.0.0.1:8080/api", new IOException("down")));
        controller.recreate();
        Host.until(() -> Host.ids(Host.list(controller.get())).size() == 5);
    }

    @Test
    public void aCategoryFromTheDrawerListsItsPostsAndBackReturns() throws Exception {
        MainActivity activity = Host.start();
        Host.drawer(activity, 2, 1);
        // The Sport category holds 1010, 1007 and 1003.
        Host.until(() -> Host.ids(Host.list(activity)).equals(Arrays.asList(1010, 1007, 1003)));
        assertEquals("Sport", activity.getSupportActionBar().getTitle());

        // Back returns to the recent posts and the app's title.
        activity.onBackPressed();
        Host.until(() -> Host.ids(Host.list(activity)).size() == 5);
        assertEquals("Portal News", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void theBookmarksListShowsWhatWasBookmarked() throws Exception {
        MainActivity activity = Host.start();
        Host.drawer(activity, 3, -1);
        Host.until(() -> Host.list(activity) instanceof BookmarkListDisplayFragment);
        // The bookmarks list starts empty in a fresh test.
        assertEquals("No bookmarks yet", Host.text(activity, R.id.status_message));

        activity.onBackPressed();
        Host.until(() -> Host.ids(Host.list(activity)).size() == 5);
        ArticleListDisplayFragment list = Host.list(activity);
        // Finds where the post in adapter row 0 sits in mDataArray, so the same index can name the
        // post that gets bookmarked.
        int row = list.mDataArray.indexOf(list.mAdapter.getItem(0));
        // Clicking the row's bookmark button stores the post, and the database then reports it as
        // bookmarked.
        list.mAdapter.getView(row, null, null).findViewById(R.id.bookmarkBtn).performClick();
        assertTrue(new BookmarksDatabase(activity).isBookmarked(list.mDataArray.get(row)));
        Host.drawer(activity, 3, -1);
        Host.until(() -> Host.list(activity) instanceof BookmarkListDisplayFragment);
        assertEquals(Arrays.asList(1012), Host.ids(Host.list(activity)));
        // Robolectric's ShadowCloseGuard records resources dropped without being closed. No record
        // may name a Cursor, so every database lookup above must close its cursor.
        assertTrue(ShadowCloseGuard.getErrors().stream().noneMatch(open -> String.valueOf(open.getMessage()).contains("Cursor")));
    }
}
