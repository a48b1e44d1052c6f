/*
 * A coupon won through a lottery, with the same fields as CouponListItem plus price, lottery_id
 * and expire_at. The fields are declared separately rather than inherited, so a field added to one
 * class is not picked up by the other. Every value stays a string or string array as received, so
 * callers must parse price and dates themselves.
 */
package cn.teltebex.wenling.managerData.info;

import java.util.Arrays;

/**
 * 抽奖优惠券
 */
public class CouponLottery {
    public String price;
    public String lottery_id;
    public String expire_at;
    public String status;
    public String used;
    public String is_merchant;
    public String phone;
    public String to_date;
    public String address;
    public String uc_id;//用户与优惠券关联记录的id
    public String merchant_id;//商家id
    public String pull_at;//抢券时间
    public String user_id;//用户id
    public String name;
    public String used_date;
    public String radio_id;//电台id
    public String qr_code;//验证码
    public String summary;
    public String from_date;
    public String image_url;
    public String delivery_id;//优惠券id
    public String merchant_name;
    public String[] location;//优惠券位置

    /**
     * Prints all twenty-three fields, with the lottery-specific ones first. location goes through
     * Arrays.toString, so a null array shows as null.
     */
    @Override
    public String toString() {
        return "CouponLottery{" +
                "price='" + price + '\'' +
                ", lottery_id='" + lottery_id + '\'' +
                ", expire_at='" + expire_at + '\'' +
                ", status='" + status + '\'' +
                ", used='" + used + '\'' +
                ", is_merchant='" + is_merchant + '\'' +
                ", phone='" + phone + '\'' +
                ", to_date='" + to_date + '\'' +
                ", address='" + address + '\'' +
                ", uc_id='" + uc_id + '\'' +
                ", merchant_id='" + merchant_id + '\'' +
                ", pull_at='" + pull_at + '\'' +
                ", user_id='" + user_id + '\'' +
                ", name='" + name + '\'' +
                ", used_date='" + used_date + '\'' +
                ", radio_id='" + radio_id + '\'' +
                ", qr_code='" + qr_code + '\'' +
                ", summary='" + summary + '\'' +
                ", from_date='" + from_date + '\'' +
                ", image_url='" + image_url + '\'' +
                ", delivery_id='" + delivery_id + '\'' +
                ", merchant_name='" + merchant_name + '\'' +
                ", location=" + Arrays.toString(location) +
                '}';
    }
}
