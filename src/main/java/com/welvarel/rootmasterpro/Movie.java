package com.welvarel.rootmasterpro;

/**
 * Holds one console stage: the lines to print, the title shown while printing, and the action text
 * shown afterwards.
 */
public class Movie {

    String action;
    String[] array;
    String title;
    String chooseing;

    public Movie(String[] array, String title, String action) {
        this.action = action;
        this.array = array;
        this.title = title;
    }
}
