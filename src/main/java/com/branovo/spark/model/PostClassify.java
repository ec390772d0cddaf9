/*
 * A count together with a list of Interest entries, used for a post's topic or interest group in
 * FinalPostModel.
 */
package com.branovo.spark.model;

import java.io.Serializable;
import java.util.List;

/**
 * @Description: 帖子类别容器 (话题,兴趣)
 */

public class PostClassify implements Serializable {
    public int count;

    public List<Interest> list;

}
