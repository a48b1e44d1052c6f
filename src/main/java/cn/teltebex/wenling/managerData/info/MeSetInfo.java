/*
 * Bundles a user's profile settings into one object set entirely through the constructor. The
 * fields are private with getters only, so an instance cannot change after creation.
 */
package cn.teltebex.wenling.managerData.info;

public class MeSetInfo {
	
	private String name;
	private int gender;
	private String carNo;
	private String phone;
	private String avaUrl;
	private String address;
	private int year;
	private int day;
	private int month;
	private String carBrand;
	
	/**
	 * The date parts come in the order year, day, month, not year, month, day, so callers must
	 * follow that position. gender is an int whose codes are not defined here.
	 */
	public MeSetInfo(String name, int gender, String carNo, String phone, String avaUrl, String address, int year, int day, int month, String carBrand) {
		this.name = name;
		this.gender = gender;
		this.carNo = carNo;
		this.phone = phone;
		this.avaUrl = avaUrl;
		this.address = address;
		this.year = year;
		this.day = day;
		this.month = month;
		this.carBrand = carBrand;
	}
	public String getName() {
		return name;
	}
	public int getGender() {
		return gender;
	}
	public String getCarNo() {
		return carNo;
	}
	public String getPhone() {
		return phone;
	}
	public String getAvaUrl() {
		return avaUrl;
	}
	public String getAddress() {
		return address;
	}
	public int getYear() {
		return year;
	}
	public int getDay() {
		return day;
	}
	public int getMonth() {
		return month;
	}
	public String getCarBrand() {
		return carBrand;
	}
}
