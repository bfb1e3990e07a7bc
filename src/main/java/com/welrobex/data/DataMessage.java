/*
 * Mutable holder for one message, with a getter and setter per field; getSend_time_str derives a
 * shorter display form of send_time rather than storing one.
 */
package com.welrobex.data;

/**
 * One chat or record message. send_time is "yyyy-MM-dd HH:mm:ss"; type is "4" contact book,
 * "5" transcript, "6" online class, anything else chat.
 */
public class DataMessage {

    private String id_number;
    public String getId_number() {
        return id_number;
    }
    public void setId_number(String id_number) {
        this.id_number = id_number;
    }

    private String send_time;
    public String getSend_time() {
        return send_time;
    }
    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    /**
     * The shown form of send_time: "2026-12-01 08:05:00" gives "12-01 08:05".
     */
    public String getSend_time_str() {
        // Null, or text shorter than the 16 characters that "yyyy-MM-dd HH:mm" needs, is returned
        // unchanged rather than cut. From a full 19-character time, indices 5 to 15 keep "MM-dd
        // HH:mm" and drop the year and the seconds.
        if (send_time == null || send_time.length() < 16)
            return send_time;
        return send_time.substring(5, 16);
    }

    private String content;
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }

    private String tel;
    public String getTel() {
        return tel;
    }
    public void setTel(String tel) {
        this.tel = tel;
    }

    private String name;
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    private String type;
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
}
