/*
 * Serializable data holder for a workshop: company name, address parts, province details, contact
 * fields and map position. Latitude, longitude and distance are plain stored doubles that read as
 * 0.0 until set; nothing here computes distance from the coordinates. Province code, name and
 * region are kept separately but printed together by toString.
 */
package com.torlelor.uconnectmobile.model;

import java.io.Serializable;

public class WorkshopInfo implements Serializable {

    private String companyName;
    private String address;
    private String town;
    private String zipCode;
    private String  provinceCode;
    private String  provinceName;
    private String  provinceRegion;
    private String descServiceTel;
    private String email;
    private String webSite;
    private double latitude;
    private double longitude;
    private double distance;

    public String getAddress() {
        return address;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getDescServiceTel() {
        return descServiceTel;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setProvinceRegion(String provinceRegion) {
        this.provinceRegion = provinceRegion;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getEmail() {
        return email;
    }

    public String getProvinceRegion() {
        return provinceRegion;
    }

    public String getTown() {
        return town;
    }

    public String getWebSite() {
        return webSite;
    }

    public String getZipCode() {
        return zipCode;
    }

    @Override
    public String toString() {
        // Each field that was never set prints as "null". The three province fields are joined
        // with no separator inside one "province" entry, and the address appears under the label
        // "adress".
        return "WorkshopInfo{" + "companyName='" + companyName + '\'' + ", adress='" + address
                + '\'' + ", town='" + town + '\'' + ", zipCode='" + zipCode + '\'' + ", province='"
                + provinceCode + "" + provinceName + "" + provinceRegion + '\'' + ", descServiceTel='"
                + descServiceTel + '\'' + ", email='" + email + '\'' + ", webSite='" + webSite
                + '\'' + ", latitude=" + latitude + ", longitude=" + longitude + ", distance="
                + distance + '}';
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public double getDistance() {
        return distance;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setWebSite(String webSite) {
        this.webSite = webSite;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * Stores the given value as is; no unit or range is enforced.
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

}
