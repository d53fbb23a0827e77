/*
 * Lazily created singleton that locates an AES-encrypted H2 database file in the data folder under
 * the install location and manages one EclipseLink DaoFactory over it. The shared properties map
 * holds the JPA connection settings. createDatabase adds a drop-and-create DDL setting, while
 * connect strips it and can append IFEXISTS to the URL for the length of one call. isExists and
 * copyInitDatabase use getDbLocation to seed the file from a bundled template, and connect,
 * disconnect and reconnect hold, close and rebuild the factory.
 */
package com.dorratia.ecm.kittyhawk.model;

import com.dorratia.base.dao.jpa.DaoFactory;
import com.dorratia.base.dao.jpa.PersistenceContextPattern;
import com.dorratia.core.io.FileUtil;
import com.dorratia.core.io.IOUtil;
import com.dorratia.core.lang.UAException;
import com.dorratia.core.string.StringUtil;
import com.dorratia.solarrcp.core.db.ELDaoFactory;
import com.dorratia.solarrcp.core.db.IDBService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;

public final class KHDatabase implements IDBService
{
    /**
     * Set once by getInstance; if the constructor throws UAException it stays null, and the next
     * call tries again.
     */
    private static KHDatabase instance = null;
    private static final String JDBC_DRIVER_NAME = "org.h2.Driver";
    private static final String FOLDER_NAME = "data";
    private static final String BACKUP_FOLDER_NAME = "data_backup";
    private static final String DB_NAME = "uaecm";
    private static final String DB_SUFFIX = ".h2.db";
    private static final String INITDB_FOLDER_NAME = "resources";
    
    // 数据库连接URL，这里需要普通路径名
    private String dbFilePath = null;
    // 数据库文件路径
    private String dbLocation = null;
    /**
     * Shared JPA settings passed to every ELDaoFactory.init call; createDatabase and connect edit
     * this map in place.
     */
    private Map<String, Object> properties = new HashMap<>();
    /**
     * The one live factory; it is null while disconnected, and connect uses that to decide whether
     * to build a new one.
     */
    private DaoFactory daoFactory;

    /**
     * dbFilePath is the path without the ".h2.db" suffix, which getDbLocation appends. For example,
     * install dir /opt/app gives /opt/app/data/uaecm, whose file is /opt/app/data/uaecm.h2.db.
     */
    private KHDatabase() throws UAException
    {
        // h2数据库文件路径，注意数据库连接字符串需要普通格式的路径名
        URL installUrl = Platform.getInstallLocation().getURL();
        try {
            File f = FileUtil.toFile(installUrl, FOLDER_NAME + "/" + DB_NAME);
            dbFilePath = f.getAbsolutePath();
        } catch (SecurityException exception) {
            throw new UAException("没有足够的权限存储数据库", exception);
        }
        System.setProperty("ecm.dburl", dbFilePath);
        initProperties();
    }

    public static KHDatabase getInstance() throws UAException
    {
        if (instance == null) {
            instance = new KHDatabase();
        }
        return instance;
    }

    private void initProperties()
    {
        properties.put("javax.persistence.jdbc.driver", JDBC_DRIVER_NAME);
        // CIPHER=AES makes H2 encrypt the file, and H2 then reads the password as a file password
        // and a user password split at a space; the system property forms the part before the
        // appended spaces.
        properties.put("javax.persistence.jdbc.url", "jdbc:h2:file:" + dbFilePath
                + ";CIPHER=AES");

        properties.put("javax.persistence.jdbc.user", "sa");
        properties.put("javax.persistence.jdbc.password",
                System.getProperty("h2.cipher.pwd") + "  ");
    }

    public String getDbLocation() throws UAException
    {
        // The result is cached after the first successful call. The install-location branch yields
        // the same path as the dbFilePath branch.
        if (StringUtil.isEmptyOrNull(dbLocation)) {
            if (dbFilePath != null) {
                File f = new File(dbFilePath + DB_SUFFIX);
                dbLocation = f.getAbsolutePath();
            } else {
                URL installUrl = Platform.getInstallLocation().getURL();
                try {
                    File f = FileUtil.toFile(installUrl, FOLDER_NAME + "/"
                            + DB_NAME + DB_SUFFIX);
                    dbLocation = f.getAbsolutePath();
                } catch (SecurityException exception) {
                    throw new UAException("没有足够的权限存储数据库", exception);
                }
            }
        }
        return dbLocation;
    }

    /**
     * 检查数据库文件是否已存在，如果不存在需要借助模板进行制作
     */
    @Override
    public boolean isExists() throws UAException
    {
        // isFile is false both when nothing exists at the path and when the path is a directory.
        File f = new File(getDbLocation());
        return f.isFile();
    }

