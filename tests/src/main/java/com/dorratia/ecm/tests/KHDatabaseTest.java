/*
 * Runs the model's start-up job twice against a new install folder. The first setUp copies the
 * database file into place and registers the KHDatabase as the IDBService. A shop saved in that
 * run must survive tearDown, and the second setUp must open the same file.
 */
package com.dorratia.ecm.tests;

import static org.junit.Assert.*;

import com.dorratia.base.dao.jpa.DaoFactory;
import com.dorratia.ecm.kittyhawk.model.InitializeJob;
import com.dorratia.ecm.kittyhawk.model.KHDatabase;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;
import com.dorratia.solarrcp.core.db.IDBService;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * The model's start-up job on a new install folder: the template is copied to data/uaecm.h2.db, the database service
 * is registered, and a second start reuses the file.
 */
public class KHDatabaseTest {

	@Test
	public void firstStartCopiesTheTemplateAndASecondStartReusesIt() throws Exception {
		BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
		KHDatabase db = KHDatabase.getInstance();
		File file = new File(db.getDbLocation());
		assertEquals(new File(new File(Platform.getInstallLocation().getURL().getPath()), "data/uaecm.h2.db"), file);
		// Precondition: the install folder must be new, or the first setUp would find an existing
		// file.
		assertFalse(db.isExists());
		InitializeJob job = new InitializeJob();
		job.setUp();
		assertTrue(file.isFile());
		assertSame(db, context.getService(context.getServiceReference(IDBService.class.getName())));
		DaoFactory factory = db.getDaoFactory();
		Shop shop = new Shop();
		shop.setName("小店");
		shop = factory.getGeneralDao().save(shop);
		// tearDown unregisters the service and drops the DAO factory, so the later lookup has to
		// go through a fresh setUp.
		job.tearDown();
		assertNull(context.getServiceReference(IDBService.class.getName()));
		assertNull(db.getDaoFactory());

		job.setUp();
		assertEquals("小店", db.getDaoFactory().getGeneralDao().find(Shop.class, shop.getId()).getName());
		job.tearDown();
	}
}
