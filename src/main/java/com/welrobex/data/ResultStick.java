/*
 * Response extending ResultBase whose stick field holds a list of DataStick.
 */
package com.welrobex.data;

import java.util.List;

public class ResultStick extends ResultBase {

    private List<DataStick> stick;
    public List<DataStick> getStick() {
        return stick;
    }
    public void setStick(List<DataStick> stick) {
        this.stick = stick;
    }


}
