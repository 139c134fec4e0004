/*
 * A post's author with name, nickname and twitter handle; no setters exist, so its fields are only
 * filled reflectively.
 */
package com.telrovan.newsapp.models;

import java.io.Serializable;

public class Author implements Serializable {
    private String name;
    private String nickname;
    private String twitter;

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTwitter() {
        return twitter;
    }
}
