/*
 * One entry of a coupon list, combining the user's claim record (status, used flag, pull_at and
 * used_date, qr_code, uc_id) with the coupon's own data (name, merchant, dates, image, location
 * and summary). All values are public strings or a string array and are not parsed here.
 */
package cn.teltebex.wenling.managerData.info;

import java.util.Arrays;

/**
 * 优惠券列表项
 */
public class CouponListItem {
    public String status;
    public String used;
    public String is_merchant;
    public String phone;
    public String to_date;
    public String address;
    public String uc_id;
    public String merchant_id;
    public String pull_at;
    public String user_id;
    public String name;
    public String used_date;

    public String radio_id;
    public String qr_code;
    public String summary;
    public String from_date;
    public String image_url;//优惠券图片logo地址
    public String delivery_id;//优惠券id
    public String merchant_name;
    /**
     * Printed through Arrays.toString, so a null array shows as null instead of throwing.
     */
    public String[] location;

    /**
     * Lists all twenty fields quoted, except location, which appears in brackets.
     */
    @Override
    public String toString() {
        return "CouponListItem{" +
                "status='" + status + '\'' +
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
