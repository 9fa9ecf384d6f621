package com.dalrolix.jingjing.entity;

import java.io.Serializable;

/**
 * A question or service category: its image, id and title.
 */
public class Category implements Serializable {
    private String img;
    private String id;
    private String title;

    public Category(String img, String id, String title) {
        this.img = img;
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
