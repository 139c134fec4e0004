/*
 * Holds one post with field names that match the JSON keys, which is why several contain
 * underscores, and getters that keep those names. Author, Category and Comment are Serializable
 * too, so a whole post, lists included, can be serialized.
 */
package com.telrovan.newsapp.models;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A post as the JSON API plugin sends it; Gson maps the fields by name.
 */
public class Post implements Serializable {
    /**
     * Only id, url and thumbnail have setters, so these are the only fields that can change after
     * parsing.
     */
    private int id;
    private String url;
    private String title;
    private String title_plain;
    private String content;
    private String date;
    private String thumbnail;
    private String comment_status;
    private Author author;
    private List<Category> categories;
    private List<Comment> comments;
    /**
     * Each custom field name maps to a list of values, because a key may carry more than one.
     */
    private Map<String, List<String>> custom_fields;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_plain() {
        return title_plain;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getComment_status() {
        return comment_status;
    }

    public Author getAuthor() {
        return author;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public Map<String, List<String>> getCustom_fields() {
        return custom_fields;
    }
}
