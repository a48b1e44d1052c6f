/*
 * Minimal immutable host reference: a space id and a nickname, set by the constructor with no null
 * checks.
 */
package cn.teltebex.wenling.managerData.info;

/**
 * 主持人信息
 */


public class HostInfo {


    private String spaceId;//空间id
    private String name; //主持人昵称

    public HostInfo(String spaceId, String name) {
        this.spaceId = spaceId;
        this.name = name;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public String getName() {
        return name;
    }
}
