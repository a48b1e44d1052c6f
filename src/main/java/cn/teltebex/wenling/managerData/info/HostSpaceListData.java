/*
 * One topic entry from the topics list of the /space/home endpoint, held as public fields.
 * HostTopicInfo.format turns it into a HostTopicInfo, and format2 builds one back.
 * CompereInfo.paresHostSpaceListData reads its user, name, time, radio, image, avatar and space
 * fields.
 */
package cn.teltebex.wenling.managerData.info;

import java.io.Serializable;
import java.util.Arrays;

/**
 * /space/home接口中的topics
 */
public class HostSpaceListData implements Serializable {

    /**
     * Fixed serialization version id. Changing it breaks reading back earlier serialized
     * instances.
     */
    private static final long serialVersionUID = -4898311269993803005L;
    public String username;
    public String last_reply_date;
    public String last_reply_user;
    public String sticky;
    public String audio_url;
    public String origin_image_url;
    public String replies;
    /**
     * Kept as a string, but HostTopicInfo.format parses it with Integer.parseInt, so it must hold
     * a decimal integer for that path.
     */
    public String audio_time;
    public String user_id;
    public String created;
    public String space_id;
    public String radio_id;
    public String uri;
    public String content;
    public String image_url;
    public String avatar;
    public String topic_id;
    public String flags;
    /**
     * HostTopicInfo.format reads index 0 as width and index 1 as height, so a non-null array needs
     * at least two elements.
     */
    public double[] image_size;
    public String favorite;

    @Override
    public String toString() {
        return "HostSpaceListData{" +
                "username='" + username + '\'' +
                ", last_reply_date='" + last_reply_date + '\'' +
                ", last_reply_user='" + last_reply_user + '\'' +
                ", sticky='" + sticky + '\'' +
                ", audio_url='" + audio_url + '\'' +
                ", origin_image_url='" + origin_image_url + '\'' +
                ", replies='" + replies + '\'' +
                ", audio_time='" + audio_time + '\'' +
                ", user_id='" + user_id + '\'' +
                ", created='" + created + '\'' +
                ", space_id='" + space_id + '\'' +
                ", radio_id='" + radio_id + '\'' +
                ", uri='" + uri + '\'' +
                ", content='" + content + '\'' +
                ", image_url='" + image_url + '\'' +
                ", avatar='" + avatar + '\'' +
                ", topic_id='" + topic_id + '\'' +
                ", flags='" + flags + '\'' +
                ", image_size=" + Arrays.toString(image_size) +
                ", favorite='" + favorite + '\'' +
                '}';
    }
}
