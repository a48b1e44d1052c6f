/*
 * Collects a merchant application as public strings. The text_shop_* fields carry the typed shop
 * details, and cid holds an id. The three img_add_* fields hold the logo, business license and
 * identity card images.
 */
package cn.teltebex.wenling.managerData.info;

public class ApplyBusiness {

    public String text_shop_name;
    public String text_shop_hotline;
    public String text_shop_principal;
    public String text_shop_tel;
    public String text_shop_icense;
    public String text_shop_class;
    public String text_shop_address;
    public String cid;
    public String img_add_business_logo;
    public String img_add_business_license;
    public String img_add_identity_card;

    /**
     * Prints all eleven fields in declaration order, each quoted. An unset field appears as null
     * instead of causing an exception.
     */
    @Override
    public String toString() {
        return "ApplyBusiness{" +
                "text_shop_name='" + text_shop_name + '\'' +
                ", text_shop_hotline='" + text_shop_hotline + '\'' +
                ", text_shop_principal='" + text_shop_principal + '\'' +
                ", text_shop_tel='" + text_shop_tel + '\'' +
                ", text_shop_icense='" + text_shop_icense + '\'' +
                ", text_shop_class='" + text_shop_class + '\'' +
                ", text_shop_address='" + text_shop_address + '\'' +
                ", cid='" + cid + '\'' +
                ", img_add_business_logo='" + img_add_business_logo + '\'' +
                ", img_add_business_license='" + img_add_business_license + '\'' +
                ", img_add_identity_card='" + img_add_identity_card + '\'' +
                '}';
    }
}
