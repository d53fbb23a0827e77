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
    public Boolean getFlagA() {
        return flagA;
    }

    public void setFlagA(Boolean flagA) {
        this.flagA = flagA;
    }

    public Boolean getFlagB() {
        return flagB;
    }

    public void setFlagB(Boolean flagB) {
        this.flagB = flagB;
    }

    public Boolean getFlagE() {
        return flagE;
    }

    public void setFlagE(Boolean flagE) {
        this.flagE = flagE;
    }

    public Boolean getFlagF() {
        return flagF;
    }

    public void setFlagF(Boolean flagF) {
        this.flagF = flagF;
    }

    public Boolean getFlagG() {
        return flagG;
    }

    public void setFlagG(Boolean flagG) {
        this.flagG = flagG;
    }

    public Boolean getFlagH() {
        return flagH;
    }

    public void setFlagH(Boolean flagH) {
        this.flagH = flagH;
    }

    public Boolean getFlagI() {
        return flagI;
    }

    public void setFlagI(Boolean flagI) {
        this.flagI = flagI;
    }

}
