/*
 * An interest with an id, a name that defaults to empty, and an int follow flag; it is
 * Serializable so it can be passed between screens.
 */
package com.branovo.spark.model;

import java.io.Serializable;

/**
 * @Description: 兴趣
 */
@SuppressWarnings("serial")
public class Interest implements Serializable
{
    public int id;

    public int isfollow;

    public String name = "";
}
