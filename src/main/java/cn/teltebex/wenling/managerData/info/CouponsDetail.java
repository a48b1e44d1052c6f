/*
 * Detail of one claimed coupon: the user-side record with claim and use times, qr_code and the ids
 * linking user, coupon, delivery and merchant, plus the full nested Coupon.
 */
package cn.teltebex.wenling.managerData.info;

public class CouponsDetail {
    public String pull_at;
    public String used;
    public String user_id;
    public String delivery_id;
    public String qr_code;
    public String used_at;
    public String coupon_id;
    public String uc_id;
    public String merchant_id;
    public Coupon coupon;

    /**
     * The nested coupon prints through Coupon.toString, so its location array and all other coupon
     * fields appear inline.
     */
    @Override
    public String toString() {
        return "CouponsDetail{" +
                "pull_at='" + pull_at + '\'' +
                ", used='" + used + '\'' +
                ", user_id='" + user_id + '\'' +
                ", delivery_id='" + delivery_id + '\'' +
                ", qr_code='" + qr_code + '\'' +
                ", used_at='" + used_at + '\'' +
                ", coupon_id='" + coupon_id + '\'' +
                ", uc_id='" + uc_id + '\'' +
                ", merchant_id='" + merchant_id + '\'' +
                ", coupon=" + coupon +
                '}';
    }
}
