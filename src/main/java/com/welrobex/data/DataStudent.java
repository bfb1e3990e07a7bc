/*
 * Mutable, Serializable holder with a plain getter and setter per field and no checks, so any
 * value, null included, is stored as given. All fields are Strings except noReadCount and
 * editFlag, which default to 0 and false until set.
 */
package com.welrobex.data;

import java.io.Serializable;

/**
 * One student of the parent's phone, as the server sends it and the Student table keeps it.
 * cmpName and editFlag are filled on the device.
 */
public class DataStudent implements Serializable {

    private String id_number;
    public String getId_number() {
        return id_number;
    }
    public void setId_number(String id_number) {
        this.id_number = id_number;
    }

    private String phone_type;
    public String getPhone_type() {
        return phone_type;
    }
    public void setPhone_type(String phone_type) {
        this.phone_type = phone_type;
    }

    private String phone_name;
    public String getPhone_name() {
        return phone_name;
    }
    public void setPhone_name(String phone_name) {
        this.phone_name = phone_name;
    }

    private String token;
    public String getToken() {
        return token;
    }
    public void setToken(String token) {
        this.token = token;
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

    private String last_update;
    public String getLast_update() {
        return last_update;
    }
    public void setLast_update(String last_update) {
        this.last_update = last_update;
    }

    /**
     * Not clamped: any int, negative included, is kept.
     */
    private int noReadCount;
    public int getNoReadCount() {
        return noReadCount;
    }
    public void setNoReadCount(int noReadCount) {
        this.noReadCount = noReadCount;
    }

    /**
     * cmp_code and cmpName are set separately: changing one leaves the other as it was, so a new
     * code needs its name set again.
     */
    private String cmp_code;
    public String getCmp_code() {
        return cmp_code;
    }
    public void setCmp_code(String cmp_code) {
        this.cmp_code = cmp_code;
    }

    private String cmpName;
    public String getCmpName() {
        return cmpName;
    }
    public void setCmpName(String cmpName) {
        this.cmpName = cmpName;
    }

    /**
     * editFlag starts false on each new instance and is never derived from the other fields.
     */
    private boolean editFlag;
    public boolean isEditFlag() {
        return editFlag;
    }
    public void setEditFlag(boolean editFlag) {
        this.editFlag = editFlag;
    }
}
