package com.telrovan.newsapp.models;

/**
 * The answer of get_post; post is null when the id is not found.
 */
public class ResultSingle {
    private Post post;

    public Post getPost() {
        return post;
    }
}
