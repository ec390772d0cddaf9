package com.branovo.spark.model;

/**
 * No field has a default; all start null or 0.
 */
public class OutsideVideo {
    public String url;
    public String title;
    public String description;
    public int id;
    public ImageModel image;
}
