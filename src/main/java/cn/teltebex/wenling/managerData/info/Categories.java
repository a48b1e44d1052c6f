/*
 * A category with its id, name and list of sub-categories. Because it is Serializable, any
 * sub-category objects it holds must also be serializable for it to be written out.
 */
package cn.teltebex.wenling.managerData.info;

import java.io.Serializable;
import java.util.List;

public class Categories implements Serializable {
    private static final long serialVersionUID = -5900709857824764146L;
    public String category_id;
    public String name;
    public List<SubCategories> sub_categories;

    @Override
    public String toString() {
        return "Categories{" +
                "category_id='" + category_id + '\'' +
                ", name='" + name + '\'' +
                ", sub_categories=" + sub_categories +
                '}';
    }
}
