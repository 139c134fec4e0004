/*
 * Keeps bookmarked posts in a SQLite table that holds the post id next to the whole Post
 * serialized as Gson JSON, so bookmarks can be rebuilt without refetching them. Each operation
 * opens a connection, runs one statement and closes it. Adding checks isBookmarked first, removing
 * deletes by id, and getBookmarks deserializes every stored row.
 */
package com.telrovan.newsapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.telrovan.newsapp.models.Post;

import java.util.ArrayList;

public class BookmarksDatabase extends SQLiteOpenHelper {

	private static final String DB_NAME = "Bookmarks";
	private static final String DB_BOOKMARKS_TABLE_NAME = "bookmarks";
	private static final int DB_VERSION = 1;

	private static final String BOOKMARK_POST_ID = "post_id";
	private static final String BOOKMARK_OBJECT = "object";

	private final Gson mGson = new Gson();

    /**
     * There is no primary key or unique constraint; duplicates are kept out only by the check in
     * bookmarkPost.
     */
    private static final String DB_BOOKMARKS_TABLE_CREATE =
                "CREATE TABLE " + DB_BOOKMARKS_TABLE_NAME + "(" +
                BOOKMARK_POST_ID + " INTEGER, " + BOOKMARK_OBJECT + " TEXT" +
                ");";

	public BookmarksDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DB_BOOKMARKS_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // nothing
	}

	public void bookmarkPost(Post post) {
		if (!isBookmarked(post)) {
			String post_id = Integer.toString(post.getId());
			String object = mGson.toJson(post);

			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			// The id is put as a string, and SQLite's integer affinity on the column stores it as
			// a number, so later lookups by the string id still match.
			values.put(BOOKMARK_POST_ID, post_id);
			values.put(BOOKMARK_OBJECT, object);

			db.insert(DB_BOOKMARKS_TABLE_NAME, null, values);

			db.close();
		}
	}

	void unbookmarkPost(int id) {
		SQLiteDatabase db = this.getWritableDatabase();

		// Removes every row carrying this id, including any duplicates.
		db.delete(DB_BOOKMARKS_TABLE_NAME, BOOKMARK_POST_ID + "=?", new String[] {Integer.toString(id)});

		db.close();
	}

    public void unbookmarkPost(Post post) {
        unbookmarkPost(post.getId());
    }

    boolean isBookmarked(int id) {
		boolean response = false;

		SQLiteDatabase db = this.getReadableDatabase();

	    Cursor cursor = db.query(DB_BOOKMARKS_TABLE_NAME, new String[]{
	    		BOOKMARK_POST_ID, BOOKMARK_OBJECT},
	    		BOOKMARK_POST_ID + "=?",
	    		new String[] { Integer.toString(id) },
	    		null, null, null, null);

	    if (cursor != null && cursor.getCount() > 0) {
	    	response = true;
	    }
	    if (cursor != null) {
	    	cursor.close();
	    }

	    db.close();

		return response;
	}

    public boolean isBookmarked(Post post) {
        return isBookmarked(post.getId());
    }

	public ArrayList<Post> getBookmarks() {
		ArrayList<Post> list = new ArrayList<>();

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery("SELECT * FROM " + DB_BOOKMARKS_TABLE_NAME + ";", null);

		if (cursor != null) {
	        while (cursor.moveToNext()) {
				// Index 1 is the object column, which relies on the column order in the create
				// statement because the query selects all columns.
				String s = cursor.getString(1);

				Post p = mGson.fromJson(s, Post.class);

				list.add(p);
	        }
			cursor.close();
		}

		db.close();

		return list;
	}
}
