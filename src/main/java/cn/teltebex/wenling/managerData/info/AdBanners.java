/*
 * Holds one advertising banner record as six public string fields. Its toString prints each field
 * in single quotes, and a field never set shows as null.
 */
package cn.teltebex.wenling.managerData.info;

public class AdBanners {
    public String banner_id;
    public String image_url;
    public String expire;
    public String banner_url;
    public String created;
    public String type;


    @Override
    public String toString() {
        return "AdBanners{" +
                "banner_id='" + banner_id + '\'' +
                ", image_url='" + image_url + '\'' +
                ", expire='" + expire + '\'' +
                ", banner_url='" + banner_url + '\'' +
                ", created='" + created + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
