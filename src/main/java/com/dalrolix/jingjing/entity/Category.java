/*
 * A serializable category record: the constructor sets image, id and title, and sub-categories are
 * attached afterwards.
 */
package com.dalrolix.jingjing.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A question or service category: its image, id and title, with its sub-categories.
 */
public class Category implements Serializable {
    private String img;
    private String id;
    private String title;
    /**
     * The constructor leaves this null; it holds a list only after setSub is called.
     */
    private List<SubCategory> sub;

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

    public List<SubCategory> getSub() {
        return sub;
    }

    public void setSub(List<SubCategory> sub) {
        this.sub = sub;
    }
}
