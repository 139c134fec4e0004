/*
 * Robolectric tests of the article screen that drive the app as a user does: tapping list rows,
 * opening intents and clicking menu items and card buttons. Post ids and texts come from the site
 * that HostApplication starts, and Host waits on the main looper for its answers. Each test checks
 * what the user sees, such as titles, loaded HTML, started intents, toasts and bookmark icons.
 */
package com.telrovan.newsapp;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.telrovan.newsapp.database.BookmarksDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading an article, opening one by link, id or push, bookmarks, sharing. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    /**
     * An explicit intent that opens an article by its numeric id extra.
     */
    private static Intent byId(int id) {
        return new Intent(RuntimeEnvironment.getApplication(), ArticleDisplayActivity.class)
                .putExtra(ArticleDisplayActivity.ARG_ARTICLE_ID, id);
    }

    /**
     * An implicit VIEW intent for a web link, the kind a browser or another app sends.
     */
    private static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    @Test
    public void tappingAPostShowsTheArticle() throws Exception {
        MainActivity main = Host.start();
        ((AdapterView<?>) main.findViewById(R.id.myListView)).performItemClick(null, 0, 0);
        // The started intent is captured and replayed in a new activity, because Robolectric does
        // not launch it by itself.
        ArticleDisplayActivity article = Host.article(shadowOf(main).getNextStartedActivity());

        assertEquals("City council approves new budget", Host.text(article, R.id.title1));
        assertEquals("By: Mara Lind", Host.text(article, R.id.title2));
        assertEquals("2026-12-12 09:30:00", Host.text(article, R.id.title3));
        assertEquals(View.VISIBLE, article.findViewById(R.id.image1).getVisibility());
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) article.findViewById(R.id.webview1)).getLastLoadDataWithBaseURL();
        // The article HTML is loaded with the site root as its base URL.
        assertEquals("http://portal.example/", page.baseUrl);
        assertTrue(page.data.startsWith("<!DOCTYPE html>") && page.data.contains("The council voted 9 to 4"));
        // The screen title stays fixed and is not the post's title.
        assertEquals("News", article.getTitle().toString());
    }

    @Test
    public void aPushOrALinkOpensItsArticle() throws Exception {
        // A push carries its JSON payload in the "com.parse.Data" extra, with the post id under
        // "data".
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("com.parse.Data", "{\"alert\":\"Bridge open\",\"data\":{\"id\":1011}}");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, push).setup();
        MainActivity main = controller.get();
        ArticleDisplayActivity article = Host.article(shadowOf(main).getNextStartedActivity());
        assertEquals("Harbour bridge reopens", Host.text(article, R.id.title1));
        controller.recreate();
        // After recreation nothing new is started, so a push opens its article only once.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        Intent link = link("http://www.portal.example/local-team-wins-cup-1010");
        // The manifest's intent filter routes site links to the article screen.
        assertEquals(ArticleDisplayActivity.class.getName(),
                main.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        article = Host.article(link);
        assertEquals("Local team wins the cup", Host.text(article, R.id.title1));
    }

    @Test
    public void onlyALinkEndingInItsIdOrAKnownIdOpensAnArticle() throws Exception {
        // With a slash after the id, the link does not end in an id, so no post is requested.
        ArticleDisplayActivity article = Robolectric.buildActivity(ArticleDisplayActivity.class,
                link("http://portal.example/local-team-wins-cup-1010/")).setup().get();
        // A single pass of the looper, because the condition is already true.
        Host.until(() -> true);
        // No post means the article layout is never shown, yet the screen stays open.
        assertNull(article.findViewById(R.id.title1));
        assertFalse(article.isFinishing());
        // Share and comment wait for the post: here it never comes.
        shadowOf(article).clickMenuItem(R.id.action_share);
        shadowOf(article).clickMenuItem(R.id.action_comment);
        assertNull(shadowOf(article).getNextStartedActivity());

        article = Host.article(byId(4242));
        // An unknown id closes the screen and shows the error toast.
        assertTrue(article.isFinishing());
        assertEquals("There was an error with your request", ShadowToast.getTextOfLatestToast());

        article = Host.article(byId(1008));
        assertEquals("New phone network reaches the islands", Host.text(article, R.id.title1));
    }

    @Test
    public void linksInAnArticleOpenSameSiteArticlesHereAndTheRestOutside() throws Exception {
        ArticleDisplayActivity article = Host.article(byId(1012));
        WebView web = (WebView) article.findViewById(R.id.webview1);
        // True means the WebView does not load it: a same-site link ending in an id opens a new
        // article with that id, here 1011.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://portal.example/harbour-bridge-reopens-1011"));
        Intent next = shadowOf(article).getNextStartedActivity();
        assertEquals(1011, next.getIntExtra(ArticleDisplayActivity.ARG_ARTICLE_ID, 0));

        // A same-site link without an id stays in the WebView.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://portal.example/about/"));
        // Another host is handed to an outside activity with the same URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/"));
        assertEquals("http://shop.example/", shadowOf(article).getNextStartedActivity().getDataString());
    }

    /**
     * Builds the menu fresh, so the returned icon reflects the bookmark state stored at that
     * moment.
     */
    private static int bookmarkIcon(ArticleDisplayActivity article) {
        Menu menu = new RoboMenu(article);
        article.onCreateOptionsMenu(menu);
        return shadowOf(menu.findItem(R.id.action_bookmark).getIcon()).getCreatedFromResId();
    }

    @Test
    public void bookmarkingFromTheMenuOrACardFollowsTheStoredState() throws Exception {
        ArticleDisplayActivity article = Host.article(byId(1011));
        BookmarksDatabase bookmarks = new BookmarksDatabase(article);
        // Starts unbookmarked, because Robolectric gives each test fresh app data.
        assertEquals(R.drawable.ic_action_not_important_white, bookmarkIcon(article));
        shadowOf(article).clickMenuItem(R.id.action_bookmark);
        assertEquals(1011, bookmarks.getBookmarks().get(0).getId());
        assertEquals(R.drawable.ic_action_important_white, bookmarkIcon(article));

        MainActivity main = Host.start();
        ArticleListDisplayFragment list = Host.list(main);
        // Finds the data index of the adapter's second item, which the test passes to getView to
        // build that card.
        int row = list.mDataArray.indexOf(list.mAdapter.getItem(1));
        ImageView button = (ImageView) list.mAdapter.getView(row, null, null).findViewById(R.id.bookmarkBtn);
        // The card shows the state set from the article menu, because both read the same database.
        assertEquals(R.drawable.ic_action_important, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertTrue(bookmarks.getBookmarks().isEmpty());
        assertEquals(R.drawable.ic_action_not_important, shadowOf(button.getDrawable()).getCreatedFromResId());
        // A menu built again after the card's click reflects the removal.
        assertEquals(R.drawable.ic_action_not_important_white, bookmarkIcon(article));
    }

    @Test
    public void sharingFromTheMenuOrACardSendsTitleUrlAndVia() throws Exception {
        ArticleDisplayActivity article = Host.article(byId(1005));
        shadowOf(article).clickMenuItem(R.id.action_share);
        Intent shared = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The shared text joins the title, the post URL and a "via" suffix with spaces.
        assertEquals("Jazz festival line-up & dates http://portal.example/jazz-festival-line-up-1005 via Portal News",
                shared.getStringExtra(Intent.EXTRA_TEXT));

        MainActivity main = Host.start();
        ArticleListDisplayFragment list = Host.list(main);
        // The card's share button on the list sends the same format for its own post.
        list.mAdapter.getView(list.mDataArray.indexOf(list.mAdapter.getItem(1)), null, null).findViewById(R.id.shareBtn).performClick();
        assertEquals("Harbour bridge reopens http://portal.example/harbour-bridge-reopens-1011 via Portal News",
                shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }
}
