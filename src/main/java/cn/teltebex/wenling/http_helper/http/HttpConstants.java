package cn.teltebex.wenling.http_helper.http;

/**
 * Http常量
 * 
 */
public class HttpConstants {

    /**
     * Http缓存控制头
     */
    public static final String CACHE_CONTROL = "cache-control";

    /**
     * Http缓存截至时间头
     */
    public static final String EXPIRES = "expires";

}
