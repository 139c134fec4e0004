/*
 * A Post standing for an advertisement, built from only an id, image URL and link.
 */
package com.telrovan.newsapp.models;

import java.io.Serializable;

public class AdPost extends Post implements Serializable {

    public AdPost(int id, String image_url, String url){
        setId(id);
        setThumbnail(image_url);
        setUrl(url);
    }
}
