/*
 * Serializable pair of a code string and a name string; LocalSet persists lists of it through
 * Gson, and ResultLogin carries such lists.
 */
package com.welrobex.data;

import java.io.Serializable;

public class DataCmp implements Serializable {

    private String cmp_code;
    private String cmp_name;

    public String getCmp_name() {
        return cmp_name;
    }
    public void setCmp_name(String cmp_name) {
        this.cmp_name = cmp_name;
    }

    public String getCmp_code() {
        return cmp_code;
    }
    public void setCmp_code(String cmp_code) {
        this.cmp_code = cmp_code;
    }

}
