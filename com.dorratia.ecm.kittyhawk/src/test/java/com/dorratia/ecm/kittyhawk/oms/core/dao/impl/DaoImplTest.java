/*
 * Tests the shop, order and contact DAOs against an encrypted H2 database. Before each test the
 * template database is copied into a fresh temporary folder and a JPA factory is opened on it with
 * one persistence context per transaction, so tests never touch the template or each other. After
 * each test the factory is closed. The helpers save shops directly and save orders inside an
 * explicit transaction.
 */
package com.dorratia.ecm.kittyhawk.oms.core.dao.impl;

import static org.junit.Assert.*;

import com.dorratia.base.dao.jpa.DaoFactory;
import com.dorratia.base.dao.jpa.PersistenceContextPattern;
import com.dorratia.core.io.IOUtil;
import com.dorratia.ecm.kittyhawk.contact.dao.ContactsDaoImpl;
import com.dorratia.ecm.kittyhawk.model.crm.Contacts;
import com.dorratia.ecm.kittyhawk.model.crm.NetworkNameType;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipperLocation;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderStatus;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;
import com.dorratia.solarrcp.core.db.ELDaoFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The DAOs DaoManager registers, on a copy of the template database.
 */
public class DaoImplTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DaoFactory factory;
    private ShopDaoImpl shops;
    private SalesOrderDaoImpl orders;

    @Before
    public void connect() throws Exception {
        // The file name must match the uaecm database in the URL below; otherwise IFEXISTS makes
        // the connection fail instead of creating an empty database.
        File db = new File(tmp.getRoot(), "uaecm.h2.db");
        IOUtil.copyStream(getClass().getClassLoader().getResourceAsStream("resources/uaecm.h2.db"),
                new FileOutputStream(db));
        // as KHDatabase.connect(true)
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("javax.persistence.jdbc.driver", "org.h2.Driver");
        p.put("javax.persistence.jdbc.url", "jdbc:h2:file:" + tmp.getRoot() + "/uaecm;CIPHER=AES;IFEXISTS=TRUE");
        p.put("javax.persistence.jdbc.user", "sa");
        p.put("javax.persistence.jdbc.password", System.getProperty("h2.cipher.pwd") + "  ");
        factory = ELDaoFactory.init(p, "uaecm", PersistenceContextPattern.PER_TRANSACTION,
                Shop.class.getClassLoader());
        shops = factory.initSpecificDao(ShopDaoImpl.class);
        orders = factory.initSpecificDao(SalesOrderDaoImpl.class);
    }

    @After
    public void disconnect() {
        factory.close();
    }

    @Test
    public void shopsByActivityAndShipperLocation() {
        // The location is saved first so that the shops below can point to a stored row.
        ShipperLocation sl = factory.initSpecificDao(ShipperLocationDaoImpl.class).save(new ShipperLocation());
        Shop first = shop("first", true, sl);
        shop("closed", false, sl);
        Shop third = shop("third", true, null);
        List<Shop> active = shops.findShops(true);
        assertEquals(2, active.size());
        // Active shops are expected back in the order they were saved.
        assertEquals(first, active.get(0));
        assertEquals(third, active.get(1));
        // Removing an entry from the returned list must not change what the next query finds.
        active.remove(0);
        // Passing false means no activity filter, so the closed shop is counted too.
        assertEquals(3, shops.findShops(false).size());
        assertEquals(2, shops.countByShipperLocation(sl));
    }

    @Test
    public void ordersByShopContactAndExternalCodeLeaveOutDiscardedWhenOnlyActive() {
        Shop a = shop("a", true, null);
        Shop b = shop("b", true, null);
        Contacts buyer = new Contacts();
        buyer.setWangWangId("buyer1");
        SalesOrder first = order(a, buyer, "T1", SalesOrderStatus.AWAITING_PAYMENT);
        // Later orders reuse the contact stored with the first order, so order() merges it instead
        // of saving another buyer.
        buyer = first.getContacts();
        order(a, buyer, "T2", null);
        order(a, buyer, "T3", SalesOrderStatus.DISCARDED);
        SalesOrder inB = order(b, null, "T1", SalesOrderStatus.SHIPPED);

        assertEquals(3, orders.countByShop(a, false));
        // With onlyActive set to true, the discarded T3 is left out, while T2, whose status is
        // null, still counts.
        assertEquals(2, orders.countByShop(a, true));
        assertEquals(2, orders.countByContact(buyer, true));
        assertEquals(first, orders.findByExtOrderCode("T1", a, true));
        // External codes are scoped per shop: T1 resolves to a different order in each shop.
        assertEquals(inB, orders.findByExtOrderCode("T1", b, true));
        assertNull(orders.findByExtOrderCode("T3", a, true));
        // The discarded order is found only when inactive orders are allowed.
        assertNotNull(orders.findByExtOrderCode("T3", a, false));
        assertNull(orders.findByExtOrderCode("T9", a, false));

        ContactsDaoImpl finder = factory.initSpecificDao(ContactsDaoImpl.class);
        NetworkNameType wangWang = factory.getGeneralDao().find(NetworkNameType.class, NetworkNameType.WANGWANG_ID);
        assertEquals(buyer, finder.findByNetworkName(wangWang, "buyer1"));
        assertNull(finder.findByNetworkName(wangWang, "nobody"));
        // An empty ID matches no contact and gives null.
        assertNull(finder.findByNetworkName(wangWang, ""));
        NetworkNameType other = new NetworkNameType();
        other.setId(7);
        try {
            // A type outside those the finder handles must be rejected with
            // IllegalArgumentException rather than answered with null.
            finder.findByNetworkName(other, "buyer1");
            fail();
        } catch (IllegalArgumentException e) {
        }
    }

    private Shop shop(String name, boolean active, ShipperLocation sl) {
        Shop shop = new Shop();
        shop.setName(name);
        shop.setIsActive(active);
        shop.setShipperAddress(sl);
        return shops.save(shop);
    }

    private SalesOrder order(Shop shop, Contacts buyer, String extOrderCode, Integer status) {
        SalesOrder order = new SalesOrder();
        order.setShopSource(shop);
        order.setExtOrderCode(extOrderCode);
        order.setOrderStatus(status);
        // as SalesOrderService.add: a stored buyer is merged first, a new one is persisted with the order
        factory.beginTransaction();
        order.setContacts(buyer != null && buyer.validId() ? factory.getGeneralDao().merge(buyer) : buyer);
        order = orders.save(order);
        factory.commitTransaction();
        return order;
    }
}
