/*
 * An outside video link with a title, description, id and cover image; it is Serializable so it
 * can be passed between screens.
 */
package com.branovo.spark.model;

import java.io.Serializable;

public class OutsideVideo implements Serializable {
    public String url;
    public String title;
    public String description;
    public int id;
    public ImageModel image;
}
