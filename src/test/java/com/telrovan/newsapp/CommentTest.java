/*
 * Robolectric tests of the comment screen, opened from an article's menu as a reader does.
 * Credentials are written to the default shared preferences under the keys the settings screen
 * uses. The site's answers decide whether a sent comment is listed, held for moderation or
 * refused, and Host waits on the main looper for them. The form's visibility depends on the post's
 * comment state and on whether a valid email is stored.
 */
package com.telrovan.newsapp;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading and posting comments. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    /** Opens the comments from the article menu, as a reader does. */
    private static ActivityController<CommentActivity> comments(int id) throws Exception {
        // The article must load first, because its comment action waits for the post.
        ArticleDisplayActivity article = Host.article(new Intent(RuntimeEnvironment.getApplication(), ArticleDisplayActivity.class)
                .putExtra(ArticleDisplayActivity.ARG_ARTICLE_ID, id));
        shadowOf(article).clickMenuItem(R.id.action_comment);
        // Replays the intent the menu started, since Robolectric does not launch it by itself.
        return Robolectric.buildActivity(CommentActivity.class, shadowOf(article).getNextStartedActivity()).setup();
    }

    private static void signIn(String name, String email) {
        // The name and email the comment form reads as the signed-in reader.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prefs_storage_credentials_name", name)
                .putString("prefs_storage_credentials_email", email).apply();
    }

    private static ListAdapter list(CommentActivity activity) {
        return ((ListView) activity.findViewById(R.id.list1)).getAdapter();
    }

    private static String row(CommentActivity activity, int position) {
        View row = list(activity).getView(position, null, null);
        // Formats a row as "first line: second line"; trim drops the whitespace that Html.fromHtml
        // leaves after paragraphs.
        return ((TextView) row.findViewById(android.R.id.text1)).getText() + ": " + ((TextView) row.findViewById(android.R.id.text2)).getText().toString().trim();
    }

    @Test
    public void thePostsCommentsAreListedAndRefreshed() throws Exception {
        CommentActivity activity = comments(1010).get();
        // The comments delivered with the post are listed at once.
        assertEquals(2, list(activity).getCount());
        assertEquals("Ivo - 2026-12-10 22:00:00: What a match!", row(activity, 0));
        // Waits for the refresh to finish; the count stays 2, so a refresh does not add
        // duplicates.
        Host.until(() -> !((SwipeRefreshLayout) activity.findViewById(R.id.swipe1)).isRefreshing());
        assertEquals(2, list(activity).getCount());

        CommentActivity none = comments(1009).get();
        // A post without comments shows a status text instead of rows.
        assertTrue(Host.text(none, R.id.textStat).equalsIgnoreCase("No comments yet"));
    }

    @Test
    public void aSentCommentIsListedHeldOrRefusedAsTheSiteAnswers() throws Exception {
        signIn("Lena", "lena@example.org");
        CommentActivity activity = comments(1004).get();
        EditText text = (EditText) activity.findViewById(R.id.submitEdit);
        text.setText("Stay safe everyone");
        activity.findViewById(R.id.submitBtn).performClick();
        // A comment the site accepts is appended at the end of the list.
        Host.until(() -> list(activity).getCount() > 0 && row(activity, list(activity).getCount() - 1).contains("Stay safe everyone"));
        // The field is cleared after a successful send.
        assertEquals("", text.getText().toString());

        signIn("Nina", "nina@example.org");
        CommentActivity held = comments(1004).get();
        int count = list(held).getCount();
        ((EditText) held.findViewById(R.id.submitEdit)).setText("First time here");
        held.findViewById(R.id.submitBtn).performClick();
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // A held comment only gets a toast and is not added to the list.
        assertEquals("SUCCESS! Comment will appear after moderation", ShadowToast.getTextOfLatestToast());
        assertEquals(count, list(held).getCount());

        // A blank name makes the site refuse the comment.
        signIn("  ", "nina@example.org");
        CommentActivity refused = comments(1004).get();
        ((EditText) refused.findViewById(R.id.submitEdit)).setText("Hello");
        refused.findViewById(R.id.submitBtn).performClick();
        // Waits for the second toast of this test, because the moderation toast is still the
        // latest until the refusal arrives.
        Host.until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("ERROR! Your comment was not submitted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFormNeedsOpenCommentsAValidEmailAndText() throws Exception {
        // For post 1009 the whole form is hidden.
        assertEquals(View.GONE, comments(1009).get().findViewById(R.id.submit_container).getVisibility());

        // An email with nothing after "@" counts as not signed in: the prompt shows and the form
        // hides.
        signIn("Lena", "lena@");
        ActivityController<CommentActivity> controller = comments(1006);
        CommentActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtLoginPrompt).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.submit_container_inner).getVisibility());
        activity.findViewById(R.id.txtLoginPrompt).performClick();
        assertEquals(SettingsFragment.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        signIn("Lena", "lena@example.org");
        // Pause and resume make the screen read the credentials again without being recreated.
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.submit_container_inner).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txtLoginPrompt).getVisibility());

        activity.findViewById(R.id.submitBtn).performClick();
        // With empty text the button only focuses the field; nothing is sent and no toast appears.
        assertTrue(activity.findViewById(R.id.submitEdit).isFocused());
        assertNull(ShadowToast.getLatestToast());
    }
}
