/*
 * Carries one search hit built by Edition.searchEngine: a shortened title, a text excerpt and the
 * page number of the article, counted from 1.
 */
package com.velrevia.src.gds.data;

public class SearchResult {
    private String title;
    private String excerpt;

    private int page;

    public SearchResult(String title, String excerpt, int page) {
        this.title = title;
        this.excerpt = excerpt;
        this.page = page;
    }

    public String getTitle() {
        return title;
    }

    public String getExcerpt() {
        return excerpt;

    }

    public int getPage() {
        return page;
    }
}
