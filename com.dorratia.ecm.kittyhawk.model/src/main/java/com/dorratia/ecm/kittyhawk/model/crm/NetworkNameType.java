package com.dorratia.ecm.kittyhawk.model.crm;

import com.dorratia.ecm.kittyhawk.model.core.AbstractPersistentObject;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * network name type
 */
@Entity
@Table(name="NETWORKNAMETYPE")
public class NetworkNameType extends AbstractPersistentObject<Integer> {

	/* system NetworkNameType_ids */
	public static final int WANGWANG_ID = 1; 		// TaoBao
	public static final int QQ_ID = 2;
	public static final int EACHNET_ID = 3; 	// EachNet
	public static final int BAIDUHI_ID = 4; 		// 百度
	
	/**
	 * Its value 1000 does not overlap the system ids 1 to 4.
	 */
	public static final int NAME = 1000;
	
	@Id
	@Column(name="NETWORKNAMETYPE_ID")
	private Integer id;
	
	/* 用户的网络用户类型，比如网络呢称类型 */
	@Column(name="TYPE")
	private String type;
	
	/* 用户的网络联系方式 */
	@Column(name="CONTACTURI")
	private String contactURI;
	
	/* 是不是系统设定的值 */
	@Column(name="ISSYSTEM")
	private Boolean isSystem = Boolean.FALSE;

	
	/* (non-Javadoc)
	 * @see com.dorratia.ecm.kittyhawk.model.core.IPersistentObject#getId()
	 */
	@Override
	public Integer getId() {
		return id;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the contactURI
	 */
	public String getContactURI() {
		return contactURI;
	}

	/**
	 * @param contactURI the contactURI to set
	 */
	public void setContactURI(String contactURI) {
		this.contactURI = contactURI;
	}


	/**
	 * @return the isSystem
	 */
	public Boolean getIsSystem() {
		// New instances start as FALSE, but a NULL column or setIsSystem(null) leaves null here,
		// and unboxing that throws.
		return isSystem;
	}

	/**
	 * @param isSystem the isSystem to set
	 */
	public void setIsSystem(Boolean isSystem) {
		this.isSystem = isSystem;
	}
	
	
}
