package com.dalrolix.jingjing.entity;

import java.io.Serializable;

/**
 * A sub-category of a category; choosed marks it picked in the category editor.
 */
public class SubCategory implements Serializable {
    private String img;
    private String id;
    private String title;
    private boolean choosed;

    public SubCategory(String img, String id, String title) {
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

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }
}
