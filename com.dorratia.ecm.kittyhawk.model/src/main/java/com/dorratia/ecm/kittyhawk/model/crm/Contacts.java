/*
 * Maps a buyer's contact record to CONTACTS, with a generated key, an optional owning account and
 * the delivery address embedded in the same row. Besides plain accessors, it exposes the name and
 * four network ids through getTradeIMID and setTradeIMID, which choose the field by the
 * NetworkNameType id. Enum fields are stored as ordinals, the birthday as a date without time, and
 * the comments as a large object.
 */
package com.dorratia.ecm.kittyhawk.model.crm;

import com.dorratia.ecm.kittyhawk.model.common.Gender;
import com.dorratia.ecm.kittyhawk.model.core.AbstractPersistentObject;
import com.dorratia.ecm.kittyhawk.model.geography.PlainLocation;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * contact details of a buyer: name, phones, network ids and delivery address
 */
@Entity
@Table(name = "CONTACTS")
public class Contacts extends AbstractPersistentObject<Long> {

	/**
	 * Null until persist takes a value from the generator named CUSTOMER_GEN; DatabaseTest shows
	 * that a buyer saved with its order gets one.
	 */
	@Id
	@GeneratedValue(generator = "CUSTOMER_GEN")
	@Column(name = "CONTACTS_ID")
	private Long id;

	/* 所属客户，可为空 */
	@ManyToOne
	@JoinColumn(name = "CUSTOMERACCOUNT_ID")
	private CustomerAccount owner;

	@Column(name = "NAME", columnDefinition = "VARCHAR(64)")
	private String name;

	@Column(name = "COMPANYNAME", columnDefinition = "VARCHAR(255)")
	private String companyName;

	@Column(name = "MOBILE", columnDefinition = "VARCHAR(64)")
	private String mobile;

	@Column(name = "HOMEPHONE", columnDefinition = "VARCHAR(64)")
	private String homePhone;

	@Column(name = "EMAIL", columnDefinition = "VARCHAR(255)")
	private String email;

	/* 网络联系方式，对应 NetworkNameType 1-4 */
	@Column(name = "WANGWANGID", columnDefinition = "VARCHAR(64)")
	private String wangWangId;

	@Column(name = "QQID", columnDefinition = "VARCHAR(64)")
	private String qqId;

	@Column(name = "EACHNETID", columnDefinition = "VARCHAR(64)")
	private String eachnetId;

	/**
	 * eachnetId and baiduHiId have getters, but in this class they are written only through
	 * setTradeIMID.
	 */
	@Column(name = "BAIDUHIID", columnDefinition = "VARCHAR(64)")
	private String baiduHiId;

	/**
	 * msnId cannot be reached through getTradeIMID or setTradeIMID; only its own accessors read
	 * and write it.
	 */
	@Column(name = "MSNID", columnDefinition = "VARCHAR(255)")
	private String msnId;

	/**
	 * Stored by ordinal, as are birthdayAccuracyGrade and the other enums.
	 */
	@Column(name = "GENDER")
	private Gender gender;

	/**
	 * DATE keeps only the calendar day, so a time of day set here is not stored.
	 */
	@Temporal(TemporalType.DATE)
	@Column(name = "BIRTHDAY")
	private Date birthday;

	@Column(name = "BIRTHDAYACCURACYGRADE")
	private BirthdayAccuracyGrade birthdayAccuracyGrade;

	/**
	 * The PlainLocation fields become columns of CONTACTS itself; there is no separate address row
	 * or key.
	 */
	@Embedded
	private PlainLocation deliveryAddress;

	/**
	 * A large object column, so the text is not held to a VARCHAR length like the other strings.
	 */
	@Lob
	@Column(name = "COMMENTS")
	private String comments;

	/**
	 * New contacts start as not default and active; loaded rows take the column values instead.
	 */
	@Column(name = "ISDEFAULT")
	private Boolean isDefault = Boolean.FALSE;

	@Column(name = "ISACTIVATE")
	private Boolean isActivate = Boolean.TRUE;

	@Override
	public Long getId() {
		return id;
	}

	/**
	 * The buyer's id on the network of the type: WangWang, QQ, EachNet, Baidu Hi, or the name for
	 * NetworkNameType.NAME. Any other type id throws IllegalArgumentException.
	 */
	public String getTradeIMID(NetworkNameType type) {
		// type.getId() runs before any case, so a null type throws NullPointerException. The id is
		// then compared with the NetworkNameType constants: WANGWANG_ID returns wangWangId, and
		// NAME returns the same value as getName.
		switch (type.getId()) {
		case NetworkNameType.WANGWANG_ID:
			return wangWangId;
		case NetworkNameType.QQ_ID:
			return qqId;
		case NetworkNameType.EACHNET_ID:
			return eachnetId;
		case NetworkNameType.BAIDUHI_ID:
			return baiduHiId;
		case NetworkNameType.NAME:
			return name;
		default:
			throw new IllegalArgumentException("Don't support network name type: " + type.getId());
		}
	}

	/**
	 * Mirrors getTradeIMID: the same five ids choose the field, NAME overwrites name just as
	 * setName would, and any other id throws IllegalArgumentException with nothing changed.
	 */
	public void setTradeIMID(NetworkNameType type, String imId) {
		switch (type.getId()) {
		case NetworkNameType.WANGWANG_ID:
			wangWangId = imId;
			break;
		case NetworkNameType.QQ_ID:
			qqId = imId;
			break;
		case NetworkNameType.EACHNET_ID:
			eachnetId = imId;
			break;
		case NetworkNameType.BAIDUHI_ID:
			baiduHiId = imId;
			break;
		case NetworkNameType.NAME:
			name = imId;
			break;
		default:
			throw new IllegalArgumentException("Don't support network name type: " + type.getId());
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWangWangId() {
		return wangWangId;
	}

	public void setWangWangId(String wangWangId) {
		this.wangWangId = wangWangId;
	}

	public String getQqId() {
		return qqId;
	}

	public void setQqId(String qqId) {
		this.qqId = qqId;
	}

	public String getEachnetId() {
		return eachnetId;
	}

	public String getBaiduHiId() {
		return baiduHiId;
	}

	public String getMsnId() {
		return msnId;
	}

	public void setMsnId(String msnId) {
		this.msnId = msnId;
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public BirthdayAccuracyGrade getBirthdayAccuracyGrade() {
		return birthdayAccuracyGrade;
	}

	public void setBirthdayAccuracyGrade(BirthdayAccuracyGrade birthdayAccuracyGrade) {
		this.birthdayAccuracyGrade = birthdayAccuracyGrade;
	}

	public PlainLocation getDeliveryAddress() {
		return deliveryAddress;
	}

	public void setDeliveryAddress(PlainLocation deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public Boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}

	public Boolean getIsActivate() {
		return isActivate;
	}

	public void setIsActivate(Boolean isActivate) {
		this.isActivate = isActivate;
	}
}
