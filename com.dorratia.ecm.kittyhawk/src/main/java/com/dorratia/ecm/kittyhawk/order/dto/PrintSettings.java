/*
 * Holds the printer choice and the offsets for an express print as a plain bean that puts no
 * checks on its values.
 */
package com.dorratia.ecm.kittyhawk.order.dto;

/**
 * Printer settings of an express print: the x and y print offsets (millimetres), and whether the
 * default printer is used or else the printer's name. Primitive fields default to 0 and false.
 */
public class PrintSettings {
    /**
     * The offsets are floats, so fractional millimetres such as 1.5 are kept.
     */
    private float xOffset;
    private float yOffset;
    private boolean useDefaultPrinter;
    /**
     * Stays null until set. With useDefaultPrinter at its default of false, a new instance names
     * no printer at all.
     */
    private String printerName;

    public float getXOffset() {
        return xOffset;
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public float getYOffset() {
        return yOffset;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public boolean isUseDefaultPrinter() {
        return useDefaultPrinter;
    }

    public void setUseDefaultPrinter(boolean useDefaultPrinter) {
        this.useDefaultPrinter = useDefaultPrinter;
    }

    public String getPrinterName() {
        return printerName;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }
}
