/*
 * Response type that adds a single Android string field to the fields of ResultBase.
 */
package com.welrobex.data;

public class ResultAppVersion extends ResultBase {
    private String Android;

    public String getAndroid() {
        return Android;
    }

    public void setAndroid(String android) {
        Android = android;
    }
}
