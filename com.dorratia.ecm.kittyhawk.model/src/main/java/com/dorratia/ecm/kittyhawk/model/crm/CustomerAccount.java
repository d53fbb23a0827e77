package com.dorratia.ecm.kittyhawk.model.crm;

import com.dorratia.ecm.kittyhawk.model.core.AbstractPersistentObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * CustomerAccount
 * 
 * TODO 如果用户存在其它的联系方式呢？可能需要别的属性。暂时不考虑。
 */
@Entity
@Table(name = "CUSTOMERACCOUNT", uniqueConstraints = { @UniqueConstraint(columnNames = "MEMBERCODE") })
public class CustomerAccount extends AbstractPersistentObject<Long> {
	/* primary key, generated value */
	@Id
	@GeneratedValue(generator = "CUSTOMER_GEN")
	@Column(name = "CUSTOMERACCOUNT_ID")
	private Long id;

	/* unique member code */
	@Column(name = "MEMBERCODE", unique = true, nullable = false, columnDefinition = "VARCHAR(255)")
	private String memeberCode;

	/* name */
	@Column(name = "NAME", columnDefinition = "VARCHAR(255)")
	private String name;

	/* rating */
	@ManyToOne
	@JoinColumn(name = "CUSTOMERRATING_ID")
	private CustomerRating rating;

	/* comments */
	@Lob
	@Column(name = "COMMENTS")
	private String comments;

	/* set of customer details */
	@OneToMany(mappedBy="owner", cascade=CascadeType.ALL)
	private Set<Contacts> details = new HashSet<Contacts>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dorratia.ecm.kittyhawk.model.core.IPersistentObject#getId()
	 */
	@Override
	public Long getId() {
		return id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @return the memeberCode
	 */
	public String getMemeberCode() {
		return memeberCode;
	}

	/**
	 * @param memeberCode
	 *            the memeberCode to set
	 */
	public void setMemeberCode(String memeberCode) {
		this.memeberCode = memeberCode;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the rating
	 */
	public CustomerRating getRating() {
		return rating;
	}

	/**
	 * @param rating
	 *            the rating to set
	 */
	public void setRating(CustomerRating rating) {
		this.rating = rating;
	}

	/**
	 * @return the comments
	 */
	public String getComments() {
		return comments;
	}

	/**
	 * @param comments
	 *            the comments to set
	 */
	public void setComments(String comments) {
		this.comments = comments;
	}

	/**
	 * @return the details
	 */
	public Set<Contacts> getDetails() {
		return details;
	}

	/**
	 * @param details
	 *            the details to set
	 */
	public void setDetails(Set<Contacts> details) {
		// The passed set is kept by reference, so later add and remove calls act on the caller's
		// set.
		this.details = details;
	}

	/**
	 * 获取默认情况下的用户详细信息
	 * 
	 * @return the first default detail, or null if none
	 */
	public Contacts getDefaultDetails() {
		// Returns the first detail flagged as default, in HashSet iteration order. If several
		// details are flagged, which one comes back is not defined. Returns null when the set is
		// empty or nothing is flagged. The details set must not be null here.
		for(Iterator<Contacts> iterator = getDetails().iterator(); iterator.hasNext();) {
			Contacts detail = iterator.next();
			if(detail.getIsDefault()) {
				return detail;
			}
		}
		return null;
	}

	/**
	 * 增加一个客户的详细信息
	 * 
	 * @param customerDetail
	 *            the detail to add
	 */
	public void addCustomerDetails(Contacts customerDetail) {
		// Only this side of the link changes. With mappedBy="owner", the owner field on Contacts
		// decides the foreign key, so the caller must also set the detail's owner. CascadeType.ALL
		// then persists the detail together with this account.
		this.getDetails().add(customerDetail);
	}

	/**
	 * rm a customer detail
	 * 
	 * @param customerDetail
	 */
	public void removeCustomerDetails(Contacts customerDetail) {
		// This only takes the detail out of the set. There is no orphanRemoval, and the detail's
		// owner field still points here, so the row itself is not deleted.
		this.getDetails().remove(customerDetail);
	}
}
