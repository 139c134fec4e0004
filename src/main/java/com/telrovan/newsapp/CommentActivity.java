/*
 * Shows and posts comments for a single post passed in the launching intent. The comments carried
 * by that post are shown at once, then updateListView fetches the post again and refills the same
 * list in place, so the adapter sees the new data. Posting sends the typed text along with a name
 * and email read from default shared preferences. The submit area is set up again in every
 * onResume, so it reflects credentials saved while the activity was in the background.
 */
package com.telrovan.newsapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrovan.newsapp.adapters.CommentAdapter;
import com.telrovan.newsapp.api.JsonAPI;
import com.telrovan.newsapp.models.Comment;
import com.telrovan.newsapp.models.CommentResult;
import com.telrovan.newsapp.models.Post;
import com.telrovan.newsapp.models.ResultSingle;

import java.util.ArrayList;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommentActivity extends ActionBarActivity {

    /**
     * Intent extra key under which callers must put a serializable Post.
     */
    public static final String BUNDLE_ARTICLE_ITEM = "article_item_ftw";
    Post mArticleItem;

    private CommentAdapter mAdapter;
    /**
     * This list is shared with the adapter. It is always cleared and refilled, never reassigned
     * after onCreate, so notifyDataSetChanged picks up the changes.
     */
    private ArrayList<Comment> mData;
    private SwipeRefreshLayout mSwipeView;
    private TextView mTextStat,mSubmitBtn,mSubmitPromptLogin;
    private EditText mSubmitEdit;

    JsonAPI api_service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_logo_new);

        // A missing extra leaves mArticleItem null, and the check below then throws, so the
        // activity cannot run without a post.
        mArticleItem = (Post) getIntent().getExtras().getSerializable(BUNDLE_ARTICLE_ITEM);
        if (mArticleItem==null)
            throw new ClassCastException("must provide an article item or die");

        ListView mListView = (ListView) findViewById(R.id.list1);

        mSwipeView = (SwipeRefreshLayout) findViewById(R.id.swipe1);
        mSwipeView.setColorSchemeColors(
                getResources().getColor(R.color.swipe1),
                getResources().getColor(R.color.swipe2),
                getResources().getColor(R.color.swipe3),
                getResources().getColor(R.color.swipe4)
        );

        mSwipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateListView();

            }
        });

        mTextStat = (TextView) findViewById(R.id.textStat);
        mSubmitBtn = (TextView) findViewById(R.id.submitBtn);
        mSubmitEdit = (EditText) findViewById(R.id.submitEdit);
        mSubmitPromptLogin = (TextView) findViewById(R.id.txtLoginPrompt);
        mSubmitPromptLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends users who have no saved credentials to the settings screen. When they come
                // back, onResume checks the credentials again.
                Intent intent = new Intent(CommentActivity.this, SettingsFragment.class);
                startActivity(intent);
            }
        });
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });

        RestAdapter mRestAdapter = new RestAdapter.Builder().setEndpoint(getString(R.string.api_endpoint)).build();
        api_service = mRestAdapter.create(JsonAPI.class);


        setTitle(Html.fromHtml(mArticleItem.getTitle()));
        // Shows the comments already in the intent's post straight away, so the list is not empty
        // while the fresh copy loads.
        mData = (ArrayList<Comment>) mArticleItem.getComments();
        if (mData.size()==0)
            setStat("No comments yet");
        mAdapter = new CommentAdapter(this,0,mData);
        mListView.setAdapter(mAdapter);

        // Always fetches a fresh copy on start, because the intent's copy may hold out-of-date
        // comments.
        updateListView();

    }

    /**
     * Passing null hides the status line. Any other text shows it.
     */
    private void setStat(String stat) {
        if (stat==null)
            mTextStat.setVisibility(View.GONE);
        else {
            mTextStat.setText(stat);
            mTextStat.setVisibility(View.VISIBLE);
        }

    }

    private void submitComment() {
        String data = mSubmitEdit.getText().toString();
        // Empty text sends nothing and only moves focus back to the input.
        if (TextUtils.isEmpty(data))
            mSubmitEdit.requestFocus();
        else {
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage("Posting Comment");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // Name and email are read at send time. The input is only visible when onResume found
            // both of them non-null.
            api_service.postComment(mArticleItem.getId(), getUserName(),getEmail(),data,new retrofit.Callback<CommentResult>() {

                @Override
                public void success(CommentResult commentResult, Response response) {
                    if (pd.isShowing())
                        pd.dismiss();

                    Toast t;
                    Log.d("Comment",commentResult.getStatus()+commentResult.getUrl());
                    // The status string picks the outcome. "pending" shows a moderation notice,
                    // "error" shows a failure notice, and any other status reloads the list so the
                    // new comment appears. Matching ignores case.
                    if (commentResult.getStatus().equalsIgnoreCase("pending")) {
                        t = Toast.makeText(CommentActivity.this,"SUCCESS! Comment will appear after moderation",Toast.LENGTH_LONG);
                        t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
                        t.show();
                    }
                    else if (commentResult.getStatus().equalsIgnoreCase("error")) {
                        t = Toast.makeText(CommentActivity.this,"ERROR! Your comment was not submitted.",Toast.LENGTH_LONG);
                        t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
                        t.show();
                    } else
                        updateListView();
                    // The input is cleared after any server reply, including "error". On a network
                    // failure it is not cleared, so the text can be sent again.
                    mSubmitEdit.setText("");
                    mSubmitEdit.clearFocus();

                }

                @Override
                public void failure(RetrofitError error) {
                    // The dialog cannot be dismissed by touching outside it, so it is closed here
                    // on failure as well as on success.
                    if (pd.isShowing())
                        pd.dismiss();
                    Toast t = Toast.makeText(CommentActivity.this,"ERROR! failed to submit comment. Try again",Toast.LENGTH_LONG);
                    t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
                    t.show();

                }
            });

        }
    }

    private void updateListView() {
        mSwipeView.setRefreshing(true);
        api_service.getPost(mArticleItem.getId(),new retrofit.Callback<ResultSingle>() {
            @Override
            public void success(ResultSingle result, Response response) {
                mSwipeView.setRefreshing(false);
                // Replaces the stored post with the fresh one, so later reads such as comment
                // status in onResume use the current data.
                mArticleItem = result.getPost();
                mData.clear();
                mData.addAll(mArticleItem.getComments());
                mAdapter.notifyDataSetChanged();

                // The status line shows only when the refreshed list is empty.
                if (mData.size()==0)
                    setStat("No Comments Yet");
                else
                    setStat(null);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("COMMENTS","failed to load comments");
                // On failure the current list is kept as it is. Only the spinner stops and an
                // error toast appears.
                mSwipeView.setRefreshing(false);
                Toast t = Toast.makeText(CommentActivity.this,getString(R.string.error_loading_data),Toast.LENGTH_LONG);
                t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
                t.show();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();


        // This runs on every resume, not just once, so it picks up credentials saved in settings.
        LinearLayout container = (LinearLayout) findViewById(R.id.submit_container);
        LinearLayout container_inner = (LinearLayout) findViewById(R.id.submit_container_inner);
        // The comparison ignores case. When the status is not "open", the container keeps the
        // visibility its layout gives it.
        if (mArticleItem.getComment_status().equalsIgnoreCase("open")) {
            container.setVisibility(View.VISIBLE);

            // Both values must be non-null. An email that fails validation counts as missing, so
            // the login prompt shows instead of the input.
            if (getUserName()!=null && getEmail()!=null) {
                //User is logged in!
                mSubmitPromptLogin.setVisibility(View.GONE);
                container_inner.setVisibility(View.VISIBLE);
            }
            else {
                Log.d("SHIT WAS NULL YO","NULL NULL NULL");
                //halle thar, we have no username or email. Ask for login bruh!
                mSubmitPromptLogin.setVisibility(View.VISIBLE);
                container_inner.setVisibility(View.GONE);
            }
        }


    }

    private String getUserName() {
        String username=null;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Returns null when no name has been saved.
        username = sp.getString("prefs_storage_credentials_name", null);
        return username;
    }

    private String getEmail() {
        String email=null;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        //check if email is valid, if so return it
        email = sp.getString("prefs_storage_credentials_email", null);
        // A stored value that does not match the platform email pattern is treated as absent.
        if (email!=null && !Patterns.EMAIL_ADDRESS.matcher(email).matches())
            email=null;
        return email;
    }





    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up button finishes the activity instead of navigating to a parent.
            case android.R.id.home:
                // Respond to the action bar's Up/Home button

                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
