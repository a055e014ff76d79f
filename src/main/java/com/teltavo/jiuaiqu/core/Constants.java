/*
 * Holds the shared strings the app uses to reach its server: a base address for data requests, the
 * names of the JSON and HTML endpoints, a separate base address for images, and the keys that
 * screens register their result handlers under. DestinationFragment compares a reply's requestCmd
 * with these endpoint names and registers its handler under CALLBACK_DESTINATION. Changing a value
 * therefore also changes which replies a screen recognises.
 */
package com.teltavo.jiuaiqu.core;

public class Constants {
    //服务器接口地址
    public static final String BASE_URL = "http://test.travel-app.example/phone/";
    //json接口
    public static final String CMD_SEND_VALIDATE_CODE = "sendValidateCode.json";
    public static final String CMD_USER_REGISTER = "userWebServiceRegister.json";
    public static final String CMD_USER_LOGIN = "userWebServiceLogin.json";
    public static final String CMD_GET_NEWS_MAIN_CAROUSEL = "news_main_carousel.json";
    public static final String CMD_GET_NEWS_RECOMMEND = "newsrecommend.json";
    public static final String CMD_GET_NEWS = "news.json";
    public static final String CMD_GET_NEWS_DETAIL = "news_info_load.json";
    public static final String CMD_GET_COMMENT_LIST = "news_comment_list_load.json";
    public static final String CMD_GET_USER_COMMENTS_LIST = "my_news_comment_list_load.json";
    public static final String CMD_COMMENT = "news_comment_save.json";
    public static final String CMD_FAVORITE = "user_collection_save.json";
    public static final String CMD_GET_USER_FAVORITE = "my_user_collection_load.json";
    /**
     * DestinationFragment requests the area and recommend endpoints. It tells their replies apart
     * by comparing requestCmd with these values, ignoring case.
     */
    public static final String CMD_GET_DESTINATION_AREA = "destinationArea.json";
    public static final String CMD_GET_DESTINATION_LIST = "destinationListByArea.json";
    public static final String CMD_GET_DESTINATION_RECOMMEND = "destinationRecommend.json";
    //html页面接口
    public static final String CMD_ABOUT_US = "about.html";
    /**
     * Page names, as opposed to the JSON endpoints above.
     */
    public static final String CMD_CONTACT_US = "connect.html";
    public static final String CMD_USER_REGISTER_AGREEMENTS = "privacy.html";

    //服务器图片地址
    public static final String IMG_URL = "http://test.travel-app.example/admin/";

    /**
     * Each key's value is its own field name. A screen registers and removes its handler under one
     * of these names, as DestinationFragment does with CALLBACK_DESTINATION in onStart and onStop.
     */
    public static final String CALLBACK_HOME = "CALLBACK_HOME";
    public static final String CALLBACK_NEWS_DETAIL = "CALLBACK_NEWS_DETAIL";
    public static final String CALLBACK_USER_REGISTER = "CALLBACK_USER_REGISTER";
    public static final String CALLBACK_USER_LOGIN = "CALLBACK_USER_LOGIN";
    public static final String CALLBACK_USER_COMMENTS = "CALLBACK_USER_COMMENTS";
    public static final String CALLBACK_USER_FAVORITE = "CALLBACK_USER_FAVORITE";
    public static final String CALLBACK_RECOMMEND_COLUMN = "CALLBACK_RECOMMEND_COLUMN";
    public static final String CALLBACK_DESTINATION_LIST = "CALLBACK_DESTINATION_LIST";
    public static final String CALLBACK_DESTINATION = "CALLBACK_DESTINATION";

}
