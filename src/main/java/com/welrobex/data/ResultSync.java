/*
 * Sync response extending ResultBase that carries a list of DataStudent in the field student.
 */
package com.welrobex.data;

import java.util.List;

public class ResultSync extends ResultBase {

    private List<DataStudent> student;
    public List<DataStudent> getStudent() {
        return student;
    }
    public void setStudent(List<DataStudent> student) {
        this.student = student;
    }


}
