/*
 * Response extending ResultBase with a list of DataRadar held in the field pdf_ary.
 */
package com.welrobex.data;

import java.util.List;

public class ResultMyRadarMap extends ResultBase {
    private List<DataRadar> pdf_ary;

    public List<DataRadar> getPdf_ary() {
        return pdf_ary;
    }

    public void setPdf_ary(List<DataRadar> pdf_ary) {
        this.pdf_ary = pdf_ary;
    }

}
