/*
 * Top-level wrapper holding the category list. Its toString prints each category through that
 * category's own toString.
 */
package cn.teltebex.wenling.managerData.info;

import java.io.Serializable;
import java.util.List;

public class CategoriesRoot implements Serializable {


    private static final long serialVersionUID = -5768456083546005388L;
    public List<Categories> categories;

    @Override
    public String toString() {
        return "CategoriesRoot{" +
                "categories=" + categories +
                '}';
    }
}
