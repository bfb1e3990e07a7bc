package com.welrobex.data;

import com.welrobex.object.Utils;

import java.io.Serializable;
import java.util.Date;

/**
 * One radar PDF. DT is the server's "yyyy-MM-dd HH:mm:ss" text.
 */
public class DataRadar implements Serializable {

    private String title;
    public String getTitle() {
        return title;
    }

    private String pdf_url;
    public String getPdf_url() {
        return pdf_url;
    }

    private String DT;
    public Date getDT() {
        return Utils.parseDate(DT);
    }
}
