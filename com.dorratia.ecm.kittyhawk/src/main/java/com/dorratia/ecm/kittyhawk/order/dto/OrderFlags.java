package com.dorratia.ecm.kittyhawk.order.dto;

/**
 * 对订单的一个通用标记功能支持
 *
 */
public class OrderFlags {
    /**
     * Flags are boxed Booleans that start as false, so a new instance reads false instead of null.
     * A setter can still store null, which callers would then have to handle.
     */
    private Boolean flagA = false;
    private Boolean flagB = false;
    private Boolean flagC = false;
    private Boolean flagD = false;
    private Boolean flagE = false;
    private Boolean flagF = false;
    private Boolean flagG = false;
    private Boolean flagH = false;
    private Boolean flagI = false;

    /**
     * Each accessor reads or writes one flag exactly as given, with no validation and no effect on
     * the other flags.
     */
    public Boolean isReceiverCompanyOverridden() {
        return flagA;
    }

    public void setPrintBuyerImId(Boolean flagA) {
        this.flagA = flagA;
    }

    public Boolean isOrderCommentsEnabled() {
        return flagB;
    }

    public void setPrintDeliverNotes(Boolean flagB) {
        this.flagB = flagB;
    }

    public Boolean isGoodsNameEnabled() {
        return flagE;
    }

    public void setPrintGoodsName(Boolean flagE) {
        this.flagE = flagE;
    }

    public Boolean isGoodsNumberEnabled() {
        return flagF;
    }

    public void setPrintGoodsNumber(Boolean flagF) {
        this.flagF = flagF;
    }

    public Boolean isSenderSignEnabled() {
        return flagG;
    }

    public void setPrintSenderNameSign(Boolean flagG) {
        this.flagG = flagG;
    }

    public Boolean isSendDateEnabled() {
        return flagH;
    }

    public void setPrintSendTime(Boolean flagH) {
        this.flagH = flagH;
    }

    public Boolean getPrintPreview() {
        return flagI;
    }

    public void setPrintPreview(Boolean flagI) {
        this.flagI = flagI;
    }

}
