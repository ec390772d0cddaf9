package com.branovo.spark.model;

import java.io.Serializable;

/**
 * @Description: 精华
 */
public class Essence implements Serializable
{
	/**
	 * @Fields user : 用户
	 */
    public User user;
    /**
     * @Fields integral : 积分
     */
    public int integral = 0;
    /**
     * @Fields description : 描述
     */
    public String description = "";

    public Essence(){}

    @Override
    public String toString() {
        // No separator is added, so description "abc" prints as "descriptionabc".
        return "description" + description;
    }
}
