/*
 * Pairs a category id with its name, both strings, and is serializable with a fixed id. toString
 * prints both.
 */
package cn.teltebex.wenling.managerData.info;

import java.io.Serializable;

public class SubCategories  implements Serializable{

	private static final long serialVersionUID = -6344294399793919693L;
	public String category_id;
	public String name;

	@Override
	public String toString() {
		return "SubCategories{" +
				"category_id='" + category_id + '\'' +
				", name='" + name + '\'' +
				'}';
	}
}
