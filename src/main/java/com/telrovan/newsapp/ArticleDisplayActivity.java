/*
 * Shows a single article, either from a Post passed ready-made in the launching intent or from a
 * post fetched by numeric id through the Retrofit JsonAPI. The fetched post is then placed in an
 * ArticleDisplayFragment and the action bar menu is refreshed. onCreate picks the source; for
 * fetched posts, the success or failure callback finishes the work or closes the screen.
 * mArticleItem is the shared state that the bookmark icon, the bookmark toggle, sharing and
 * comments all read, and BookmarksDatabase keeps the bookmark. Showing an article logs an
 * analytics event unless the user has switched tracking off.
 */
package com.telrovan.newsapp;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.telrovan.newsapp.api.JsonAPI;
import com.telrovan.newsapp.database.BookmarksDatabase;
import com.telrovan.newsapp.models.Post;
import com.telrovan.newsapp.models.ResultSingle;
import com.parse.ParseAnalytics;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ArticleDisplayActivity extends ActionBarActivity implements Callback<ResultSingle> {
    /**
     * Extra keys are checked in onCreate in this order: a serialized Post, a push payload JSON
     * string, then a bare article id.
     */
    public static final String ARG_ARTICLE_ITEM = "article_item";
	public static final String ARG_PARSE_DATA = "com.parse.Data";
	public static final String ARG_ARTICLE_ID = "article_id";
	/**
	 * Null until a post is known; every menu action tests it first.
	 */
	private Post mArticleItem;
    private BookmarksDatabase mDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_display);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_logo_new);
        mDatabase = new BookmarksDatabase(this);
        // Only this branch has the post at hand; every other branch asks the API and completes in
        // success or failure.
        if (getIntent().hasExtra(ARG_ARTICLE_ITEM)) {
            mArticleItem = (Post) getIntent().getSerializableExtra(ARG_ARTICLE_ITEM);
            // After a configuration change the fragment manager restores the fragment it already
            // holds, so the transaction and the view event run only on first creation.
            if (savedInstanceState == null) {
                updateArticleFragment();
            }
        } else if (getIntent().hasExtra(ARG_PARSE_DATA)) {
			String raw_data = getIntent().getStringExtra(ARG_PARSE_DATA);
			try {
				// The payload must hold an object under data with an integer id, so a payload
				// whose data holds id 42 requests post 42. A missing key or bad JSON throws
				// JSONException and the screen closes.
				int id = new JSONObject(raw_data).getJSONObject("data").getInt("id");
				RestAdapter mRestAdapter = new RestAdapter.Builder().setEndpoint(getString(R.string.api_endpoint)).build();
                JsonAPI api_service = mRestAdapter.create(JsonAPI.class);
				// Until the callback fires, mArticleItem stays null, so bookmarking, sharing and
				// comments do nothing and the bookmark icon keeps its inflated default.
				api_service.getPost(id, this);
			} catch (JSONException e) {
				e.printStackTrace();
				finish();
			}
		} else if (getIntent().hasExtra(ARG_ARTICLE_ID)) {
			// A missing or non-positive id makes no request, which leaves an empty screen with a
			// null mArticleItem.
			int id = getIntent().getIntExtra(ARG_ARTICLE_ID, 0);
			if (id > 0) {
				Log.e("ARTICLE DISPLAY", "ARTICLE BUNDLE NOT PASSED TO ME");
				RestAdapter mRestAdapter = new RestAdapter.Builder().setEndpoint(getString(R.string.api_endpoint)).build();
	            JsonAPI api_service = mRestAdapter.create(JsonAPI.class);
				api_service.getPost(id, this);
			}
		} else if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			// supposed to have been called by another application
			String url = getIntent().getDataString();
			// Links from other apps are accepted only for the site's own two host prefixes; any
			// other URL leaves the screen empty.
			if ( (url != null) && (url.startsWith("http://portal.example") || url.startsWith("http://www.portal.example")) ) {
				// The id is the run of digits after a hyphen at the very end of the URL, so a link
				// ending in some-title-1234 asks for post 1234, while a URL with a trailing slash
				// or query does not match.
				Pattern p = Pattern.compile("-(\\d+)$");
				Matcher m = p.matcher(url);
				if (m.find()) {
					int aid = Integer.parseInt(m.group(1));
					if (aid > 0) {
						RestAdapter mRestAdapter = new RestAdapter.Builder().setEndpoint(getString(R.string.api_endpoint)).build();
						JsonAPI api_service = mRestAdapter.create(JsonAPI.class);
						api_service.getPost(aid, this);
					}
				}
			}
		} else {
            Log.e("ARTICLE DISPLAY", "ARTICLE BUNDLE NOT PASSED TO ME");
			if (getIntent().getExtras() != null) {
				Log.d("ARTICLE DISPLAY", "BUNDLE " + getIntent().getExtras().toString());
			}
		}
	}

	/**
	 * Needs mArticleItem set; it is called from onCreate and from success, and replace swaps out
	 * any fragment already in the container.
	 */
	private void updateArticleFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.article_container, ArticleDisplayFragment.newInstance(mArticleItem)).commit();
		if (isTrackingEnabled()) {
			Map<String, String> dims = new HashMap<String, String>();
			dims.put("article_id", Integer.toString(mArticleItem.getId()));
			dims.put("article_title", mArticleItem.getTitle());
			ParseAnalytics.trackEvent("article_view", dims);
		}
	}

	boolean isTrackingEnabled() {
		// Reads the default shared preferences, which the settings screen writes. Tracking is on
		// when the key is absent.
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("prefs_storage_analytics_enabled", true);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.article_display, menu);
        // Rebuilt after each invalidateOptionsMenu call, which is how a bookmark toggle or a post
        // that arrives late updates the icon.
        MenuItem bookmark_menu = menu.findItem(R.id.action_bookmark);
        if (mArticleItem != null) {
            if (mDatabase.isBookmarked(mArticleItem)) {
                bookmark_menu.setIcon(R.drawable.ic_action_important_white);
            } else {
                bookmark_menu.setIcon(R.drawable.ic_action_not_important_white);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_bookmark:
                if (mArticleItem != null) {
                    // Toggles the stored state, then invalidates the menu so onCreateOptionsMenu
                    // reads the database again and shows the matching icon.
                    if (mDatabase.isBookmarked(mArticleItem)) {
                        mDatabase.unbookmarkPost(mArticleItem);
                    } else {
                        mDatabase.bookmarkPost(mArticleItem);
                    }
                    invalidateOptionsMenu();
                }
                break;
            case R.id.action_share:
                if (mArticleItem == null) break;
                // fromHtml turns entities in the plain title back into characters; the shared text
                // is the title, URL and via string, separated by single spaces.
                String mText=Html.fromHtml(mArticleItem.getTitle_plain())
                        + " "
                        + mArticleItem.getUrl()
                        + " "
                        + getString(R.string.via_text);
                Intent shareIntent=new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, mText);
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
                break;
			case R.id.action_comment:
				if (mArticleItem == null) break;
				Intent commentIntent = new Intent(this, CommentActivity.class);
				commentIntent.putExtra(CommentActivity.BUNDLE_ARTICLE_ITEM, mArticleItem);
				startActivity(commentIntent);
				break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

	@Override
	public void success(ResultSingle resultSingle, Response o) {
		try {
			// A response without a post is handled like a failed request: a message is shown and
			// the screen closes.
			if (resultSingle.getPost() != null) {
				mArticleItem = resultSingle.getPost();
				updateArticleFragment();
				invalidateOptionsMenu();
			} else {
				Toast.makeText(this, "There was an error with your request", Toast.LENGTH_SHORT).show();
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
            finish();
		}
	}

	@Override
	public void failure(RetrofitError retrofitError) {
		try {
			Toast.makeText(this, "There was an error with your request", Toast.LENGTH_SHORT).show();
			finish();
		} catch (Exception e) {
			e.printStackTrace();
            finish();
		}
	}

}
