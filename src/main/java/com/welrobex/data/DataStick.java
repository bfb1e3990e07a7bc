package com.welrobex.data;

/**
 * One sticker: the id a message carries as its content, and the picture URL shown for it.
 */
public class DataStick {

    private String id;
    public String getId() {
        return id;
    }

    private String photo;
    public String getPhoto() {
        return photo;
    }
}
