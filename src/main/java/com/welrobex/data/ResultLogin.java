/*
 * Login response extending ResultBase with a list of DataStudent and a list of DataCmp, the same
 * element type LocalSet stores in its own cmp_ary.
 */
package com.welrobex.data;

import java.util.List;

public class ResultLogin extends ResultBase {

    private List<DataStudent> student;
    public List<DataStudent> getStudent() {
        return student;
    }
    public void setStudent(List<DataStudent> student) {
        this.student = student;
    }

    private List<DataCmp> cmp_ary;
    public List<DataCmp> getCmp_ary() {
        return cmp_ary;
    }
    public void setCmp_ary(List<DataCmp> cmp_ary) {
        this.cmp_ary = cmp_ary;
    }

}
