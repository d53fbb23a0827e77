/*
 * Checks AbstractBizService through a list-backed service: lookup by id, which events reach a
 * listener registered under that id, and the begin, commit and rollback calls each public method
 * makes.
 */
package com.dorratia.solarrcp.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.dorratia.base.search.ISearch;
import com.dorratia.base.search.Search;
import com.dorratia.base.search.SearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

public class BizServiceRegistryTest {
	/** keeps entities in a list; the transaction calls are recorded */
	static class NameService extends AbstractBizService<String> {
		/**
		 * store keeps entities in insertion order; calls records each transaction step so the
		 * sequence can be asserted.
		 */
		final List<String> store = new ArrayList<String>();
		final List<String> calls = new ArrayList<String>();

		public String getServiceId() {
			return "test.NameService";
		}

		protected void beginTransaction() {
			calls.add("begin");
		}

		protected void commitTransaction() {
			calls.add("commit");
		}

		protected void rollbackTransaction() {
			calls.add("rollback");
		}

		protected String doAdd(String e) {
			store.add(e);
			return e;
		}

		protected String[] doAdd(Collection<String> es) {
			store.addAll(es);
			return es.toArray(new String[0]);
		}

		/**
		 * Throwing for an entity not in store is how the rollback test forces a failure inside the
		 * transaction.
		 */
		protected String doUpdate(String e) {
			if (!store.contains(e))
				throw new IllegalStateException("not stored: " + e);
			return e;
		}

		protected String[] doUpdate(Collection<String> es) {
			return es.toArray(new String[0]);
		}

		protected boolean doDelete(String e) {
			return store.remove(e);
		}

		protected void doDelete(Collection<String> es) {
			store.removeAll(es);
		}

		/**
		 * The search is ignored; the live store list itself is returned.
		 */
		public List<String> executeQuery(Search search) {
			return store;
		}

		public SearchResult<String> executeQueryAndCount(Search search) {
			return new SearchResult<String>(store, store.size());
		}

		public int count(ISearch search) {
			return store.size();
		}

		/**
		 * persistOnly calls doAdd directly, with no events and no transaction calls.
		 */
		public String persistOnly(String e) {
			return doAdd(e);
		}

		public Collection<String> persistOnly(Collection<String> es) {
			return Arrays.asList(doAdd(es));
		}

		public List<String> getAllEntities() {
			return store;
		}
	}

	@Test
	public void lookupByIdAndEventsToListenersOfThatId() {
		final List<String> seen = new ArrayList<String>();
		IBizServiceListener listener = new BizServiceListenerAdapter() {
			public void postAddEntities(BizServiceEvent e) {
				seen.add("add" + e.getEntities());
			}

			public void postDeleteEntities(BizServiceEvent e) {
				seen.add("delete" + e.getEntities());
			}

			public void onCustomEvent(BizServiceEvent e) {
				seen.add(e.getEventType() + "" + e.getEntities());
			}
		};
		// a listener may come before its service
		BizServiceRegistry.registerServiceListener("test.NameService", listener);
		NameService service = new NameService();
		BizServiceRegistry.register(service);
		assertSame(service, BizServiceRegistry.get("test.NameService"));
		assertNull(BizServiceRegistry.get("test.Other"));

		NameService found = (NameService) BizServiceRegistry.get("test.NameService");
		// a and b are added in one transaction: one begin/commit pair and one event whose entities
		// print as [a, b].
		found.add(Arrays.asList("a", "b"));
		// With beginTrans false, c is stored and its post-add event fires, but no begin or commit
		// is recorded.
		found.add("c", false);
		// x isn't stored, so doDelete returns false: a begin/commit pair is still recorded, but no
		// delete event.
		assertEquals(false, found.delete("x"));
		found.delete("a");
		BizServiceEvent custom = new BizServiceEvent(found.getServiceId(), 520);
		custom.setEntity(new String[] { "b", "c" });
		// 520 matches no built-in type, so the listener's onCustomEvent receives it.
		found.fireEvent(custom);
		BizServiceRegistry.unRegisterServiceListener("test.NameService", listener);
		// After unregistering, d is still added in its own transaction, but nothing reaches seen.
		found.add("d");

		assertEquals(Arrays.asList("add[a, b]", "add[c]", "delete[a]", "520[b, c]"), seen);
		// Four pairs come from the list add, delete x, delete a and add d; the add of c opened
		// none.
		assertEquals(Arrays.asList("begin", "commit", "begin", "commit", "begin", "commit", "begin", "commit"), found.calls);
		assertEquals(Arrays.asList("b", "c", "d"), found.store);
	}

	/** An update that fails ends the transaction that it opened, and the next call opens its own. */
	@Test
	public void failedUpdateRollsBackItsTransaction() {
		NameService service = new NameService();
		try {
			// Updating the unstored x throws inside the transaction, which is rolled back before
			// the exception arrives here.
			service.update("x");
			fail();
		} catch (IllegalStateException expected) {
		}
		service.add("y");
		assertEquals(Arrays.asList("begin", "rollback", "begin", "commit"), service.calls);
	}
}
