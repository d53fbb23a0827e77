/*
 * JPA lookup of one buyer contact by the id it uses on a given network or by its name. buildFilter
 * maps a NetworkNameType id to the matching Contacts property as an equality filter.
 * findByNetworkName wraps that filter in a Search and returns the first hit.
 */
package com.dorratia.ecm.kittyhawk.contact.dao;

import com.dorratia.base.dao.jpa.GenericDAOImpl;
import com.dorratia.base.search.Filter;
import com.dorratia.base.search.Search;
import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.contact.core.dao.ContactsDao;
import com.dorratia.ecm.kittyhawk.model.crm.Contacts;
import com.dorratia.ecm.kittyhawk.model.crm.NetworkNameType;

import java.util.List;

public class ContactsDaoImpl extends GenericDAOImpl<Contacts, Long> implements ContactsDao {

    /**
     * Returns the first contact whose field for the given network type equals name. Returns null
     * when name is null or empty or nothing matches. With several matches, the first one in search
     * order wins.
     */
    @Override
    public Contacts findByNetworkName(NetworkNameType type, String name) {
        // An empty name would otherwise match every contact whose field holds an empty value.
        if (StringUtil.isEmptyOrNull(name)) {
            return null;
        }
        
        Filter filter = buildFilter(type, name);
        if (filter == null) {
            return null;
        }
        
        Search s = new Search();
        s.addFilter(filter);
        
        // Uses the generic DAO search with no sort set, so the order of several matches is
        // whatever the search returns.
        List<Contacts> results = this.search(s);
        if (results == null || results.size() == 0) {
            return null;
        } else if (results.size() > 0) {
            return results.get(0);
        }
        return null;
    }
    
    /**
     * Maps the type id to the contact field to match. Ids 1 to 4 select the network id fields and
     * 1000 matches the contact name. Any other id throws IllegalArgumentException.
     */
    private Filter buildFilter(NetworkNameType type, String name) {
        Filter filter = null;
        // A null type throws NullPointerException here, and so does a type whose id is null,
        // because the Integer id is unboxed for the switch.
        switch(type.getId()) {
        case NetworkNameType.WANGWANG_ID:
            // Each case's property name must match a field of Contacts; e.g. type id QQ_ID with
            // "12345" becomes qqId = "12345".
            filter = Filter.equal("wangWangId", name);
            break;
        case NetworkNameType.QQ_ID:
            filter = Filter.equal("qqId", name);
            break;
        case NetworkNameType.EACHNET_ID:
            filter = Filter.equal("eachnetId", name);
            break;
        case NetworkNameType.BAIDUHI_ID:
            filter = Filter.equal("baiduHiId", name);
            break;
        case NetworkNameType.NAME:
            filter = Filter.equal("name", name);
            break;
        default:
            // Unknown ids fail loudly rather than returning no match, so a new network type must
            // be added here.
            throw new IllegalArgumentException("Don't support network name type: " + type.getId());
        }
        
        return filter;
    }

}
