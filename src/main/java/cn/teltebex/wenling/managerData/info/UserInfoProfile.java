/*
 * Holds a user's personal details as strings, among them address, phone, car number and brand, and
 * image URLs, with the birth date nested as a UserInfoBirthday.
 */
package cn.teltebex.wenling.managerData.info;

import java.io.Serializable;

public class UserInfoProfile implements Serializable {
	private static final long serialVersionUID = -4132466076562906462L;
	public String address;
	public String name;
	public String gender;
	public String age;
	public String car_no;
	public String phone;
	public String avatar_url;
	public String cover_url;
	public UserInfoBirthday birth_date;

	/**
	 * A separate string form of the birth date, not derived from birth_date here and left out of
	 * toString.
	 */
	public String birth_date_string;
	public String car_brand;

	@Override
	public String toString() {
		return "UserInfoProfile{" + "address='" + address + '\'' + ", name='"
				+ name + '\'' + ", gender='" + gender + '\'' + ", age='" + age
				+ '\'' + ", car_no='" + car_no + '\'' + ", phone='" + phone
				+ '\'' + ", avatar_url='" + avatar_url + '\'' + ", cover_url='"
				+ cover_url + '\'' + ", birth_date=" + birth_date
				+ ", car_brand='" + car_brand + '\'' + '}';
	}
}
