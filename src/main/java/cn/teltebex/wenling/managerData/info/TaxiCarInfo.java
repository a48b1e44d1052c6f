/*
 * Holds one taxi driver's registration data as strings: city, name, license, company, plate, phone
 * and ids. verified is also kept as text.
 */
package cn.teltebex.wenling.managerData.info;

public class TaxiCarInfo {

	//城市
	public String city;

	//是否已认证
	public String verified;

	//姓名
	public String name;

	//出租司机证号
	public String license;

	//公司
	public String company;

	//所属切换点id
	public String radio_id;

	//车牌号
	public String plate_number;

	//司机电话
	public String phone;

	//id
	public String taxi_id;

	public String user_id;

	@Override
	public String toString() {
		return "TaxiCarInfo{" +
				"city='" + city + '\'' +
				", verified='" + verified + '\'' +
				", name='" + name + '\'' +
				", license='" + license + '\'' +
				", company='" + company + '\'' +
				", radio_id='" + radio_id + '\'' +
				", plate_number='" + plate_number + '\'' +
				", phone='" + phone + '\'' +
				", taxi_id='" + taxi_id + '\'' +
				", user_id='" + user_id + '\'' +
				'}';
	}

	/**
	 * Declared after toString; it leaves all ten fields null.
	 */
	public TaxiCarInfo(){}

}
