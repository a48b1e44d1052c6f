/*
 * Immutable description of an app: its name, summary, logo URL and Android download address. The
 * constructor sets them once, and they are only read back through the getters.
 */
package cn.teltebex.wenling.managerData.info;

public class AppInfo {


    private String appName;//app名
    private String summary;//app描述
    private String logoUrl;//app图标
    private String androidUri;//安卓下载地址

    public String getAppName() {
        return appName;
    }

    public String getSummary() {
        return summary;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getAndroidUri() {
        return androidUri;
    }


    /**
     * Stores the four arguments as given, with no null checks.
     */
    public AppInfo(String appName, String summary, String logoUrl, String androidUri) {
        this.appName = appName;
        this.summary = summary;
        this.logoUrl = logoUrl;
        this.androidUri = androidUri;
    }
}
