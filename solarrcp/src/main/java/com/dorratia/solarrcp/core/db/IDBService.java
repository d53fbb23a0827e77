/*
 * Contract of the program's database service: checking whether the database exists, creating,
 * connecting, disconnecting and reconnecting, backup and restore. At most one DaoFactory is held
 * open; connect hands back that same factory while it is open, and getDaoFactory returns null when
 * not connected.
 */
package com.dorratia.solarrcp.core.db;

import com.dorratia.base.dao.jpa.DaoFactory;
import com.dorratia.core.lang.UAException;

/**
 * The program's database, registered as OSGi service under this interface's name: creates or
 * opens it and holds the one open DaoFactory.
 */
public interface IDBService {

	/**
	 * @return whether the database file exists
	 */
	boolean isExists() throws UAException;

	/**
	 * Creates the database, dropping and creating all tables, and opens it.
	 */
	DaoFactory createDatabase();

	/**
	 * Opens the database, or returns the factory already open.
	 *
	 * @param onlyExists true to fail when the database does not exist instead of creating an empty one
	 */
	DaoFactory connect(boolean onlyExists);

	void disconnect();

	DaoFactory reconnect();

	/**
	 * @return the open factory, null when not connected
	 */
	DaoFactory getDaoFactory();

	boolean backupDatabase();

	boolean restoreDatabase();
}
