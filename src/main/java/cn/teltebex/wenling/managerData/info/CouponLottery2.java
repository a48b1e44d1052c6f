/*
 * One lottery prize entry: its odds and the delivered coupon's id, image and name. All are
 * strings, so odds must be parsed before any numeric use.
 */
package cn.teltebex.wenling.managerData.info;

/**
 * 抽奖列表项
 */
public class CouponLottery2 {
    public String odds;
    public String delivery_id;
    public String image_url;
    public String name;

    @Override
    public String toString() {
        return "CouponLottery2{" +
                "odds='" + odds + '\'' +
                ", delivery_id='" + delivery_id + '\'' +
                ", image_url='" + image_url + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
