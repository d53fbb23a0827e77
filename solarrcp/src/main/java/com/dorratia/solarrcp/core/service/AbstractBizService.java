/*
 * Wraps each add, update and delete in listener events and, when asked, a transaction. The public
 * method fires a pre event, runs the subclass's doAdd, doUpdate or doDelete through inTransaction,
 * then fires the post event with the result. Subclasses supply the transaction calls and the
 * storage work. fireEvent looks up listeners by getServiceId in BizServiceRegistry on every event,
 * so a listener registered or removed later counts from the next call. Pre events fire before the
 * transaction opens and post events after it commits, and a post event is skipped when the work
 * throws.
 */
package com.dorratia.solarrcp.core.service;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 业务服务的基类: 事务内执行 doAdd/doUpdate/doDelete, 前后向服务的监听者发出事件.
 */
public abstract class AbstractBizService<E> implements IBizService<E> {
	private static Logger logger = LoggerFactory.getLogger(AbstractBizService.class);

	protected abstract void beginTransaction();

	protected abstract void commitTransaction();

	/**
	 * Ends the transaction that beginTransaction started without committing it.
	 */
	protected abstract void rollbackTransaction();

	protected abstract E doAdd(E entity);

	protected abstract E[] doAdd(Collection<E> entities);

	protected abstract E doUpdate(E entity);

	protected abstract E[] doUpdate(Collection<E> entities);

	protected abstract boolean doDelete(E entity);

	protected abstract void doDelete(Collection<E> entities);

	/**
	 * Runs work in a transaction of its own when beginTrans is set: committed when the work
	 * returns, rolled back when it throws.
	 */
	private <R> R inTransaction(boolean beginTrans, Supplier<R> work) {
		// With beginTrans false the caller owns the transaction: the work runs inside it, and an
		// exception passes up with no rollback here.
		if (!beginTrans) {
			return work.get();
		}
		beginTransaction();
		R result;
		try {
			result = work.get();
		} catch (RuntimeException e) {
			// Roll back, then rethrow, so the caller still gets the original exception and
			// commitTransaction is not reached; failedUpdateRollsBackItsTransaction expects just
			// begin, rollback.
			rollbackTransaction();
			throw e;
		}
		commitTransaction();
		return result;
	}

	@Override
	public E add(E entity) {
		return add(entity, true);
	}

	@Override
	public E add(E entity, boolean beginTrans) {
		firePreAddEntitiesEvent(entity);
		// If doAdd throws, the exception leaves before the post event, so a failed add fires no
		// post-add event.
		E result = inTransaction(beginTrans, () -> doAdd(entity));
		firePostAddEntitiesEvent(result);
		return result;
	}

	@Override
	public List<E> add(Collection<E> entities) {
		return add(entities, true);
	}

	@Override
	public List<E> add(Collection<E> entities, boolean beginTrans) {
		firePreAddEntitiesEvent(entities);
		// doAdd returns an array, and Arrays.asList gives a fixed-size list over it, so callers
		// can't add to or remove from the result.
		List<E> result = inTransaction(beginTrans, () -> Arrays.asList(doAdd(entities)));
		firePostAddEntitiesEvent(result);
		return result;
	}

	@Override
	public E update(E entity) {
		return update(entity, true);
	}

	@Override
	public E update(E entity, boolean beginTrans) {
		firePreUpdateEntitiesEvent(entity);
		E result = inTransaction(beginTrans, () -> doUpdate(entity));
		firePostUpdateEntitiesEvent(result);
		return result;
	}

	@Override
	public List<E> update(Collection<E> entities) {
		return update(entities, true);
	}

	@Override
	public List<E> update(Collection<E> entities, boolean beginTrans) {
		firePreUpdateEntitiesEvent(entities);
		List<E> result = inTransaction(beginTrans, () -> Arrays.asList(doUpdate(entities)));
		firePostUpdateEntitiesEvent(result);
		return result;
	}

	@Override
	public boolean delete(E entity) {
		return delete(entity, true);
	}

	@Override
	public boolean delete(E entity, boolean beginTrans) {
		firePreDeleteEntitiesEvent(entity);
		boolean deleted = inTransaction(beginTrans, () -> doDelete(entity));
		// The post-delete event fires only when doDelete reports a removal; deleting an entity
		// that isn't stored returns false and fires nothing.
		if (deleted) {
			firePostDeleteEntitiesEvent(entity);
		}
		return deleted;
	}

	@Override
	public void delete(Collection<E> entities) {
		delete(entities, true);
	}

	@Override
	public void delete(Collection<E> entities, boolean beginTrans) {
		firePreDeleteEntitiesEvent(entities);
		// The collection doDelete returns nothing, so the lambda returns null to fit Supplier; the
		// post event then fires for the whole input collection, with no check per entity.
		inTransaction(beginTrans, () -> {
			doDelete(entities);
			return null;
		});
		firePostDeleteEntitiesEvent(entities);
	}

	protected void firePreAddEntitiesEvent(Object entities) {
		fireEvent(BizServiceEvent.PRE_ADD, entities);
	}

	protected void firePostAddEntitiesEvent(Object entities) {
		fireEvent(BizServiceEvent.POST_ADD, entities);
	}

	protected void firePreUpdateEntitiesEvent(Object entities) {
		fireEvent(BizServiceEvent.PRE_UPDATE, entities);
	}

	protected void firePostUpdateEntitiesEvent(Object entities) {
		fireEvent(BizServiceEvent.POST_UPDATE, entities);
	}

	protected void firePreDeleteEntitiesEvent(Object entities) {
		fireEvent(BizServiceEvent.PRE_DELETE, entities);
	}

	protected void firePostDeleteEntitiesEvent(Object entities) {
		fireEvent(BizServiceEvent.POST_DELETE, entities);
	}

	private void fireEvent(int type, Object entities) {
		// An event carries the service id and a type constant; entities is passed through as
		// given, whether one entity, a list or an array.
		BizServiceEvent event = new BizServiceEvent(getServiceId(), type);
		event.setEntity(entities);
		fireEvent(event);
	}

	/**
	 * 通知登记在本服务ID下的所有监听者. 监听者的异常只记录, 不影响其他监听者.
	 */
	protected void fireEvent(BizServiceEvent event) {
		for (IBizServiceListener listener : BizServiceRegistry.getServiceListeners(getServiceId())) {
			// Catching per listener keeps one failing listener from stopping the rest or aborting
			// the service call.
			try {
				// Any type other than the six built-in constants goes to onCustomEvent, e.g. the
				// type 520 used in BizServiceRegistryTest.
				switch (event.getEventType()) {
				case BizServiceEvent.PRE_ADD:
					listener.preAddEntities(event);
					break;
				case BizServiceEvent.POST_ADD:
					listener.postAddEntities(event);
					break;
				case BizServiceEvent.PRE_UPDATE:
					listener.preUpdateEntities(event);
					break;
				case BizServiceEvent.POST_UPDATE:
					listener.postUpdateEntities(event);
					break;
				case BizServiceEvent.PRE_DELETE:
					listener.preDeleteEntities(event);
					break;
				case BizServiceEvent.POST_DELETE:
					listener.postDeleteEntities(event);
					break;
				default:
					listener.onCustomEvent(event);
				}
			} catch (RuntimeException e) {
				logger.error("Listener of " + getServiceId() + " failed on event " + event.getEventType(), e);
			}
		}
	}
}
