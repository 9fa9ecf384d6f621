package com.dalrolix.jingjing.banner;

/**
 * One banner: its image, its title, and where a tap leads (a web page, or angel:<userid>).
 */
public class BannerItem {
    private String imgUrl;
    private String title;
    private String url;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
