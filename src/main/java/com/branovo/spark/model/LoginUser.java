package com.branovo.spark.model;

/**
 * @Description:登录用户模型
 */

public class LoginUser
{
    /**
     * @Fields TOKEN_KEY : token—Key
     */
    public static final String TOKEN_KEY    = "TOKEN_KEY";
    /**
     * @Fields MOBLIE_KEY : 手机号-Key
     */
    public static final String MOBLIE_KEY   = "MOBLIE_KEY";
    /**
     * @Fields PASSWORD_KEY : 密码-Key
     */
    public static final String PASSWORD_KEY = "PASSWORD_KEY";
    /**
     * @Fields USERNAME_KEY : 用户名-Key
     */
    public static final String USERNAME_KEY = "USERNAME_KEY";
    /**
     * @Fields SEX_KEY : 性别-Key
     */
    public static final String SEX_KEY      = "SEX_KEY";
    /**
     * @Fields ID_KEY : ID-Key
     */
    public static final String ID_KEY       = "ID_KEY";
    //头像
    /**
     * @Fields IMAGE_KEY_URL : IMAGE_KEY_URL
     */
    public static final String IMAGE_KEY_URL = "IMAGE_KEY_URL";
    /**
     * @Fields IMAGE_KEY_WIDTH : IMAGE_KEY_WIDTH
     */
    public static final String IMAGE_KEY_WIDTH = "IMAGE_KEY_WIDTH";
    /**
     * @Fields IMAGE_KEY_HEIGHT : IMAGE_KEY_HEIGHT
     */
    public static final String IMAGE_KEY_HEIGHT = "IMAGE_KEY_HEIGHT";
    /**
     * @Fields IMAGE_KEY_MIMETYPE : IMAGE_KEY_MIMETYPE
     */
    public static final String IMAGE_KEY_MIMETYPE = "IMAGE_KEY_MIMETYPE";
    /**
     * @Fields SIGNATURE_KEY : signature
     */
    public static final String SIGNATURE_KEY = "signature";
    /**
     * @Fields IS_SHOW_BIR_KEY : 是否显示生日Key
     */
    public static final String IS_SHOW_BIR_KEY = "IS_SHOW_BIR_KEY";
    /**
     * @Fields token : token
     */
    public String token    = "";
    /**
     * String fields start empty rather than null. image and push stay null until they are
     * assigned.
     */
    public String moblie   = "";
    public String password = "";
    public String name     = "";
    /**
     * sex defaults to 1 and id to 0 before any value is loaded.
     */
    public int sex = 1;
    public int id;
    /**
     * @Fields image : ImageModel
     */
    public ImageModel image;
    /**
     * @Fields push : PushModel
     */
    public PushModel push;
    /**
     * @Fields signature : signature
     */
    public String signature = "";
}
