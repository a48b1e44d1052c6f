/*
 * One coupon, held as public fields whose names mirror the keys in the JSON sample above. It
 * covers name, owning radio, ids, merchant contact and address, validity dates, logo, location and
 * summary.
 */
package cn.teltebex.wenling.managerData.info;

import java.util.Arrays;

/**
 * "coupon": {
 "name": "优惠券名称",
 "radio_id": "优惠券所属电台id",
 "coupon_id": "优惠券id",
 "phone": "商家联系电话",
 "from_date": "有效期开始日期",
 "to_date": "有效期结束日期",
 "image_url": "优惠券logo的url",
 "location": [
 0,
 0
 ],
 "address": "商家位置",
 "merchant_id": "商家id",
 "summary": "优惠券介绍",
 "merchant_name": "商家名称"
 }
 */
public class Coupon {

    public String name;
    public String radio_id;
    public String coupon_id;
    public String phone;
    public String from_date;
    public String to_date;
    public String image_url;
    /**
     * A string array. toString renders it with Arrays.toString, which prints null for a null array
     * and the elements in brackets otherwise.
     */
    public String[] location;
    public String address;
    public String merchant_id;
    public String summary;
    public String merchant_name;

    /**
     * Prints every field. String fields are quoted, while location is shown in brackets.
     */
    @Override
    public String toString() {
        return "Coupon{" +
                "name='" + name + '\'' +
                ", radio_id='" + radio_id + '\'' +
                ", coupon_id='" + coupon_id + '\'' +
                ", phone='" + phone + '\'' +
                ", from_date='" + from_date + '\'' +
                ", to_date='" + to_date + '\'' +
                ", image_url='" + image_url + '\'' +
                ", location=" + Arrays.toString(location) +
                ", address='" + address + '\'' +
                ", merchant_id='" + merchant_id + '\'' +
                ", summary='" + summary + '\'' +
                ", merchant_name='" + merchant_name + '\'' +
                '}';
    }


}
