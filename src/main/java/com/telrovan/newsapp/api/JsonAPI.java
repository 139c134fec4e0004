/*
 * Declares the Retrofit endpoints for a JSON news API. The paged recent, category and search
 * listings take a page and count and return ResultPage, getPost returns a single post, and
 * postComment submits a comment. Every method returns void and delivers its result asynchronously
 * through the Callback.
 */
package com.telrovan.newsapp.api;

import com.telrovan.newsapp.models.CommentResult;
import com.telrovan.newsapp.models.ResultPage;
import com.telrovan.newsapp.models.ResultSingle;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface JsonAPI {

    @GET("/get_recent_posts")
    void recentPosts(@Query("page") int page, @Query("count") int count, Callback<ResultPage> cb);

    @GET("/get_category_posts")
    void categoryPosts(@Query("slug") String slug, @Query("page") int page, @Query("count") int count, Callback<ResultPage> cb);

    @GET("/get_post")
    void getPost(@Query("id") int id, Callback<ResultSingle> cb);

    @GET("/get_search_results")
    void searchPosts(@Query("search") String query, @Query("page") int page, @Query("count") int count, Callback<ResultPage> cb);

    /**
     * Comment fields are sent form-encoded in the request body, not as query parameters.
     */
    @FormUrlEncoded
    @POST("/respond/submit_comment")
    void postComment(@Field("post_id") int post, @Field("name") String name, @Field("email") String email, @Field("content") String comment, Callback<CommentResult> cb);
}
