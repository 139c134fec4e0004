/*
 * Shows a paged, pull-to-refresh grid of posts for one category, or of recent posts when no
 * category is given, and passes taps to the host activity. onRefresh resets to page 1 and marks
 * the list to be cleared, and stopping at the last row while no request runs calls getNextPage.
 * Both go through refreshData, which fires an async JsonAPI request; its success or failure
 * callback updates mDataArray and the adapter. Ad entries from the remote ParseConfig are mixed
 * into each freshly loaded page. The loaded list, ads included, is saved in the instance state and
 * restored instead of being reloaded.
 */
package com.telrovan.newsapp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.telrovan.newsapp.adapters.ArticleAdapter;
import com.telrovan.newsapp.api.JsonAPI;
import com.telrovan.newsapp.models.AdPost;
import com.telrovan.newsapp.models.Post;
import com.telrovan.newsapp.models.ResultPage;
import com.parse.ParseAnalytics;
import com.parse.ParseConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ArticleListDisplayFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, Callback<ResultPage> {
	static final String ARG_CAT_NAME = "CATEGORY_NAME";
    private static final String ARG_SAVED_ARR = "SAVED_ARRAY";
    static final String ARG_TITLE = "TITLE_STR";
	/**
	 * Backing list shared with the adapter, so changes show only after notifyDataSetChanged; it
	 * holds posts and inserted AdPost entries.
	 */
	ArrayList<Post> mDataArray;
	ArticleAdapter mAdapter;
    SwipeRefreshLayout mSwipeLayout;
	JsonAPI api_service;
	View mFooterView;
    private String mCategoryName;
    private String mTitle;
	/**
	 * Page number sent with the next request; it starts at 1 and only grows until onRefresh resets
	 * it.
	 */
	int lastPageId = 1;
    /**
     * Set by onRefresh so that the next non-empty page replaces the list instead of being
     * appended.
     */
    boolean clearBeforeReload = false;
    boolean insertAds = true;
    private StaggeredGridView mListView;
    private OnArticleListFragmentInteractionListener mListener;
    private TextView mStatusMessage;


	public ArticleListDisplayFragment() {}

    public static ArticleListDisplayFragment newInstance(String categoryName, String title) {
	    ArticleListDisplayFragment fragment = new ArticleListDisplayFragment();
        Bundle args = new Bundle();
	    args.putString(ARG_CAT_NAME, categoryName);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
	    return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mCategoryName = getArguments().getString(ARG_CAT_NAME);
            mTitle = getArguments().getString(ARG_TITLE);
        }

	    // create retrofit API object
	    RestAdapter mRestAdapter = new RestAdapter.Builder().setEndpoint(getString(R.string.api_endpoint)).build();
	    api_service = mRestAdapter.create(JsonAPI.class);

	    //setup our list view array
	    mDataArray = new ArrayList<Post>();
        ParseConfig config = ParseConfig.getCurrentConfig();
        if (config != null) {
            // The remote flag can only switch ads off; a missing config or key leaves them on.
            insertAds = config.getBoolean("ad_display_ads", true) && insertAds;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
	    View v = inflater.inflate(R.layout.fragment_article_list_display, container, false);

	    mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe1);
	    mListView = (StaggeredGridView) v.findViewById(R.id.myListView);
	    mFooterView = inflater.inflate(R.layout.article_list_footer, container, false);
        mStatusMessage = (TextView) v.findViewById(R.id.status_message);


	    //set adapter
	    mAdapter = new ArticleAdapter(getActivity(), R.layout.article_list_item, mDataArray);
	    // The footer is a non-selectable row, shown only while a request is running.
	    mListView.addFooterView(mFooterView,"hello world",false);
	    mFooterView.setVisibility(View.GONE);
	    mListView.setAdapter(mAdapter);

	    mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {
			    // The size count includes inserted ads, so the trigger is the last row of the list.
			    // While a request is in flight, no other page is asked for.
			    if (scrollState == SCROLL_STATE_IDLE) {
				    if (mDataArray.size() > 0 && !mSwipeLayout.isRefreshing() && mListView.getLastVisiblePosition() >= mDataArray.size() - 1) {
					    Log.d("NEXT", "getting next page");
					    getNextPage();
				    }
			    }
		    }

		    @Override
		    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		    }
	    });


	    //handle click
	    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    // A position equal to the list size is the footer row, which has no post behind
			    // it.
			    if (position != mDataArray.size()) {
                    Post item = mDataArray.get(position);
					if (null != mListener) {
						// Notify the active callbacks interface (the activity, if the
						// fragment is attached to one) that an item has been selected.
						mListener.onArticleClicked(item);
					}
				}
		    }
	    });

        setUpSwipeView();

        // A saved list is shown as it is, with no request; if it cannot be read back, the fragment
        // loads page 1 as on first creation.
        if (savedInstanceState != null) {
            try {
                 ArrayList<Post> savedPosts = (ArrayList<Post>) savedInstanceState.getSerializable(ARG_SAVED_ARR);
                Log.d("SavedState", "Restoring saved state");
                mDataArray.addAll(savedPosts);
                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                Log.d("SavedState", "Error restoring saved state");
                postCreate();
            }
        } else {
            postCreate();
        }

        return v;
    }

    /**
     * Starts the first load the same way a swipe does.
     */
    void postCreate() {
        mSwipeLayout.setRefreshing(true);
        onRefresh();
    }

    /**
     * Null hides the message view; any text shows it.
     */
    void setStatusMessage(CharSequence s) {
        if (s != null) {
            mStatusMessage.setText(s);
            mStatusMessage.setVisibility(View.VISIBLE);
        } else {
            mStatusMessage.setText(R.string.nothing_to_load);
            mStatusMessage.setVisibility(View.GONE);
        }
    }
    void setStatusMessage(int res) {
        setStatusMessage(getString(res));
    }

	void setUpSwipeView() {
		mSwipeLayout.setOnRefreshListener(this);

		// Scheme colors for animation
		mSwipeLayout.setColorSchemeResources(R.color.swipe1,
				R.color.swipe2,
				R.color.swipe3,
				R.color.swipe4);
	}

	private void getNextPage() {
	    lastPageId++;
	    refreshData();
	}

    @Override
    public void onAttach(Activity activity) {
	    super.onAttach(activity);
        if (mTitle != null) {
            activity.setTitle(Html.fromHtml(mTitle));
        }
        try {
	        // The host must implement the listener interface, or attaching fails with
	        // ClassCastException.
	        mListener = (OnArticleListFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()
			        + " must implement OnFragmentInteractionListener");
        }
    }

	@Override
	public void onResume() {
		super.onResume();
        if (mTitle != null) {
            getActivity().setTitle(Html.fromHtml(mTitle).toString());
        }
	}

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

	/**
	 * Shows the spinner and the footer, then asks for page lastPageId of the category or of recent
	 * posts, sized by api_default_item_count; the response arrives in success or failure. The host
	 * must be a MainActivity, since its tracking switch is read through a cast.
	 */
	void refreshData() {
		mSwipeLayout.setRefreshing(true);
		mFooterView.setVisibility(View.VISIBLE);
		Map<String, String> dims = new HashMap<String, String>();
		if (mCategoryName != null) {
			api_service.categoryPosts(mCategoryName, lastPageId,
					getResources().getInteger(R.integer.api_default_item_count),
					this);
			dims.put("category", mCategoryName);
		} else {
			api_service.recentPosts(lastPageId, getResources().getInteger(R.integer.api_default_item_count), this);
			dims.put("category", "none");
		}
		if (((MainActivity)getActivity()).isTrackingEnabled()) {
			ParseAnalytics.trackEvent("category", dims);
		}
    }

	/*
	 *implements swiperefreshlayout
	 */
	@Override
	public void onRefresh() {
		mSwipeLayout.setRefreshing(true);
        setStatusMessage(null);
        lastPageId = 1;
		clearBeforeReload = true;
		refreshData();
	} //end refresh

	/*
	 * implement retrofit callback
	 */
	@Override
	public void success(ResultPage resultPages, Response response) {
		mSwipeLayout.setRefreshing(false);
		mFooterView.setVisibility(View.GONE);

        if ((resultPages.getPosts() != null) && (resultPages.getPosts().size() > 0)) {
            setStatusMessage(null);
        } else {
            setStatusMessage("No results to display...");
        }

		if (resultPages.getPosts() != null)
			if (resultPages.getPosts().size() > 0) {
                if (clearBeforeReload) {
                    mDataArray.clear();
                    clearBeforeReload = false;
                }
				mDataArray.addAll(resultPages.getPosts());
                // Ads are placed after the page is added, since insertAds counts back from the end
                // of the list.
                if (insertAds) insertAds(resultPages.getPosts().size());
			}
		mAdapter.notifyDataSetChanged();
	}

    /**
     * Adds about affinity ads per full page, each at a random spot inside the page just appended.
     * With a page size of 10, affinity 1 and 10 new posts, ceil(10 / 10 * 1) gives one ad; with
     * affinity 2 and 7 posts, ceil(1.4) gives two. A page of one post, a detached fragment, or a
     * missing config or ad list adds none.
     */
    private void insertAds(int response_size) {
        if ((!isAdded()) || (response_size <= 1)) return;

        ParseConfig conf = ParseConfig.getCurrentConfig();
        if (conf == null) return;
        int affinity = conf.getInt("ad_affinity", 1);
        JSONArray adImages = conf.getJSONArray("ad_images");
        if (null == adImages) return;
        int def_count = getResources().getInteger(R.integer.api_default_item_count);
        int times_to_insert = (int) Math.round(Math.ceil((float)response_size / def_count * affinity));
        Log.d("ADVERTS", "TIMES TO INSERT: " + times_to_insert);
        for (int i = 0; i < times_to_insert; i++) {
            try {
                // Each ad is picked at random from the configured array, so the same ad can appear
                // more than once.
                JSONObject adObject = adImages.getJSONObject(new Random().nextInt(adImages.length()));
                int id = adObject.getInt("id");
                String image = adObject.getString("image");
                String url = adObject.getString("url");
                AdPost ad = new AdPost(id, image, url);
                // insert_offset runs from 1 to response_size, so insert_at lands among the newest
                // entries: with 30 entries and an offset of 3 it is 27. Positions 0 and 1 never
                // get an ad because of the greater-than-1 check.
                int insert_offset = new Random().nextInt(response_size) + 1;
                int insert_at = mDataArray.size() - insert_offset;
                if (insert_at > 1) {
                    Log.d("ADVERTS", "inserting : [" + image + ", " + url + "] offset: " + insert_at);
                    mDataArray.add(insert_at, ad);
                }
            } catch (JSONException e) {
                Log.d("ADVERTS", "advert object error, skipping");
            }
        }
    }

	@Override
	public void failure(RetrofitError retrofitError) {
		//there was an error, notify the user
		mFooterView.setVisibility(View.GONE);
		mSwipeLayout.setRefreshing(false);
        setStatusMessage("Error loading data");
		mDataArray.clear();
        mAdapter.notifyDataSetChanged();
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty list is saved, so an empty one makes onCreateView load afresh.
        if ((mDataArray != null) && (mDataArray.size() > 0)) {
            Log.d("SavedState", "Saving instance");
            outState.putSerializable(ARG_SAVED_ARR, mDataArray);
        }
    }

    /**
     * Implemented by the host activity to receive the post behind a tapped row.
     */
    public interface OnArticleListFragmentInteractionListener {
        public void onArticleClicked(Post item);
    }

}
