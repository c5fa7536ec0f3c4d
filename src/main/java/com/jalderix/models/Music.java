/*
 * Holds one track's title, author and URL, and matches a search term against title or author,
 * ignoring case.
 */
package com.jalderix.models;

public class Music {

    private String mTitle;
    private String mAuthor;
    private String mUrl;

    public Music(String title, String author, String url) {
        this.mTitle = title;
        this.mAuthor = author;
        // Every space is stripped from the URL, so "a b.mp3" becomes "ab.mp3".
        this.mUrl = url.replace(" ", "");
    }

    public String getTitle() {
        return mTitle;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Lowercases both sides, so "beat" matches the author "The Beatles".
     */
    public boolean contains(String search) {
        search = search.toLowerCase();
        String title = this.getTitle().toLowerCase();
        String author = this.getAuthor().toLowerCase();

        return title.contains(search) || author.contains(search);
    }
}
