/*
 * Holds a course's id, name and div_code behind getters only; nothing in the class ever sets them.
 */
package com.welrobex.data;

public class DataCourse {

    private String course_id;
    public String getCourse_id() {
        return course_id;
    }

    private String course_name;
    public String getCourse_name() {
        return course_name;
    }

    private String div_code;
    public String getDiv_code() {
        return div_code;
    }
}
