/*
 * Wraps one city name and bases equals and hashCode on that name alone, null included, so the two
 * always agree.
 */
package cn.jalvetix.taxifinder.model;

/**
 * A city name from the taxi_company table. Cities with the same name are equal, so a set holds
 * each city once.
 */
public class TaxiCity {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TaxiCity)) {
            return false;
        }
        String other = ((TaxiCity) o).name;
        // Two null names are equal, and a null name never equals a non-null one.
        return name == null ? other == null : name.equals(other);
    }

    @Override
    public int hashCode() {
        // Returning 0 for a null name keeps this consistent with equals, which treats two null
        // names as equal.
        return name == null ? 0 : name.hashCode();
    }
}