    /**
     * 删除并重建所有表来创建数据库
     */
    @Override
    public DaoFactory createDatabase()
    {
        // Closing any existing factory first means each call returns a fresh factory built with
        // the DDL setting.
        if (daoFactory != null) {
            daoFactory.close();
            daoFactory = null;
        }
        // 设定eclipselink建表策略：删除并重建所有表
        properties.put("eclipselink.ddl-generation", "drop-and-create-tables");
        // The DDL entry stays in properties after this call; only connect removes it, so a later
        // connect does not drop the tables again.
        daoFactory = ELDaoFactory.init(properties, DB_NAME,
                PersistenceContextPattern.PER_TRANSACTION,
                Activator.class.getClassLoader());
        return daoFactory;
    }

    /**
     * 以普通成员方式连接数据库
     * 
     * @param onlyExists 为true时只连接已存在的数据库
     */
    @Override
    public DaoFactory connect(boolean onlyExists)
    {
        // An existing factory is returned as is, so onlyExists has no effect once connected.
        if (daoFactory != null) {
            return daoFactory;
        }
        // ECM数据库连接附加只在已有库的情况下连接
        String url = (String) properties.get("javax.persistence.jdbc.url");
        if (onlyExists) {
            // IFEXISTS=TRUE makes H2 fail rather than create a new, empty database file when none
            // exists.
            properties.put("javax.persistence.jdbc.url", url + ";IFEXISTS=TRUE");
        }
        // 移除建表设置，以普通方式连接
        properties.remove("eclipselink.ddl-generation");

        daoFactory = ELDaoFactory.init(properties, DB_NAME,
                PersistenceContextPattern.PER_TRANSACTION, Activator
                        .getDefault().getClass().getClassLoader());

        // Restoring the plain URL keeps the flag from piling up in properties; for example, a
        // disconnect followed by a second connect(true) would otherwise append it twice.
        if (onlyExists) {
            properties.put("javax.persistence.jdbc.url", url);
        }
        return daoFactory;
    }

    /**
     * 断开数据库连接
     */
    @Override
    public void disconnect()
    {
        if (daoFactory == null) {
            return;
        }
        // Nulling the field after close lets the next connect build a new factory.
        daoFactory.close();
        daoFactory = null;
    }

    /**
     * 重连数据库
     */
    @Override
    public DaoFactory reconnect()
    {
        if (daoFactory != null) {
            disconnect();
        }
        // Always reconnects with onlyExists true, so a missing database file makes this call fail
        // instead of creating the file.
        return connect(true);
    }

    @Override
    public DaoFactory getDaoFactory()
    {
        return daoFactory;
    }

    /**
     * 备份数据库，当前未实现，始终返回false
     */
    @Override
    public boolean backupDatabase()
    {
        return false;
    }

    /**
     * 恢复数据库，当前未实现，始终返回false
     */
    @Override
    public boolean restoreDatabase()
    {
        return false;
    }

    /**
     * copy资源文件夹中模板数据库文件DB_NAME.xx.DB_SUFFIX到${installation}/data目录
     */
    public void copyInitDatabase() throws UAException
    {
        ClassLoader classLoader = Thread.currentThread()
                .getContextClassLoader();
        // The template is looked up as resources/uaecm.h2.db on the current thread's context class
        // loader, not on the bundle's loader.
        InputStream in = classLoader.getResourceAsStream(INITDB_FOLDER_NAME
                + "/" + DB_NAME + DB_SUFFIX);
        // 将ECM数据文件放入运行库
        File destFile = new File(getDbLocation());
        // Parent directories are created only when missing, and a false result from mkdirs is
        // turned into a UAException.
        if (destFile.getParentFile() != null
                && !destFile.getParentFile().exists()) {
            try {
                if (!destFile.getParentFile().mkdirs()) {
                    throw new UAException("创建目录'" + destFile.getParentFile()
                            + "'失败，请检查是否有足够的权限！");
                }
            } catch (SecurityException exception) {
                throw new UAException("创建目录'" + destFile.getParentFile()
                        + "'失败，请检查是否有足够的权限！", exception);
            }
        }
        try {
            // Any existing file at destFile is overwritten with the template contents.
            FileOutputStream out = (new FileOutputStream(destFile));
            IOUtil.copyStream(in, out);
        } catch (FileNotFoundException exception) {
            throw new UAException("初始化数据库失败，不能创建数据库文件。", exception);
        } catch (IOException exception) {
            throw new UAException("初始化数据库失败，创建数据库文件时发生IO错误。", exception);
        }
    }
}
