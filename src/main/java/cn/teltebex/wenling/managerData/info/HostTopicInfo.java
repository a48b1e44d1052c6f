/*
 * Display model for one host topic, with typed audio length and image size, converted to and from
 * HostSpaceListData. format parses and copies a list entry into this shape. format2 rebuilds a
 * list entry from it, turning numbers back into strings and the size into a two-element array. A
 * round trip keeps only the fields both methods copy; the rest, such as radio_id,
 * origin_image_url, uri, flags and favorite, come back null.
 */
package cn.teltebex.wenling.managerData.info;

import java.io.Serializable;

public class HostTopicInfo implements Serializable {

    /**
     * Fixed serialization version id. Changing it breaks reading back earlier serialized
     * instances.
     */
    private static final long serialVersionUID = -5338843817951512193L;

    public int audTime;
    public String user_id;//用户id
    public String spaceId;// 空间id
    public String topicId; //微博id
    public String userName; //主持人昵称

    public String content; //文本内容
    public String imgUrl;//图片url
    public String audUrl;//音频url
    public String avaUrl;//头像url
    public String reply;//回复数
    public String createTime;//创建时间
    public int width;//图片的宽度
    public int height;//图片的高度
    public String sticky;


    public HostTopicInfo() {
    }

    /**
     * Sets twelve fields but not user_id or sticky, which stay null unless assigned directly.
     */
    public HostTopicInfo(String spaceId, String topicId, String userName, String content, String imgUrl, String audUrl, int audTime, String avaUrl, String reply, String createTime, int width, int height) {
        this.spaceId = spaceId;
        this.topicId = topicId;
        this.userName = userName;
        this.content = content;
        this.imgUrl = imgUrl;
        this.audUrl = audUrl;
        this.audTime = audTime;
        this.avaUrl = avaUrl;
        this.reply = reply;
        this.createTime = createTime;
        this.width = width;
        this.height = height;
    }


    public int getAudTime() {
        return audTime;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getAudUrl() {
        return audUrl;
    }

    public String getAvaUrl() {
        return avaUrl;
    }

    public String getReply() {
        return reply;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Omits user_id and sticky, so two objects differing only there print the same.
     */
    @Override
    public String toString() {
        return "HostTopicInfo{" +
                "audTime=" + audTime +
                ", spaceId='" + spaceId + '\'' +
                ", topicId='" + topicId + '\'' +
                ", userName='" + userName + '\'' +
                ", content='" + content + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", audUrl='" + audUrl + '\'' +
                ", avaUrl='" + avaUrl + '\'' +
                ", reply='" + reply + '\'' +
                ", createTime='" + createTime + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

    public static HostTopicInfo format(HostSpaceListData data) {
        HostTopicInfo hostTopicInfo = new HostTopicInfo();
        // Integer.parseInt throws NumberFormatException when audio_time is null, empty or not a
        // whole number, for example "12.5". The value "90" gives 90.
        hostTopicInfo.audTime = Integer.parseInt(data.audio_time);
        hostTopicInfo.spaceId = data.space_id;
        hostTopicInfo.topicId = data.topic_id;
        hostTopicInfo.userName = data.username;
        hostTopicInfo.content = data.content;
        hostTopicInfo.imgUrl = data.image_url;
        hostTopicInfo.audUrl = data.audio_url;
        hostTopicInfo.avaUrl = data.avatar;
        hostTopicInfo.reply = data.replies;
        hostTopicInfo.createTime = data.created;
        hostTopicInfo.user_id = data.user_id;
        hostTopicInfo.sticky = data.sticky;
        // Without a size array, width and height keep their default 0. With one, the cast
        // truncates, so {640.9, 480.2} gives 640 by 480.
        if (data.image_size != null) {
            hostTopicInfo.width = (int) data.image_size[0];
            hostTopicInfo.height = (int) data.image_size[1];
        }
        return hostTopicInfo;
    }

    public static HostSpaceListData format2(HostTopicInfo info) {
        HostSpaceListData data = new HostSpaceListData();

        // Concatenation turns the int back into its decimal form, for example 90 becomes "90".
        data.audio_time = "" + info.audTime;
        data.space_id = info.spaceId;
        data.topic_id = info.topicId;
        data.username = info.userName;
        data.content = info.content;
        data.image_url = info.imgUrl;
        data.audio_url = info.audUrl;
        data.avatar = info.avaUrl;
        data.replies = info.reply;
        data.created = info.createTime;
        data.user_id = info.user_id;
        data.sticky = info.sticky;
        // Always builds a fresh two-element array, so an entry that had no size before format
        // comes back as {0.0, 0.0} rather than null.
        data.image_size = new double[]{info.width, info.height};
        return data;
    }
}
