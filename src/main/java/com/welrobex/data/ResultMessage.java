/*
 * Response extending ResultBase that carries a list of DataMessage in a field named Data.
 */
package com.welrobex.data;

import java.util.List;

public class ResultMessage extends ResultBase {
    private List<DataMessage> Data;
    public List<DataMessage> getData() {
        return Data;
    }
    public void setData(List<DataMessage> message) {
        this.Data = message;
    }
}
