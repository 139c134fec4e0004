package com.telrovan.newsapp.models;

/**
 * The answer of respond/submit_comment: "ok", "pending" or "error".
 */
public class CommentResult {
    private String status;
    private String url;

    public String getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }
}
