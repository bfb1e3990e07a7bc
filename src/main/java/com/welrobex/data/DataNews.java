/*
 * Serializable news record whose server fields are exposed through getters only. The date stays as
 * text and becomes a Date through Utils.parseDate on each getDT call, and readed is the only field
 * that can be changed.
 */
package com.welrobex.data;

import com.welrobex.object.Utils;

import java.io.Serializable;
import java.util.Date;

/**
 * One news item. DT is the server's "yyyy-MM-dd HH:mm:ss" text; readed is kept on the device only.
 */
public class DataNews implements Serializable {

    private String id;
    public String getId() {
        return id;
    }

    private String title;
    public String getTitle() {
        return title;
    }

    private String sub_title;
    public String getSub_title() {
        return sub_title;
    }

    private String content;
    public String getContent() {
        return content;
    }

    private String img;
    public String getImg() {
        return img;
    }

    private String youtube_url;
    public String getYoutube_url() {
        return youtube_url;
    }

    private String pdf;
    public String getPdf() {
        return pdf;
    }

    private String DT;
    public Date getDT() {
        // parseDate reads only the day, so the time part of DT is ignored, and each call builds a
        // new Date.
        return Utils.parseDate(DT);
    }

    private boolean readed;
    public boolean isReaded() {
        return readed;
    }
    public void setReaded(boolean readed) {
        this.readed = readed;
    }
}
