/*
 * Plain entity object for one drink choice, read and written by DrinkTypeDao. create works out the
 * water amount from the size and the water share. Many getters and setters are aliases over three
 * numeric fields: getQuantity, getAmount, getVolume and setQuantity use rawQuantityMl;
 * getWaterQuantity and setWaterQuantity use quantityMl; getPercent and getWaterPercent use
 * percWater. getName turns imageUrl into a drawable name, which getImageResId resolves.
 */
package model;

import android.content.Context;

import java.util.Date;

import drink.water.PrefHelper;

/**
 * Entity mapped to table "DRINK_TYPE": a drink size offered on the add-water screen.
 * quantityMl is the water the drink holds (rawQuantityMl * percWater), as on DrinkEvent;
 * rawQuantityMl is the drink's whole size in ml.
 */
public class DrinkType {

    private Long id;
    private Date created;
    /**
     * Boxed so a value can be null. The float getters unbox, so they throw NullPointerException on
     * null.
     */
    private Float quantityMl;
    private String imageUrl;
    private int unit;
    private Float rawQuantityMl;
    private Float percWater;
    private boolean isCustom;
    private int orderNumber;

    public DrinkType() {
    }

    /**
     * Argument order is the column order that DrinkTypeDao.readEntity passes.
     */
    public DrinkType(Long id, Date created, Float quantityMl, String imageUrl, int unit, Float rawQuantityMl, Float percWater, boolean isCustom, int orderNumber) {
        this.id = id;
        this.created = created;
        this.quantityMl = quantityMl;
        this.imageUrl = imageUrl;
        this.unit = unit;
        this.rawQuantityMl = rawQuantityMl;
        this.percWater = percWater;
        this.isCustom = isCustom;
        this.orderNumber = orderNumber;
    }

    /**
     * A drink of the given size in ml; the water it holds follows from percWater.
     */
    public static DrinkType create(Long id, Date created, float quantityMl, String imageUrl, int unit, float percWater, boolean isCustom, int orderNumber) {
        // The size is kept as the raw quantity and also scaled by percWater: 250 ml with percWater
        // 0.9 stores 225 as quantityMl and 250 as rawQuantityMl.
        return new DrinkType(id, created, quantityMl * percWater, imageUrl, unit, quantityMl, percWater, isCustom, orderNumber);
    }

    public DrinkType copy() {
        // Copies every field, but created refers to the same Date object, so changing that Date in
        // place changes both copies.
        return new DrinkType(id, created, quantityMl, imageUrl, unit, rawQuantityMl, percWater, isCustom, orderNumber);
    }

    /**
     * The image name without folder and extension: "a/cup1.png" and "cup1" both give "cup1".
     */
    public String getName() {
        if (imageUrl == null) {
            return null;
        }
        // lastIndexOf gives -1 when there is no slash, so the +1 starts at 0 and keeps the whole
        // string.
        String name = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // Only the last extension is removed: "a.b.png" gives "a.b".
        return dot >= 0 ? name.substring(0, dot) : name;
    }

    public int getImageResId(Context context) {
        // The name comes from getName, which is null when imageUrl is null.
        return PrefHelper.getDrawableId(context, getName());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    /**
     * Writes the same field as setCreated.
     */
    public void setDate(Date date) {
        this.created = date;
    }

    public Float getQuantityMl() {
        return quantityMl;
    }

    public void setQuantityMl(Float quantityMl) {
        this.quantityMl = quantityMl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Alias of getImageUrl; both read imageUrl.
     */
    public String getImage() {
        return imageUrl;
    }

    public void setImage(String image) {
        this.imageUrl = image;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public Float getRawQuantityMl() {
        return rawQuantityMl;
    }

    public void setRawQuantityMl(Float rawQuantityMl) {
        this.rawQuantityMl = rawQuantityMl;
    }

    /** The drink's whole size in ml. */
    public float getQuantity() {
        // Unboxes rawQuantityMl, so a null value throws NullPointerException.
        return rawQuantityMl;
    }

    public void setQuantity(float quantity) {
        this.rawQuantityMl = quantity;
    }

    public float getAmount() {
        return rawQuantityMl;
    }

    public float getVolume() {
        return rawQuantityMl;
    }

    /** The water the drink holds, in ml. */
    public float getWaterQuantity() {
        return quantityMl;
    }

    /**
     * Unlike create, no setter keeps quantityMl, rawQuantityMl and percWater in step; when one is
     * set, the other two stay as they were.
     */
    public void setWaterQuantity(float waterQuantity) {
        this.quantityMl = waterQuantity;
    }

    public Float getPercWater() {
        return percWater;
    }

    public void setPercWater(Float percWater) {
        this.percWater = percWater;
    }

    public float getPercent() {
        return percWater;
    }

    public float getWaterPercent() {
        return percWater;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public void setCustom(boolean isCustom) {
        this.isCustom = isCustom;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }
}
