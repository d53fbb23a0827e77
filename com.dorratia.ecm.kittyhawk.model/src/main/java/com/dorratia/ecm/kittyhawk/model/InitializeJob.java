/*
 * Startup job that prepares the H2-backed KHDatabase and publishes it as an IDBService in the OSGi
 * registry. setUp seeds the database file from the bundled template when none exists, connects,
 * and then registers the service; tearDown undoes these steps in reverse order.
 */
package com.dorratia.ecm.kittyhawk.model;

import com.dorratia.core.lang.UAException;
import com.dorratia.solarrcp.core.db.IDBService;
import com.dorratia.solarrcp.core.startup.IInitializeJob;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class InitializeJob implements IInitializeJob
{
    private final static int SEQUENCE_NUMBER = 50;
    private final static String NAME = "ECM JPA Initialization";
    
    private ServiceRegistration dbServiceReg = null;

    @Override
    public String getName()
    {
        return NAME;
    }

    @Override
    public int getSequenceNumber()
    {
        return SEQUENCE_NUMBER;
    }

    @Override
    public void setUp() throws UAException
    {
        // The existence check has to come before connect(true), which refuses to open a missing
        // file, so on a first run the template is copied before connecting.
        KHDatabase db = KHDatabase.getInstance();
        // 初始化
        if (!db.isExists()) {
            // 复制模板文件
            db.copyInitDatabase();
        }
        // 连接数据库
        db.connect(true);
        BundleContext context = Activator.getDefault().getBundle()
                .getBundleContext();
        dbServiceReg = context.registerService(IDBService.class.getName(), db,
                null);
    }

    @Override
    public void tearDown() throws UAException
    {
        // Unregistering before disconnecting means consumers lose the service before its
        // DaoFactory is closed.
        if (dbServiceReg != null) {
            dbServiceReg.unregister();
            dbServiceReg = null;
        }
        KHDatabase.getInstance().disconnect();
    }
}
