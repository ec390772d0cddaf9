package com.branovo.spark.model;

/**
 * @Title: EditorItem.java
 * @Description: 编辑申请
 */
public class EditorItem
{
	/**
	 * @Fields APPLY_FAIL : 编辑申请状态不通过
	 */
    public static final int APPLY_FAIL = -1;
    /**
     * @Fields APPLY_PASS : 编辑申请状态通过
     */
    public static final int APPLY_PASS = 1;

    public User user;

    /**
     * Defaults to APPLY_FAIL (-1), so an item with no status set reads as not passed.
     */
    public int result = -1;
    /**
     * @Fields description : 编辑申请理由
     */
    public String description = "";

}
