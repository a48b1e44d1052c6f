/*
 * One member entry of a car circle: status, user id, avatar, role, username, join time and a
 * nested profile object.
 */
package cn.teltebex.wenling.managerData.info;

public class CarMembers {
    public String status;
    public String user_id;
    public String avatar_url;
    public String role;
    public String username;
    public String joined;
    public CarMemberProfile profile;

    /**
     * The nested profile prints through its own toString, so the result contains every profile
     * field as well.
     */
    @Override
    public String toString() {
        return "CarMembers{" +
                "status='" + status + '\'' +
                ", user_id='" + user_id + '\'' +
                ", avatar_url='" + avatar_url + '\'' +
                ", role='" + role + '\'' +
                ", username='" + username + '\'' +
                ", joined='" + joined + '\'' +
                ", profile=" + profile +
                '}';
    }
}
