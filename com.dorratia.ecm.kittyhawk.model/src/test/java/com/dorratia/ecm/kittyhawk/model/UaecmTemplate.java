/*
 * Builds a fresh encrypted H2 template database by letting EclipseLink drop and create every
 * entity table, then seeding the order-number sequence, the system buyer network types and the
 * system order flags in one transaction. main turns the target file name into the path H2 expects,
 * deletes any earlier file and calls create. properties produces the connection settings that
 * create then extends with schema generation. Only lookup rows are written, so the template starts
 * with no orders.
 */
package com.dorratia.ecm.kittyhawk.model;

import com.dorratia.base.dao.jpa.DaoFactory;
import com.dorratia.base.dao.jpa.GeneralDAO;
import com.dorratia.base.dao.jpa.PersistenceContextPattern;
import com.dorratia.ecm.kittyhawk.model.common.BusinessSequence;
import com.dorratia.ecm.kittyhawk.model.crm.NetworkNameType;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderFlag;
import com.dorratia.solarrcp.core.db.ELDaoFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes the template database src/main/resources/resources/uaecm.h2.db that KHDatabase copies on
 * the first start: the tables made from the entities (drop-and-create), no orders, and the rows
 * the program looks up. Run from the repository root:
 * mvn -B process-test-classes -pl com.dorratia.ecm.kittyhawk.model -am -Pmake-template
 */
public class UaecmTemplate {

	/**
	 * The JPA properties KHDatabase computes for the database at dbPath (without ".h2.db"); the
	 * password is the one the running program computes from the system property h2.cipher.pwd.
	 */
	static Map<String, Object> properties(String dbPath, boolean onlyExists) {
		// A fresh mutable map on every call, so create can add its own keys without changing
		// anyone else's settings.
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("javax.persistence.jdbc.driver", "org.h2.Driver");
		// IFEXISTS=TRUE makes H2 refuse to connect when the file is absent instead of creating an
		// empty database; create passes false because it must make the file.
		p.put("javax.persistence.jdbc.url", "jdbc:h2:file:" + dbPath + ";CIPHER=AES"
				+ (onlyExists ? ";IFEXISTS=TRUE" : ""));
		p.put("javax.persistence.jdbc.user", "sa");
		// With CIPHER, H2 reads the file-encryption password and the user password from one string
		// separated by a space; the appended spaces supply that separator.
		p.put("javax.persistence.jdbc.password", System.getProperty("h2.cipher.pwd") + "  ");
		return p;
	}

	static void create(String dbPath) {
		Map<String, Object> p = properties(dbPath, false);
		// EclipseLink drops any existing tables and recreates them from the entity mappings, so
		// the schema always matches the current model.
		p.put("eclipselink.ddl-generation", "drop-and-create-tables");
		DaoFactory factory = ELDaoFactory.init(p, "uaecm", PersistenceContextPattern.PER_TRANSACTION,
				UaecmTemplate.class.getClassLoader());
		// The factory is closed whether or not the commit is reached.
		try {
			factory.beginTransaction();
			GeneralDAO dao = factory.getGeneralDao();
			// 订单编号序列
			BusinessSequence seq = new BusinessSequence();
			seq.setSequenceName("salesOrderSeq");
			// The order-number counter starts at zero in the template.
			seq.setSequenceNumber(0L);
			dao.save(seq);
			// 买家的网络身份类型，id 见 NetworkNameType 常量
			Object[][] types = { { NetworkNameType.WANGWANG_ID, "旺旺" }, { NetworkNameType.QQ_ID, "QQ" },
					{ NetworkNameType.EACHNET_ID, "易趣" }, { NetworkNameType.BAIDUHI_ID, "百度Hi" },
					{ NetworkNameType.NAME, "姓名" } };
			// Ids come from the NetworkNameType constants, the same values ContactsDaoImpl
			// switches on, so each seeded row has a matching contact field.
			for (Object[] t : types) {
				NetworkNameType type = new NetworkNameType();
				type.setId((Integer) t[0]);
				type.setType((String) t[1]);
				type.setIsSystem(Boolean.TRUE);
				dao.save(type);
			}
			// 系统订单旗标，第一个为默认旗标
			String[][] flags = { { "红旗", "flag-red.png" }, { "黄旗", "flag-yellow.png" },
					{ "绿旗", "flag-green.png" }, { "蓝旗", "flag-blue.png" }, { "紫旗", "flag-purple.png" } };
			for (String[] f : flags) {
				SalesOrderFlag flag = new SalesOrderFlag();
				flag.setName(f[0]);
				flag.setIconPath(f[1]);
				flag.setIsSystem(Boolean.TRUE);
				// A reference comparison that is true only for the first row, so exactly one flag
				// (the red one) is the default.
				flag.setIsDefault(f == flags[0]);
				dao.save(flag);
			}
			factory.commitTransaction();
		} finally {
			factory.close();
		}
	}

	/**
	 * @param args the file to write, e.g. com.dorratia.ecm.kittyhawk.model/src/main/resources/resources/uaecm.h2.db
	 */
	public static void main(String[] args) {
		// args[0] is required and must end in ".h2.db".
		File file = new File(args[0]).getAbsoluteFile();
		// H2 adds ".h2.db" to the URL path itself, so the six-character suffix is cut off:
		// ".../resources/uaecm.h2.db" becomes ".../resources/uaecm".
		String dbPath = file.getPath().substring(0, file.getPath().length() - ".h2.db".length());
		// An earlier template is removed so the result holds only what create writes; a missing
		// file is ignored.
		new File(dbPath + ".h2.db").delete();
		create(dbPath);
		// Removes H2's trace file so that only the database file is left beside the resources.
		new File(dbPath + ".trace.db").delete();
		System.out.println("Made " + file + " (" + file.length() + " bytes)");
	}
}
