/*
 * Holds the data for one list row. It is built by one of three constructors: with a ring progress
 * view, with text fields for duration, views, cat, con and param, or with an int duration. Fields
 * that the chosen constructor does not set stay null, or 0 for duration.
 */
package com.cysator.pordiez;

import com.timqi.sectorprogressview.ColorfulRingProgressView;

public class jsonElements {

    String name,image;
    int duration = 0;
    ColorfulRingProgressView progressView;
    String param,url,durationString,views,cat,con;

    public jsonElements(String name, String image, String url, ColorfulRingProgressView progressView) {
        this.name = name;
        this.image = image;
        this.url = url;
        this.progressView = progressView;
    }

    public jsonElements(String name, String durationString, String image, String url,String views,String cat,String con,String param) {
        this.name = name;
        this.durationString = durationString;
        this.image = image;
        this.url = url;
        this.views = views;
        this.cat = cat;
        this.con = con;
        this.param = param;
    }

    public jsonElements(String name, int duration, String image, String url) {
        this.name = name;
        this.duration = duration;
        this.image = image;
        this.url = url;
    }
}
