/*
 * Holds one company's name, province, city and telephone plus a selection flag. Only the name, the
 * telephone and the flag can be read back.
 */
package cn.jalvetix.taxifinder.model;

/**
 * One row of the taxi_company table. The selected flag marks the company whose number is shown.
 */
public class TaxiCompany {
    private String name;
    private String province;
    private String cityName;
    private String telephone;
    /**
     * Starts false. Nothing in this class keeps a single company selected, so whoever holds the
     * list must clear the other rows' flags.
     */
    private boolean selected = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
