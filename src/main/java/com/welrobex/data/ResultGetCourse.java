/*
 * Response object extending ResultBase with a list of DataCourse entries in the field course_ary.
 */
package com.welrobex.data;

import java.util.List;

public class ResultGetCourse extends ResultBase {

    private List<DataCourse> course_ary;
    public List<DataCourse> getCourse_ary() {
        return course_ary;
    }
    public void setCourse_ary(List<DataCourse> course_ary) {
        this.course_ary = course_ary;
    }

}
