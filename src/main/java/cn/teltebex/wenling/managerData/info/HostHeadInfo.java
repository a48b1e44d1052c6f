/*
 * Immutable header data for a host's space: space id, name, cover, avatar, summary and topic
 * count. The constructor sets them once, and they are read through the getters.
 */
package cn.teltebex.wenling.managerData.info;

public class HostHeadInfo {
    private String spaceId;// 空间id
    private String name;//主持人名
    private String coverUrl;//背景图
    private String ava;//主持人头像
    private String summary; //简介
    /**
     * Held as an int, while CompereInfo keeps its topics value as a string.
     */
    private int topics;//微博数

    public HostHeadInfo(String spaceId, String name, String coverUrl, String ava, String summary, int topics) {
        this.spaceId = spaceId;
        this.name = name;
        this.coverUrl = coverUrl;
        this.ava = ava;
        this.summary = summary;
        this.topics = topics;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public String getName() {
        return name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getAva() {
        return ava;
    }

    public String getSummary() {
        return summary;
    }

    public int getTopics() {
        return topics;
    }
}
