/*
 * Describes one car circle: member, post and reply counts, ids, summary, activity flag, logo data
 * and membership flag, mostly kept as strings. Fields are public yet also have getter and setter
 * pairs, so callers may use either route. There are two constructors: an empty one that leaves
 * every field null, and a ten-argument one that fills the plain fields but leaves logos and
 * is_member for the setters. Instances are Serializable, and toString prints all twelve fields.
 */
package cn.teltebex.wenling.managerData.info;

import java.io.Serializable;

/**
 * 车友圈子item
 */
public class CarFormInfo implements Serializable {
    /**
     * Fixed serialization version id. Changing it breaks reading back instances serialized with
     * the current value.
     */
    private static final long serialVersionUID = -1505996343336961397L;
    public String total_members;
    public String name;
    public String total_posts;
    public String total_replies;
    public String radio_id;
    public String forum_id;
    public String summary;
    public String active;
    /**
     * Nested logo data, the only object-typed field. No constructor sets it; it is filled by
     * setLogos or by direct assignment.
     */
    public Logos logos;
    public Logos getLogos() {
        return logos;
    }

    public void setLogos(Logos logos) {
        this.logos = logos;
    }

    /**
     * Kept as a string. Neither constructor sets it, so it is null until setIs_member or direct
     * assignment.
     */
    public String is_member;
    public String logo_url;
    public String total_approved_members;

    /**
     * Copies the ten arguments in the order given. All parameters are strings and the order mixes
     * counts and ids, so swapped arguments are not caught by the compiler.
     */
    public CarFormInfo(String total_members, String name, String total_posts, String total_replies, String radio_id, String forum_id, String summary, String active, String logo_url, String total_approved_members) {
        this.total_members = total_members;
        this.name = name;
        this.total_posts = total_posts;
        this.total_replies = total_replies;
        this.radio_id = radio_id;
        this.forum_id = forum_id;
        this.summary = summary;
        this.active = active;
        this.logo_url = logo_url;
        this.total_approved_members = total_approved_members;
    }

    public CarFormInfo() {
    }

    public String getTotal_members() {
        return total_members;
    }

    public void setTotal_members(String total_members) {
        this.total_members = total_members;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTotal_posts() {
        return total_posts;
    }

    public void setTotal_posts(String total_posts) {
        this.total_posts = total_posts;
    }

    public String getTotal_replies() {
        return total_replies;
    }

    public void setTotal_replies(String total_replies) {
        this.total_replies = total_replies;
    }

    public String getRadio_id() {
        return radio_id;
    }

    public void setRadio_id(String radio_id) {
        this.radio_id = radio_id;
    }

    public String getForum_id() {
        return forum_id;
    }

    public void setForum_id(String forum_id) {
        this.forum_id = forum_id;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public String getTotal_approved_members() {
        return total_approved_members;
    }

    public void setTotal_approved_members(String total_approved_members) {
        this.total_approved_members = total_approved_members;
    }

    public void setIs_member(String is_member) {
        this.is_member = is_member;
    }

    public String getIs_member() {
        return is_member;
    }

    /**
     * The nested logos value prints through its own toString and is not quoted like the string
     * fields.
     */
    @Override
    public String toString() {
        return "CarFormInfo{" +
                "total_members='" + total_members + '\'' +
                ", name='" + name + '\'' +
                ", total_posts='" + total_posts + '\'' +
                ", total_replies='" + total_replies + '\'' +
                ", radio_id='" + radio_id + '\'' +
                ", forum_id='" + forum_id + '\'' +
                ", summary='" + summary + '\'' +
                ", active='" + active + '\'' +
                ", logos=" + logos +
                ", is_member='" + is_member + '\'' +
                ", logo_url='" + logo_url + '\'' +
                ", total_approved_members='" + total_approved_members + '\'' +
                '}';
    }
}
