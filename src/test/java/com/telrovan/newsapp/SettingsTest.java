/*
 * Opens the settings screen from the drawer and checks that it offers a preference for each
 * prefs_storage_ key listed. It then changes three of them and looks for their effect on the
 * screens built afterwards: the article's picture, the comment form and the list rows.
 */
package com.telrovan.newsapp;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen and where its values take effect. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void theSettingsHoldEveryKeyTheAppReadsAndTakeEffect() throws Exception {
        MainActivity main = Host.start();
        Host.drawer(main, 4, -1);
        // SettingsFragment is built from the intent that the drawer item started.
        SettingsFragment settings = Robolectric.buildActivity(SettingsFragment.class, shadowOf(main).getNextStartedActivity()).setup().get();
        for (String key : new String[]{"analytics_enabled", "push_enabled", "push_breaking", "push_classes",
                "photosinlist_enabled", "photosinarticle_enabled", "credentials_name", "credentials_email"}) {
            assertNotNull(key, settings.findPreference("prefs_storage_" + key));
        }

        ((CheckBoxPreference) settings.findPreference("prefs_storage_photosinarticle_enabled")).setChecked(false);
        ((EditTextPreference) settings.findPreference("prefs_storage_credentials_name")).setText("Lena");
        ((EditTextPreference) settings.findPreference("prefs_storage_credentials_email")).setText("lena@example.org");

        ArticleDisplayActivity article = Host.article(new Intent(main, ArticleDisplayActivity.class).putExtra(ArticleDisplayActivity.ARG_ARTICLE_ID, 1012));
        // Photos in articles were switched off above, so the article's image is hidden.
        assertEquals(View.GONE, article.findViewById(R.id.image1).getVisibility());
        shadowOf(article).clickMenuItem(R.id.action_comment);
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, shadowOf(article).getNextStartedActivity()).setup().get();
        // With a name and an email saved, the comment form's submit area is shown.
        assertEquals(View.VISIBLE, comments.findViewById(R.id.submit_container_inner).getVisibility());
    }

    @Test
    public void photosSwitchedOffInListsHideTheImageOfAPost() throws Exception {
        ArticleListDisplayFragment list = Host.list(Host.start());
        int row = list.mDataArray.indexOf(list.mAdapter.getItem(0));
        assertEquals(View.VISIBLE, list.mAdapter.getView(row, null, null).findViewById(R.id.image1).getVisibility());

        PreferenceManager.getDefaultSharedPreferences(list.getActivity()).edit().putBoolean("prefs_storage_photosinlist_enabled", false).apply();
        // getView is called again after the change, so the row is built fresh and reflects the new
        // setting.
        assertEquals(View.GONE, list.mAdapter.getView(row, null, null).findViewById(R.id.image1).getVisibility());
    }
}
