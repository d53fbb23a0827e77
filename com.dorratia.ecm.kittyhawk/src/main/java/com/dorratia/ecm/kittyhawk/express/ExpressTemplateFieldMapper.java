/*
 * Builds the values for one express template from a shipment, as a map from each template field's
 * name to the text to print or null. Sender fields come from the shipment's origin and receiver
 * fields from its destination. Goods, notes, signature and send-date fields appear only when the
 * matching OrderFlags switch is on. Payment checkboxes read "on" or "off" from the order's payment
 * method and the separate express payment type. Each field is handled once inside the loop, so
 * every enum constant ends up as a key in the result.
 */
package com.dorratia.ecm.kittyhawk.express;

import com.dorratia.core.string.StringUtil;
import com.dorratia.core.time.UDateUtils;
import com.dorratia.ecm.kittyhawk.order.dto.OrderFlags;
import com.dorratia.ecm.kittyhawk.order.dto.ShipmentInfo;
import com.dorratia.ecm.kittyhawk.model.common.PaymentMethod;
import com.dorratia.ecm.kittyhawk.model.shipment.ExpressPaymentType;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipmentLocation;
import com.dorratia.reporting.templates.express.model.ExpressTemplateFieldList;

import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Assert;

/**
 * Only a static method is declared, and the class is final so it cannot be subclassed.
 */
public final class ExpressTemplateFieldMapper {

