/*
 * Serializable reply record with the same fields as CarCircleDetilItem plus a topic_id field. The
 * fields are declared separately rather than inherited.
 */
package cn.teltebex.wenling.managerData.info;

import java.io.Serializable;

public class CarReplyInfo2 implements Serializable {
    /**
     * Fixed serialization version id. Changing it breaks reading back earlier serialized
     * instances.
     */
    private static final long serialVersionUID = 4817187689888199653L;
    public String audio_time;
    public String audio_url;
    public String avatar_url;
    public String content;
    public String created;
    public String favorite;
    public String flags;
    public String forum_id;
    public String forum_name;
    /**
     * Numeric array, the only non-string field.
     */
    public double[] image_size;
    public String image_url;
    public String last_reply_date;
    public String last_reply_user;
    public String origin_image_url;
    public String parent_id;
    public String post_id;
    public String radio_id;
    public String replies;
    public String sticky;
    public String topic_id;
    public String uri;
    public String user_id;
    public String username;
}
