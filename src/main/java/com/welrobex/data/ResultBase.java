package com.welrobex.data;

/**
 * Fields every API answer carries: status 1 means success, msg is the server's message.
 */
public class ResultBase {

    private int status;
    public int getStatus() {
        return status;
    }

    private String msg;
    public String getMsg() {
        return msg;
    }
}
