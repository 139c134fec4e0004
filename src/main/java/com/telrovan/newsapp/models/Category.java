/*
 * A post's category; only the title is kept, and it is set reflectively.
 */
package com.telrovan.newsapp.models;

import java.io.Serializable;

public class Category implements Serializable {
    private String title;

    public String getTitle() {
        return title;
    }
}
