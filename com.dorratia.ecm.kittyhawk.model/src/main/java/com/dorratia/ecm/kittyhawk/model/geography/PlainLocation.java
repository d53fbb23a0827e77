package com.dorratia.ecm.kittyhawk.model.geography;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * a simple location
 * 
 * <p>
 * it ignores [street, building, room, floor]  
 * or other detail information.
 */
@Embeddable
@Access(AccessType.FIELD)
public class PlainLocation {

    /* country name or code */
    @Column(name="COUNTRY", columnDefinition="VARCHAR(128)")
    private String countryName;

    /* region, level1 administration location */
    @Column(name="REGION", columnDefinition="VARCHAR(128)")
    private String regionName;

    /* city, level2 administration location */
    @Column(name="CITY", columnDefinition="VARCHAR(128)")
    private String cityName;

    /* district, level3 administration location */
    @Column(name="DISTRICT", columnDefinition="VARCHAR(128)")
    private String districtName;

    /* detail address: street, building, room, floor.
     * 
     * TODO we can decouple it, use a sub-class AddressExtension
     */
    @Column(name="ADDRESS2", columnDefinition="VARCHAR(255)")
    private String address2;

    /* zip code */
    @Column(name="ZIPCODE", columnDefinition="VARCHAR(32)")
    private String zipCode;

    /**
     * @return the countryName
     */
    public String getCountryName() {
        return countryName;
    }

    /**
     * @param countryName the countryName to set
     */
    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    /**
     * @return the regionName
     */
    public String getRegionName() {
        return regionName;
    }

    /**
     * @param regionName the regionName to set
     */
    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    /**
     * @return the cityName
     */
    public String getCityName() {
        return cityName;
    }

    /**
     * @param cityName the cityName to set
     */
    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /**
     * @return the districtName
     */
    public String getDistrictName() {
        return districtName;
    }

    /**
     * @param districtName the districtName to set
     */
    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    /**
     * @return the address2
     */
    public String getAddress2() {
        return address2;
    }

    /**
     * @param address2 the address2 to set
     */
    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    /**
     * @return the zipCode
     */
    public String getZipCode() {
        return zipCode;
    }

    /**
     * @param zipCode the zipCode to set
     */
    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * 名称：等于是region+city+district，空值跳过
     *  
     * @return the concatenated address, never null
     */
    public String getAddress1() {
    		// Joins the parts with no separator and skips nulls. For example, region "R", city "C"
    		// and a null district give "RC". Country, address2 and zipCode are left out. Returns
    		// "" when all three parts are null, never null.
    		String address1 = "";
    		if(this.regionName != null) address1 += regionName;
    		if(this.cityName != null) address1 += cityName;
    		if(this.districtName != null) address1 += districtName;
        return address1;
    }
    
    /**
     * do a value copy to a target
     * @param dest
     */
    public void valueCopy(PlainLocation dest) {
    		// A null target is ignored without error. Every field is copied, nulls included, so
    		// afterwards dest matches this field for field. The only values shared are Strings,
    		// which are immutable.
    		if(dest == null) return;
    		dest.setCountryName(this.getCountryName());
    		dest.setAddress2(this.getAddress2());
    		dest.setCityName(getCityName());
    		dest.setDistrictName(getDistrictName());
    		dest.setRegionName(this.getRegionName());
    		dest.setZipCode(getZipCode());
    }
    
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Country is omitted. Later parts get a leading space and the zip gets ", ". For example,
        // region "R", a null city, district "D" and zip "100" give "R D, 100". When region is
        // null, the result starts with a space.
        StringBuffer buf = new StringBuffer();
        if(regionName != null) buf.append(regionName);
        if(cityName != null) buf.append(" " + cityName);
        if(districtName != null) buf.append(" " + districtName);
        if(address2 != null) buf.append(" " + address2);
        if(zipCode != null) buf.append(", " + zipCode);
        return buf.toString();
    }
}
