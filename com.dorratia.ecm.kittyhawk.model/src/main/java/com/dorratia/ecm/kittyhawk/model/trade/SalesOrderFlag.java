package com.dorratia.ecm.kittyhawk.model.trade;

import com.dorratia.ecm.kittyhawk.model.common.Flag;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * flag attached to a sales order.
 */
@Entity
@DiscriminatorValue("SalesOrder")
public class SalesOrderFlag extends Flag {

}
