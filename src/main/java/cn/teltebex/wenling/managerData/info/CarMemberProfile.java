/*
 * Profile details of a car-circle member: name, gender, images, phone, car_no, address, email and
 * car brand, kept as public strings.
 */
package cn.teltebex.wenling.managerData.info;

public class CarMemberProfile {

    public String name;
    public String gender;
    public String cover_url;
    public String phone;
    public String avatar_url;
    public String car_no;
    public String address;
    public String email;
    public String car_brand;

    /**
     * Prints all nine fields quoted, including phone and email, so logged output carries those
     * contact values.
     */
    @Override
    public String toString() {
        return "CarMemberProfile{" +
                "name='" + name + '\'' +
                ", gender='" + gender + '\'' +
                ", cover_url='" + cover_url + '\'' +
                ", phone='" + phone + '\'' +
                ", avatar_url='" + avatar_url + '\'' +
                ", car_no='" + car_no + '\'' +
                ", address='" + address + '\'' +
                ", email='" + email + '\'' +
                ", car_brand='" + car_brand + '\'' +
                '}';
    }
}
