/*
 * Shows bookmarked articles through the shared article list. Its refresh reads every bookmark from
 * the local database, with no network request.
 */
package com.telrovan.newsapp;

import android.os.Bundle;

import com.telrovan.newsapp.database.BookmarksDatabase;

public class BookmarkListDisplayFragment extends ArticleListDisplayFragment {


    public static BookmarkListDisplayFragment newInstance(String title) {
        BookmarkListDisplayFragment frag= new BookmarkListDisplayFragment();
        Bundle args = new Bundle();
        // The title also serves as the category name argument, since bookmarks have no category
        // slug.
        args.putString(ARG_CAT_NAME, title);
        args.putString(ARG_TITLE,title);
        frag.setArguments(args);
        return frag;
    }



    @Override
    protected void refreshData() {
        // A new database helper is created on each refresh. The read is synchronous, so the
        // spinner that is switched on below is switched off again within the same call.
        BookmarksDatabase mDatabase = new BookmarksDatabase(getActivity());
        mSwipeLayout.setRefreshing(true);
        mDataArray.clear();
        mDataArray.addAll(mDatabase.getBookmarks());

        // With no bookmarks, a status message replaces the empty list. Otherwise the message is
        // cleared.
        if (mDataArray.size()==0)
            setStatusMessage(R.string.no_bookmarks);
        else
            setStatusMessage(null);

        mSwipeLayout.setRefreshing(false);
        mAdapter.notifyDataSetChanged();
    }
}
