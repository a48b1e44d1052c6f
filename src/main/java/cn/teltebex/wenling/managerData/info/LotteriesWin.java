package cn.teltebex.wenling.managerData.info;

/**
 * Holds the identifiers of a lottery win plus a qr_code string, all public.
 */
public class LotteriesWin {

	public String uc_id;

	public String delivery_id;

	public String point_id;

	public String qr_code;

	public LotteriesWin(){

	}

	/**
	 * Prints uc_id, delivery_id and point_id, while qr_code is left out of the output.
	 */
	@Override
	public String toString() {
		return "LotteriesWin{" +
				"uc_id='" + uc_id + '\'' +
				", delivery_id='" + delivery_id + '\'' +
				", point_id='" + point_id + '\'' +
				'}';
	}
}
