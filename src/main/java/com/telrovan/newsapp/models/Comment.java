/*
 * One comment on a post, holding name, date and content; CommentAdapter renders the content as
 * HTML, and the fields are set reflectively.
 */
package com.telrovan.newsapp.models;

import java.io.Serializable;

public class Comment implements Serializable {
    private String name;
    private String date;
    private String content;

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }
}
