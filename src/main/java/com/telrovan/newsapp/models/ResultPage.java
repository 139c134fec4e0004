package com.telrovan.newsapp.models;

import java.util.List;

/**
 * One page of posts from get_recent_posts, get_category_posts or get_search_results.
 */
public class ResultPage {
    private List<Post> posts;

    public List<Post> getPosts() {
        return posts;
    }
}