  /**
   * shipment, flags and deliveryDate must be non-null. paymentType may be null, which leaves the
   * cash, freight-collect and prepay-group checkboxes "off". A null origin or destination leaves
   * its fields null instead of failing.
   */
  public static Map<String, String> buildFieldValues(ShipmentInfo shipment,
                                                     ExpressPaymentType paymentType,
                                                     OrderFlags flags,
                                                     Date deliveryDate) {
    // Eclipse's Assert throws AssertionFailedException here, before any field is computed.
    Assert.isNotNull(shipment);
    Assert.isNotNull(flags);
    Assert.isNotNull(deliveryDate);

    Map<String, String> fieldMap = new HashMap<>();

    ShipmentLocation origin = shipment.getOrigin();
    ShipmentLocation destination = shipment.getDestination();

    // Iteration follows the enum's declaration order, but the HashMap result does not keep that
    // order.
    for (ExpressTemplateFieldList fieldName : EnumSet.allOf(ExpressTemplateFieldList.class)) {
      // This resets to null for every field, so a case that assigns nothing, or a disabled flag,
      // stores a null value under that field's key.
      String fieldValue = null;
      switch (fieldName) {
        // Only the key is written for this field, so the template sees it present with no value.
        case ORDER_CODE:
          fieldValue = null;
          break;
        // Sender fields
        case SENDER_COMPANY:
          if (origin != null) {
            fieldValue = origin.getCompanyName();
          }
          break;
        case SENDER_PROVINCE:
          if (origin != null) {
            fieldValue = origin.getRegionName();
          }
          break;
        case SENDER_CITY:
          if (origin != null) {
            fieldValue = origin.getCityName();
          }
          break;
        case SENDER_DISTRICT:
          if (origin != null) {
            fieldValue = origin.getDistrictName();
          }
          break;
        case SENDER_ZIPCODE:
          if (origin != null) {
            fieldValue = origin.getZipCode();
          }
          break;
        case SENDER_NAME:
          if (origin != null) {
            fieldValue = origin.getContactPerson();
          }
          break;
        case SENDER_MOBILE:
          if (origin != null) {
            fieldValue = origin.getMobile();
          }
          break;
        case SENDER_TELPHONE:
          if (origin != null) {
            fieldValue =  origin.getPhone();
          }
          break;
        case SENDER_ADDRESS1:
          if (origin != null) {
            // Region, city and district are joined with no separator, each null part becoming
            // empty. For example, "A", null and "C" give "AC". If all three are null, the result
            // is "", which becomes null when stored.
            fieldValue = StringUtil.nullToEmpty(origin.getRegionName())
                             + StringUtil.nullToEmpty(origin.getCityName())
                             + StringUtil.nullToEmpty(origin.getDistrictName());
          }
          break;
        case SENDER_ADDRESS2:
          if (origin != null) {
            fieldValue = origin.getAddress2();
          }
          break;
        // receiver fields
        case RECEIVER_COMPANY:
          // the shipment's own value takes precedence over the destination's company
          if (flags.isReceiverCompanyOverridden()) {
            // The buyer IM id is used whenever the flag is set, even if destination is null.
            fieldValue =  shipment.getBuyerImId();
          } else if (destination != null) {
            fieldValue = destination.getCompanyName();
          }
          break;
        case RECEIVER_PROVINCE:
          if (destination != null) {
            fieldValue = destination.getRegionName();
          }
          break;
        case RECEIVER_CITY:
          if (destination != null) {
            fieldValue = destination.getCityName();
          }
          break;
        case RECEIVER_DISTRICT:
          if (destination != null) {
            fieldValue = destination.getDistrictName();
          }
          break;
        case RECEIVER_ZIPCODE:
          if (destination != null) {
            fieldValue = destination.getZipCode();
          }
          break;
        case RECEIVER_MOBILE:
          if (destination != null) {
            fieldValue =  destination.getMobile();
          }
          break;
        case RECEIVER_NAME:
          if (destination != null) {
            fieldValue =  destination.getContactPerson();
          }
          break;
        case RECEIVER_ADDRESS1:
          if (destination != null) {
            fieldValue = StringUtil.nullToEmpty(destination.getRegionName())
                             + StringUtil.nullToEmpty(destination.getCityName())
                             + StringUtil.nullToEmpty(destination.getDistrictName());
          }
          break;
        case RECEIVER_ADDRESS2:
          if (destination != null) {
            fieldValue = destination.getAddress2();
          }
          break;
        case RECEIVER_TELPHONE:
          if (destination != null) {
            fieldValue = destination.getPhone();
          }
          break;

        // Goods
        case GOODS_NAME:
          if (flags.isGoodsNameEnabled()) {
            fieldValue = shipment.getGoodsName();
          }
          break;
        case GOODS_NUMBER:
          if (flags.isGoodsNumberEnabled()) {
            fieldValue = shipment.getGoodsNumber();
          }
          break;
        case ORDER_COMMENTS:
          if (flags.isOrderCommentsEnabled()) {
            fieldValue = shipment.getDeliveryNotes();
          }
          break;
        case GOODS_INSURANCE:
          fieldValue = null;
          break;
        case DECLARED_VALUE:
          fieldValue = null;
          break;
        case INSURANCE_FEE:
          fieldValue = null;
          break;
        // payments
        case PAYMENT_COD:
          // This starts at "off", so a null payment method leaves it off. Only COD switches it on.
          fieldValue = "off";
          PaymentMethod payMethod = shipment.getPaymentMethod();
          if (payMethod != null) {
            switch (payMethod) {
              case COD:
                fieldValue = "on";
                break;
              default:
                fieldValue = "off";
                break;
            }
          }
          break;
        case PAYMENT_CASH:
          fieldValue = "off";
          // Unlike PAYMENT_COD, this reads the express payment type passed in, not the shipment's
          // payment method.
          if (paymentType != null) {
            switch(paymentType) {
              case CASH:
                fieldValue = "on";
                break;
              default:
                fieldValue = "off";
                break;
            }
          }
          break;
        case PAYMENT_FREIGHT_COLLECT:
          fieldValue = "off";
          if (paymentType != null) {
            switch(paymentType) {
              case FREIGHT_COLLECT:
                fieldValue = "on";
                break;
              default:
                fieldValue = "off";
                break;
            }
          }
          break;
        // These three checkboxes share one computation, so any of PRE_PAY, MONTHLY_PAY or
        // CLEARING_AGREEMENT sets all three to "on". For example, MONTHLY_PAY gives "on" for
        // PAYMENT_PREPAY, PAYMENT_MONTHLY_PAY and PAYMENT_CLEARING_AGREEMENT alike.
        case PAYMENT_PREPAY: /*fall through*/
        case PAYMENT_MONTHLY_PAY: /*fall through*/
        case PAYMENT_CLEARING_AGREEMENT:
          fieldValue = "off";
          if (paymentType != null) {
            switch(paymentType) {
              case CLEARING_AGREEMENT:
                fieldValue = "on";
                break;
              case MONTHLY_PAY:
                fieldValue = "on";
                break;
              case PRE_PAY:
                fieldValue = "on";
                break;
              default:
                fieldValue = "off";
                break;
            }
          }
          break;
        case EXPRESS_CODE:
          fieldValue = null;
          break;
        case FREIGHT:
          fieldValue = null;
          break;
        case TOTAL_EXPRESS_FEE:
          fieldValue = null;
          break;
        case GOODS_WEIGHT:
          fieldValue = null;
          break;
        // This repeats the origin's contact person for the signature box. It needs both the
        // sender-sign flag and a non-null origin.
        case SENDER_NAME_SIGN:
          if (flags.isSenderSignEnabled()) {
            if (origin != null) {
              fieldValue = origin.getContactPerson();
            }
          }
          break;
        case SEND_YEAR:
          // SEND_YEAR, SEND_MONTH and SEND_DATE share this one flag, so they are either all filled
          // from deliveryDate or all null.
          if (flags.isSendDateEnabled()) {
            // The number from UDateUtils is turned into its decimal string with String.valueOf.
            fieldValue = String.valueOf(UDateUtils.getYear(deliveryDate));
          }
          break;
        case SEND_MONTH:
          if (flags.isSendDateEnabled()) {
            fieldValue = String.valueOf(UDateUtils.getMonthOfYear(deliveryDate));
          }
          break;
        case SEND_DATE:
          if (flags.isSendDateEnabled()) {
            fieldValue = String.valueOf(UDateUtils.getDayOfMonth(deliveryDate));
          }
          break;
        // Any enum constant without its own case falls here and is stored with a null value.
        default:
          break;
      }
      // emptyToNull makes an empty string and a missing value look the same to callers, since both
      // are stored as null, which HashMap accepts. Keys are the enum constants' toString values.
      fieldMap.put(fieldName.toString(), StringUtil.emptyToNull(fieldValue));
    }
    return fieldMap;
  }
}
