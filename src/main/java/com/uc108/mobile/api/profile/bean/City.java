/*
 * A plain serializable holder of a place's province, city and district names. The setters store
 * values exactly as given, so each field stays null until it is set and each getter returns what
 * was stored.
 */
package com.uc108.mobile.api.profile.bean;

import java.io.Serializable;

public class City implements Serializable {
    private String provinceName;
    private String cityName;
    private String districtName;

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }
}
