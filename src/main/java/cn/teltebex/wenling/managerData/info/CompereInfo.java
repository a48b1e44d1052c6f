/*
 * Holds a host's space data from the /space/home endpoint as public strings with getters and
 * setters. Two static factories build an instance from other record types: one from a
 * forum-history entry, one from a host-space topic entry. Both copy user, name, creation time,
 * radio id, cover image, avatar and space id. Fields those sources do not supply, such as topics
 * and active, stay null in the result.
 */
package cn.teltebex.wenling.managerData.info;

import java.io.Serializable;

/**
 * /space/home接口返回的数据
 */
public class CompereInfo implements Serializable {

    /**
     * Fixed serialization version id. Changing it stops earlier serialized instances from being
     * read back.
     */
    private static final long serialVersionUID = 5330196071413786213L;

    public String user_id;
    public String name;
    public String created;
    public String topics;

    public String radio_id;
    public String cover;
    public String comments;//主持人微博数
    public String summary;
    public String avatar;
    public String active;
    public String space_id;

    /**
     * Prints fields unquoted in bracket style, unlike the quoted style of the other records here.
     */
    @Override
    public String toString() {
        return "CompereInfo [user_id=" + user_id + ", name=" + name + ", created=" + created + ", topics=" + topics
                + ", radio_id=" + radio_id + ", cover=" + cover + ", comments=" + comments + ", summary=" + summary
                + ", avatar=" + avatar + ", active=" + active + ", space_id=" + space_id + "]";
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getTopics() {
        return topics;
    }

    public void setTopics(String topics) {
        this.topics = topics;
    }

    public String getRadio_id() {
        return radio_id;
    }

    public void setRadio_id(String radio_id) {
        this.radio_id = radio_id;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getSpace_id() {
        return space_id;
    }

    public void setSpace_id(String space_id) {
        this.space_id = space_id;
    }

    /**
     * Maps a forum-history entry. username becomes name, origin_image_url becomes cover,
     * avatar_url becomes avatar, and forum_id is used as space_id. A null history throws
     * NullPointerException at the first field read.
     */
    public static CompereInfo paresMyFormHistory(MyForumHistory history) {
        CompereInfo compereInfo = new CompereInfo();
        compereInfo.user_id = history.user_id;
        compereInfo.name = history.username;
        compereInfo.created = history.created;
        compereInfo.radio_id = history.radio_id;
        compereInfo.cover = history.origin_image_url;
        compereInfo.summary = compereInfo.comments;
        compereInfo.avatar = history.avatar_url;
        compereInfo.space_id = history.forum_id;
        return compereInfo;
    }

    /**
     * Same mapping for a host-space topic. The source's space_id and avatar carry over directly,
     * origin_image_url again becomes cover, and topics, comments and active are left null.
     */
    public static CompereInfo paresHostSpaceListData(HostSpaceListData data) {
        CompereInfo compereInfo = new CompereInfo();
        compereInfo.user_id = data.user_id;
        compereInfo.name = data.username;
        compereInfo.created = data.created;
        compereInfo.radio_id = data.radio_id;
        compereInfo.cover = data.origin_image_url;
        compereInfo.summary = compereInfo.comments;
        compereInfo.avatar = data.avatar;
        compereInfo.space_id = data.space_id;
        return compereInfo;
    }
}
