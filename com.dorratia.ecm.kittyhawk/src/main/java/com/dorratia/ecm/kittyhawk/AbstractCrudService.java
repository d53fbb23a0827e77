/*
 * Adapts a generic DAO to the business-service base class: every query, count, save, delete and
 * find-all call is forwarded to the DAO that the subclass returns from getDao(). None of the CRUD
 * methods here opens or ends a transaction; callers bracket them with the DaoManager helpers. It
 * also exposes the plug-in's preference store and a login check.
 */
package com.dorratia.ecm.kittyhawk;

import com.dorratia.base.dao.jpa.GenericDAO;
import com.dorratia.base.search.ISearch;
import com.dorratia.base.search.Search;
import com.dorratia.base.search.SearchResult;
import com.dorratia.core.lang.UAException;
import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.license.client.CurrentUserHolder;
import com.dorratia.ecm.kittyhawk.dao.manager.DaoManager;
import com.dorratia.solarrcp.core.service.AbstractBizService;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;

public abstract class AbstractCrudService<E, ID extends Serializable, T extends GenericDAO<E, ID>> extends
    AbstractBizService<E> {

  protected IPreferenceStore getPreferences() {
    return Activator.getDefault().getPreferenceStore();
  }

  /**
   * Called anew by every data method, so it must return a usable DAO on each call.
   */
  protected abstract T getDao();

  @Override
  public List<E> executeQuery(Search search) {
    return getDao().search(search);
  }

  @Override
  public SearchResult<E> executeQueryAndCount(Search search) {
    return getDao().searchAndCount(search);
  }

  @Override
  public int count(ISearch search) {
    return getDao().count(search);
  }

  @Override
  public E persistOnly(E entity) {
    return getDao().save(entity);
  }

  @Override
  public Collection<E> persistOnly(Collection<E> entities) {
    // Arrays.asList gives a fixed-size list backed by the saved array, so adding to or removing
    // from the returned collection throws UnsupportedOperationException.
    E[] result = getDao().save(entities.toArray());
    return Arrays.asList(result);
  }

  /**
   * Transaction scope is held statically in DaoManager, not in this service, so begin, commit and
   * rollback must be paired by the caller.
   */
  protected void beginTransaction() {
    DaoManager.beginTransaction();
  }

  protected void commitTransaction() {
    DaoManager.commitTransaction();
  }

  // closing the thread's persistence context rolls back what it didn't commit
  protected void rollbackTransaction() {
    DaoManager.closeConnection();
  }

  @Override
  protected E[] doAdd(Collection<E> entities) {
    return getDao().save(entities.toArray());
  }

  @Override
  protected E doAdd(E entity) {
    return getDao().save(entity);
  }
  
  @Override
  protected void doDelete(Collection<E> entities) {
    getDao().remove(entities.toArray());
  }
  
  @Override
  protected boolean doDelete(E entity) {
    return getDao().remove(entity);
  }

  @Override
  protected E[] doUpdate(Collection<E> entities) {
    // Updates reuse the same save call as doAdd.
    return getDao().save(entities.toArray());
  }

  @Override
  protected E doUpdate(E entity) {
    return getDao().save(entity);
  }

  @Override
  public List<E> getAllEntities() {
    return getDao().findAll();
  }
  
  // 0 when a user is logged in, 100 otherwise
  protected int checkLoginStatus() {
    try {
      // A null current user throws NullPointerException here, which is caught and falls through to
      // 100, as does a UAException.
      if (StringUtil.isNotBlank(CurrentUserHolder.getCurrentUser().getUid()))
        return 0;
    } catch (UAException e) {
    } catch (NullPointerException npe) {
    }
    return 100;
  }

}
