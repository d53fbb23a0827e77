package com.dorratia.ecm.kittyhawk.order.dto;

/**
 * Primitive fields default to 0 and false, so an unset parcel has zero weight and volume and is
 * uninsured. No units are fixed here.
 */
public class Parcel {
    private float weight;
    private float volume;
    private boolean insured;
    private String description;

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public boolean isInsured() {
        return insured;
    }

    public void setInsured(boolean insured) {
        this.insured = insured;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
