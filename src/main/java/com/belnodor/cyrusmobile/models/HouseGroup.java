package com.belnodor.cyrusmobile.models;

/**
 * Custom interface to represent a group of households, such as a walklist
 */
public interface HouseGroup {
    /**
     * Get the description of this group
     */
    public String getDescription();

    /**
     * Sets the description of this group
     */
    public void setDescription(String description);

}
