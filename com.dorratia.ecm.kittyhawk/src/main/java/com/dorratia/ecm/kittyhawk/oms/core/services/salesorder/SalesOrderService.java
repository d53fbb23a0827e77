/*
 * Stores and syncs sales orders and their lines through the sales order DAO. Each write begins a
 * transaction, rolls back and rethrows on a RuntimeException, commits, and then fires a service
 * event and, for some writes, records operation logs. Downloaded orders go through saveOrders,
 * which calls prepareOrders. prepareOrders matches each order to a stored one by external order
 * code and shop, folds changes in through mergeOrderInfo, mergeStatus and mergeOrderLines, shares
 * contacts, and recomputes the status of merged master orders before the batch is added. The
 * line-editing methods recalculate totals on the child order and its master through
 * SalesOrderTotals, and share one lazily cached line service.
 */
package com.dorratia.ecm.kittyhawk.oms.core.services.salesorder;

import com.dorratia.base.dao.jpa.GeneralDAO;
import com.dorratia.core.lang.IThreadLocalResource;
import com.dorratia.core.lang.UAException;
import com.dorratia.core.string.StringUtil;
import com.dorratia.core.utils.BigDecimalUtil;
import com.dorratia.ecm.kittyhawk.Activator;
import com.dorratia.ecm.kittyhawk.AbstractCrudService;
import com.dorratia.ecm.kittyhawk.crm.core.services.ContactsService;
import com.dorratia.ecm.kittyhawk.core.services.LimitationReachedException;
import com.dorratia.ecm.kittyhawk.core.services.OperationLogService;
import com.dorratia.ecm.kittyhawk.dao.manager.DaoManager;
import com.dorratia.ecm.kittyhawk.model.common.EntityIssueLevel;
import com.dorratia.ecm.kittyhawk.model.common.OperationLog;
import com.dorratia.ecm.kittyhawk.model.common.OperationType;
import com.dorratia.ecm.kittyhawk.model.crm.Contacts;
import com.dorratia.ecm.kittyhawk.model.crm.NetworkNameType;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderLine;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderStatus;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderType;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;
import com.dorratia.ecm.kittyhawk.oms.core.query.SalesOrderQuery;
import com.dorratia.ecm.kittyhawk.oms.core.dao.SalesOrderDao;
import com.dorratia.ecm.kittyhawk.oms.core.services.OrderDownloadResult;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderActions;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderLineService;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderSyncEvent;
import com.dorratia.ecm.kittyhawk.oms.core.services.salesorder2.SalesOrderHierarchy;
import com.dorratia.ecm.kittyhawk.oms.core.services.salesorder2.SalesOrderNumberGenerator;
import com.dorratia.ecm.kittyhawk.oms.core.services.salesorder2.SalesOrderTotals;
import com.dorratia.solarrcp.core.service.BizServiceEvent;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Exposes the sales order service interface and the thread-local resource interface. The DAO is
 * never held in a field; it is fetched from DaoManager each time it is needed.
 */
public class SalesOrderService extends AbstractCrudService<SalesOrder, Long, SalesOrderDao> implements
		com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderService, IThreadLocalResource
{
	/**
	 * Starts as null and is filled in by getLineService on first use; no other member of this
	 * class assigns it.
	 */
	private SalesOrderLineService lineService = null;

	@Override
	protected SalesOrderDao getDao()
	{
		// Looked up anew on each call, so release() and every query use whatever DAO the manager
		// returns at that moment.
		return (SalesOrderDao) DaoManager.getDao(SalesOrderDao.class);
	}

	public String getServiceId()
	{
		return "com.dorratia.ecm.oms.SalesOrderService";
	}
	
	@Override
	public void release()
	{
		// Only a DAO that is itself a thread-local resource is released; for any other DAO this
		// method does nothing.
		if(getDao() instanceof IThreadLocalResource)
		{
			((IThreadLocalResource)getDao()).release();
		}
	}

	private void logOperation(OperationLog log)
	{
		// The log service is looked up in the registry on every call rather than cached, unlike
		// the line service.
		OperationLogService optLogService = (OperationLogService) BizServiceRegistry
				.get("com.dorratia.ecm.kittyhawk.core.services.OperationLogService");
		optLogService.addOperationLog(log);
	}

	private void logOperations(List<OperationLog> logs)
	{
		OperationLogService optLogService = (OperationLogService) BizServiceRegistry
				.get("com.dorratia.ecm.kittyhawk.core.services.OperationLogService");
		optLogService.addOperationLogs(logs);
	}

	private SalesOrderLineService getLineService()
	{
		// The registry is consulted only while the field is null, so later calls reuse the first
		// instance found.
		if (lineService == null)
			lineService = (SalesOrderLineService) BizServiceRegistry.get("com.dorratia.ecm.oms.SalesOrderLineService");
		return lineService;
	}

	@Override
	public SalesOrder findSalesOrder(Long orderId)
	{
		return getDao().find(orderId);
	}

	@Override
	public int countOrders(Shop shop)
	{
		return getDao().countByShop(shop, false);
	}

	@Override
	public BigDecimal getTotalQuantity(SalesOrder salesOrder)
	{
		if(salesOrder == null)
			throw new IllegalArgumentException("Order can not be null.");
		
		// Starts at zero, so an order with no lines yields zero. Lines with quantities 2 and 3
		// give 5. Each line needs a non-null quantity, because BigDecimal.add rejects null.
		BigDecimal totalQty = BigDecimal.ZERO;
		BigDecimal qtyOrdered = null;
		Set<SalesOrderLine> orderLines = salesOrder.getOrderLines();
		for(SalesOrderLine line : orderLines)
		{
			qtyOrdered = line.getQuantityOrdered();
			totalQty = totalQty.add(qtyOrdered);			
		}
		return totalQty;
	}

	@Override
	public List<SalesOrder> markExpressPrinted(List<SalesOrder> orders)
	{
		// Orders in statuses 31-35 are moved to the configured status after the express waybill is printed.
		int printedStatus = Activator.getDefault().getPreferenceStore().getInt("orderStatusAfterExpressPrint");
		// The status text is used only in the log comment for orders whose status is changed.
		String statusText = SalesOrderStatus.getOrderStatusText(printedStatus);
		
		// One timestamp is shared by the whole batch, so every order gets the same print date.
		Date printDate = new Date();
		List<OperationLog> logs = new ArrayList<OperationLog>();
		for (SalesOrder order : orders)
		{
			// A preference value of -1 turns off the status change. The printed flag, the date and
			// the print log entry below are still applied to every order, so an order can get two
			// log entries.
			if(printedStatus != -1 && (order.getOrderStatus() == SalesOrderStatus.NEW || 
					order.getOrderStatus() == SalesOrderStatus.AWAITING_CONFIRM ||
					order.getOrderStatus() == SalesOrderStatus.AWAITING_PAYMENT ||
					order.getOrderStatus() == SalesOrderStatus.AWAITING_PICKING ||
					order.getOrderStatus() == SalesOrderStatus.AWAITING_PACKING))
			{
				order.setOrderStatus(printedStatus);
				
				OperationLog log = new OperationLog(OperationType.PROCESS_SALES_ORDER, 
						order.getId().toString(), SalesOrderActions.CHANGE_STATUS.getActionName());
				log.setComments("打印快递单后，改变订单状态为" + statusText);
				logs.add(log);
			}
			
			order.setIsExpressPrinted(Boolean.TRUE);
			order.setDateExpressPrinted(printDate);
			
			String opName = SalesOrderActions.PRINT_EXPRESS_WAYBILL.getActionName();
			OperationLog log = new OperationLog(OperationType.PROCESS_SALES_ORDER, order.getId().toString(), opName);
			logs.add(log);
		}
		
		// Fields are changed in memory before the transaction starts. If the update fails, the
		// passed-in orders keep the new status and flag even though nothing was stored.
		beginTransaction();
		SalesOrder[] updateResult;
		try
		{
			updateResult = super.doUpdate(orders);
		}
		catch (RuntimeException e)
		{
			rollbackTransaction();
			throw e;
		}
		commitTransaction();
		
		// The event carries the instances returned by doUpdate, not the ones passed in, and it
		// fires only after the commit. Logs are written after listeners have run.
		BizServiceEvent event = new BizServiceEvent(getServiceId(), 520);
		List<SalesOrder> retOrders = Arrays.asList(updateResult);
		event.setEntity(retOrders);
		this.fireEvent(event);
		
		logOperations(logs);
		
		return retOrders;
	}

	@Override
	public List<SalesOrder> findOrdersByShop(Shop shop)
	{
		return this.executeQuery(SalesOrderQuery.findByShop(shop, null));
	}

	@Override
	public List<SalesOrder> findUnpaidOrders(Shop shop)
	{
		return this.executeQuery(SalesOrderQuery.findByShop(shop, SalesOrderStatus.AWAITING_PAYMENT));
	}

	@Override
	public SalesOrder add(SalesOrder order, boolean beginTrans)
	{
		// A positive value returned by checkLoginStatus caps the number of stored orders; zero or
		// less means no cap. With a cap of 100 and 100 stored orders, the add is refused before
		// any work is done.
		int count = checkLoginStatus();
		if (count > 0 && getDao().count() >= count)
		{
			throw new LimitationReachedException();
		}

		// The pre-add event fires before any transaction, so listeners run even when the add later
		// fails.
		this.firePreAddEntitiesEvent(order);

		// This method opens and commits its own transaction only when beginTrans is true.
		if (beginTrans)
			beginTransaction();
		SalesOrder result;
		try
		{
			// Order matters: new lines are stored first so the order points at persisted lines,
			// then stored references are merged, then a code is assigned, then the order is added.
			// Unlike saveOrders, any existing order code is always replaced here.
			persistNewLines(order);
			mergeReferences(order);
			generateOrderCode(order);
			result = doAdd(order);
		}
		catch (RuntimeException e)
		{
			if (beginTrans)
				rollbackTransaction();
			throw e;
		}
		// When beginTrans is false, the caller owns the commit or rollback; exceptions still
		// propagate unchanged.
		if (beginTrans)
			commitTransaction();

		this.firePostAddEntitiesEvent(result);

		return result;
	}

	@Override
	public OrderDownloadResult saveOrders(List<SalesOrder> orders, Shop shop)
	{
		int limitated = checkLoginStatus();
		int count = getDao().count();
		if (limitated > 0 && count >= limitated)
		{
			throw new LimitationReachedException();
		}
		boolean shouldFireEvent = false;
		OrderDownloadResult odResult = null;
		try
		{
			// The transaction is begun inside the try, so a failure while preparing also goes to
			// the rollback branch.
			beginTransaction();
			odResult = prepareOrders(orders, shop);
			List<SalesOrder> prepareOrders = odResult.getOrders();
			if (prepareOrders != null && prepareOrders.size() > 0)
			{
				int addNum = 0;
				for (Iterator<SalesOrder> itr = prepareOrders.iterator(); itr.hasNext();)
				{
					SalesOrder o = itr.next();
					// Only new orders, those without a valid id, count against the cap; updates to
					// stored orders are always kept. With a cap of 100 and 98 stored, the first
					// two new orders are kept and the third is dropped, because 100 <= 98 + 2.
					if (limitated > 0 && !o.validId())
					{
						// New orders beyond the limit are dropped.
						if (limitated <= count + addNum)
						{
							// Removing through the iterator drops the order from the list held by
							// odResult, so the returned result no longer contains it.
							itr.remove();
							continue;
						}
						else
						{
							addNum++;
						}
					}
					persistNewLines(o);
					// Stored orders keep their existing code; only orders without one get a new
					// number.
					if (StringUtil.isEmptyOrNull(o.getOrderCode()))
						generateOrderCode(o);
				}
				if (limitated > 0)
				{
					// With a cap in force, the new count is replaced by the number actually kept.
					// Without a cap, the count computed by prepareOrders stands.
					odResult.setNewNum(addNum);
				}
				super.doAdd(prepareOrders);

				shouldFireEvent = true;
			}
		}
		catch (RuntimeException e)
		{
			// Nothing of a batch that failed is stored; the commit below then finds no transaction.
			rollbackTransaction();
			throw e;
		}
		finally
		{
			commitTransaction();
		}

		if (shouldFireEvent)
		{
			// Fired only when at least one order was prepared. The total is the number of incoming
			// orders, whether or not they were new or changed.
			SalesOrderSyncEvent event = new SalesOrderSyncEvent(getServiceId(), 501);
			event.setTotalNum(odResult.getTotalNum());
			event.setNewNum(odResult.getNewNum());
			this.fireEvent(event);
		}
		return odResult;
	}

	/**
	 * Applies only to merged master orders. Child statuses are folded with getEarlierOrderStatus,
	 * starting from COMPLETED, so an empty child collection leaves the fold at COMPLETED.
	 */
	public void adjustMergedOrderStatus(SalesOrder order)
	{
		if (order.getOrderType() != SalesOrderType.MERGED_MASTER_ORDER)
			return;
		int status = SalesOrderStatus.COMPLETED;
		Collection<SalesOrder> refOrders = order.getRefOrders();
		boolean hasNonCancelled = false;
		for (SalesOrder o : refOrders)
		{
			status = SalesOrderStatus.getEarlierOrderStatus(status, o.getOrderStatus());
			if (status != SalesOrderStatus.CANCELLED)
			{
				hasNonCancelled = true;
			}
		}

		if (status == SalesOrderStatus.NEW || status == SalesOrderStatus.UNCERTAIN)
		{
			// These statuses are left unchanged.
		}
		else if (status == SalesOrderStatus.CANCELLED)
		{
			// Only a folded result of CANCELLED changes the master. Any other result, such as
			// COMPLETED or an awaiting state, leaves the master as it is.
			order.setOrderStatus(SalesOrderStatus.CANCELLED);
			if (hasNonCancelled)
			{
				order.setEntityIssueLevel(EntityIssueLevel.WARNING);
				// The issue text says that the merged order was cancelled while some child orders
				// were not, and asks the user to check whether the order should be split.
				order.setEntityIssueDesc("该合并订单被取消，但是还有未被取消的子订单，请检查是否需要分拆订单进行处理！");
			}
		}
	}

	/**
	 * Returns the orders to persist plus counts, and stores nothing itself; saveOrders runs it
	 * inside its transaction. Incoming orders with an empty external code are never matched, so
	 * they are always treated as new.
	 */
	public OrderDownloadResult prepareOrders(List<SalesOrder> orders, Shop shop)
	{
		int newNum = 0;
		int updateNum = 0;
		int statusChangeNum = 0;
		int abnormalNum = 0;
		OrderDownloadResult result = new OrderDownloadResult();
		ContactsService contactsService = (ContactsService) BizServiceRegistry.get("com.dorratia.ecm.crm.ContactsService");
		List<SalesOrder> odPersistList = new ArrayList<SalesOrder>();
		List<SalesOrder> prepareChangedMasterOrders = new ArrayList<SalesOrder>();
		// Keyed by the buyer's trade IM id, so several new orders from one buyer in a single batch
		// share one new Contacts object instead of each bringing its own.
		Map<String, Contacts> newContactsByImId = new HashMap<>();
		for (Iterator<SalesOrder> itr = orders.iterator(); itr.hasNext();)
		{
			SalesOrder o = itr.next();
			o.setShopSource(shop);
			SalesOrder storedOrder = null;
			if (!StringUtil.isEmptyOrNull(o.getExtOrderCode()))
				storedOrder = getDao().findByExtOrderCode(o.getExtOrderCode(), o.getShopSource(), true);
			if (storedOrder == null)
			{
				newNum++;

				Contacts sharedContacts = null;
				NetworkNameType netNameType = contactsService.getNetworkNameType(o.getShopSource());
				Contacts downloaded = o.getContacts();
				
				// Each new incoming order must carry a contacts object, because its IM id is read
				// without a null check.
				String contactIMId = downloaded.getTradeIMID(netNameType);

				Contacts existCts = contactsService.findByTradeIMID(netNameType, contactIMId);
				if (existCts != null)
				{
					o.setContacts(existCts);
				}
				else
				{
					sharedContacts = newContactsByImId.get(contactIMId);
					if (sharedContacts == null)
						newContactsByImId.put(contactIMId, o.getContacts());
					else
						o.setContacts(sharedContacts);
				}
				odPersistList.add(o);
			}
			else if (mergeOrderInfo(storedOrder, o, result))
			{
				odPersistList.add(storedOrder);
			}
		}

		// Second pass: the master of each non-master order has its status recomputed once per
		// batch, tracked in prepareChangedMasterOrders, and is then added for saving.
		for (SalesOrder o : odPersistList)
		{
			if (!SalesOrderHierarchy.isMasterOrder(o))
			{
				SalesOrder master = o.getParentOrder();
				if (!prepareChangedMasterOrders.contains(master))
				{
					adjustMergedOrderStatus(master);
					prepareChangedMasterOrders.add(master);
					if (o.getOrderStatus() == SalesOrderStatus.CANCELLED)
					{
						statusChangeNum++;
					}
				}
			}
		}
		if (prepareChangedMasterOrders.size() > 0)
		{
			odPersistList.addAll(prepareChangedMasterOrders);
		}
		int count = orders.size();
		// Everything persisted that is not new counts as changed, including the masters appended
		// above. For example, 5 new orders, 2 changed stored orders and 1 master give 8 - 5 = 3.
		int changedNum = odPersistList.size() - newNum;

		result.setOrders(odPersistList);
		result.setTotalNum(count);
		result.setNewNum(newNum);
		result.setUpdateNum(changedNum);
		result.setStatusChangeNum(statusChangeNum);

		return result;
	}

	/**
	 * src is the stored order, which is modified in place; target is the downloaded copy. Returns
	 * true when any stored field changed. A downloaded status of UNCERTAIN makes the whole
	 * download be ignored.
	 */
	private boolean mergeOrderInfo(SalesOrder src, SalesOrder target, OrderDownloadResult result)
	{
		boolean dirty = false;
		boolean cancelExpressPrint = false;
		// Captured before any change, because both line merging and the cancel-print check depend
		// on the status before the merge.
		int oldStatus = src.getOrderStatus();
		
		if (target.getOrderStatus() == SalesOrderStatus.UNCERTAIN)
		{
			return false;
		}

		if (!src.getOrderStatus().equals(target.getOrderStatus()))
		{
			int mergedStatus = mergeStatus(src.getOrderStatus(), target.getOrderStatus());
			if (src.getOrderStatus() != mergedStatus)
			{
				src.setOrderStatus(mergedStatus);

				dirty = true;
				if (isCancelableTransition(oldStatus, mergedStatus))
				{
					cancelExpressPrint = true;
				}
			}
		}
		
		// Update external order status.
		String newExtOrdStatus = target.getExtOrderStatus();
		String oldExtOrdStatus = src.getExtOrderStatus();
		// The comparison ignores case, so a change in case alone is not an update. A null
		// downloaded status never erases a stored one; it is copied only when the stored value is
		// also null.
		if (!StringUtil.equalsIgnoreCase(oldExtOrdStatus, newExtOrdStatus))
		{
			if (oldExtOrdStatus == null || newExtOrdStatus != null)
			{
				src.setExtOrderStatus(newExtOrdStatus);
				dirty = true;
			}
		}
		
		// Payment code and method are filled only while the stored code is empty; an existing
		// payment code is never overwritten.
		if (StringUtil.isEmptyOrNull(src.getPaymentCode()))
		{
			if (!StringUtil.isEmptyOrNull(target.getPaymentCode()))
			{
				src.setPaymentCode(target.getPaymentCode());
				src.setPaymentMethod(target.getPaymentMethod());
				dirty = true;
			}
		}

		// The paid date is set once and also sets the paid flag. Later downloads cannot change it;
		// the same holds for the buyer-receipt date below.
		if (src.getDatePaid() == null)
		{
			Date datePaid = target.getDatePaid();
			if (datePaid != null)
			{
				src.setDatePaid(datePaid);
				src.setIsPaid(Boolean.TRUE);
				dirty = true;
			}
		}
		if (src.getDateBuyerConfirmReceive() == null)
		{
			Date buyerRcv = target.getDateBuyerConfirmReceive();
			if (buyerRcv != null)
			{
				src.setDateBuyerConfirmReceive(buyerRcv);
				src.setIsBuyerConfirmReceive(Boolean.TRUE);
				dirty = true;
			}
		}
		
		// Lines are merged only while the stored order was new or awaiting confirmation or payment
		// before this merge.
		if(oldStatus == SalesOrderStatus.NEW || oldStatus == SalesOrderStatus.AWAITING_CONFIRM 
				|| oldStatus == SalesOrderStatus.AWAITING_PAYMENT)
		{
			dirty = mergeOrderLines(src, target) ? true : dirty;
		}
		
		if (cancelExpressPrint)
			result.increaseCancelExpressPrintNum();

		return dirty;
	}
	
	/**
	 * Decides which status a stored order moves to. AWAITING_PAYMENT, COMPLETED, CANCELLED and
	 * AWAITING_REFUNDING always win. AWAITING_SHIPPING wins only over the four awaiting states
	 * listed, and SHIPPED also wins over AWAITING_SHIPPING. Stored SHIPPED with downloaded
	 * AWAITING_SHIPPING stays SHIPPED, and stored NEW with downloaded SHIPPED stays NEW.
	 */
	private int mergeStatus(int srcStatus, int targetStatus)
	{
		int mergedStatus = srcStatus;
		
		if(targetStatus == SalesOrderStatus.AWAITING_PAYMENT)
		{
			mergedStatus = targetStatus;
		}
		else if(targetStatus == SalesOrderStatus.AWAITING_SHIPPING)
		{
			if(srcStatus == SalesOrderStatus.AWAITING_CONFIRM ||
					srcStatus == SalesOrderStatus.AWAITING_PAYMENT ||
					srcStatus == SalesOrderStatus.AWAITING_PACKING ||
					srcStatus == SalesOrderStatus.AWAITING_PICKING)
			{
				mergedStatus = targetStatus;
			}
		}
		else if(targetStatus == SalesOrderStatus.SHIPPED)
		{
			if(srcStatus == SalesOrderStatus.AWAITING_CONFIRM ||
					srcStatus == SalesOrderStatus.AWAITING_PAYMENT ||
					srcStatus == SalesOrderStatus.AWAITING_PACKING ||
					srcStatus == SalesOrderStatus.AWAITING_PICKING||
					srcStatus == SalesOrderStatus.AWAITING_SHIPPING)
			{
				mergedStatus = targetStatus;
			}
		}
		else if (targetStatus == SalesOrderStatus.COMPLETED)
		{
			mergedStatus = targetStatus;
		}
		else if (targetStatus == SalesOrderStatus.CANCELLED)
		{
			mergedStatus = targetStatus;
		}		
		else if (targetStatus == SalesOrderStatus.AWAITING_REFUNDING)
		{
			mergedStatus = targetStatus;
		}
		
		return mergedStatus;
	}
	
	/**
	 * Each stored line is paired with the first downloaded line of the same sales name, ignoring
	 * case. Stored lines with no match are left alone, and downloaded-only lines are not added.
	 */
	private boolean mergeOrderLines(SalesOrder srcOrder, SalesOrder targetOrder)
	{
		boolean dirty = false;
		
		Set<SalesOrderLine> lines = srcOrder.getOrderLines();
		Set<SalesOrderLine> targetLines = targetOrder.getOrderLines();
		for(SalesOrderLine line : lines)
		{
			for(SalesOrderLine tLine : targetLines)
			{
				if(StringUtil.equalsIgnoreCase(line.getSalesName(), tLine.getSalesName()))
				{
					boolean lineDirty = false;
					
					BigDecimal oldListPrice = BigDecimalUtil.getBigDecimal(line.getListPrice());
					BigDecimal newListPrice = BigDecimalUtil.getBigDecimal(tLine.getListPrice());
					// BigDecimal.equals also compares scale, so 1.0 against 1.00 counts as a
					// change and is overwritten.
					if(!oldListPrice.equals(newListPrice))
					{
						line.setListPrice(newListPrice);
						lineDirty = true;
					}
					
					BigDecimal oldQty = BigDecimalUtil.getBigDecimal(line.getQuantityOrdered());
					BigDecimal newQty = BigDecimalUtil.getBigDecimal(tLine.getQuantityOrdered());
					if(!oldQty.equals(newQty))
					{
						line.setQuantityOrdered(newQty);
						lineDirty = true;
					}
					
					BigDecimal oldDiscountAmt = BigDecimalUtil.getBigDecimal(line.getDiscountAmount());
					BigDecimal newDiscountAmt = BigDecimalUtil.getBigDecimal(tLine.getDiscountAmount());
					if(!oldDiscountAmt.equals(newDiscountAmt))
					{
						line.setDiscountAmount(newDiscountAmt);
						lineDirty = true;
					}
					
					if(lineDirty)
					{
						// The subtotal is recalculated only when price, quantity or discount
						// changed.
						line.calSubTotal();
						dirty = true;
					}
					
					break;
				}
			}
		}
		
		//如果商品条目数量不一致，则发出警告提示
		int orgLineNum = lines.size();
		int newLineNum = targetLines.size();
		// A different line count flags a warning and marks the order dirty even when no values
		// changed. For example, 3 downloaded lines against 2 stored lines produces a text naming 3
		// and 2.
		if(newLineNum != orgLineNum)
		{
			srcOrder.setEntityIssueLevel(EntityIssueLevel.WARNING);
			StringBuilder sb = new StringBuilder();
			sb.append("在订单同步过程中，发现外部商城中该订单下有【");
			sb.append(newLineNum).append("】类商品。\n");
			sb.append("而本系统中有【").append(orgLineNum).append("】类商品，请检查是否存在问题！");
			srcOrder.setEntityIssueDesc(sb.toString());
			dirty = true;
		}
		
		return dirty;
	}
	
	/**
	 * Returns true only for a move from NEW, AWAITING_PAYMENT or UNCERTAIN into one of the six
	 * fulfilment or completion states listed. NEW to SHIPPED gives true; NEW to CANCELLED gives
	 * false.
	 */
	private boolean isCancelableTransition(int preStatus, int newStatus)
	{
		boolean cancelExpressPrint = false;

		if (preStatus == SalesOrderStatus.NEW || preStatus == SalesOrderStatus.AWAITING_PAYMENT || preStatus == SalesOrderStatus.UNCERTAIN)
		{
			switch (newStatus)
			{
			case SalesOrderStatus.COMPLETED:
			case SalesOrderStatus.AWAITING_PICKING:
			case SalesOrderStatus.AWAITING_PACKING:
			case SalesOrderStatus.AWAITING_SHIPPING:
			case SalesOrderStatus.SHIPPED:
			case SalesOrderStatus.AWAITING_RATING:
				cancelExpressPrint = true;
				break;
			default:
				cancelExpressPrint = false;
				break;
			}
		}

		return cancelExpressPrint;
	}

	@Override
	public void removeOrderLines(SalesOrder targetOrder, List<SalesOrderLine> lines, String reason)
	{
		if(targetOrder == null)
			throw new IllegalArgumentException("Master order can not be null.");
		
		if(lines == null)
			throw new IllegalArgumentException("Sales Order line list can not be null.");
		
		// An empty list returns before any transaction is begun.
		int removedNum = lines.size();
		if(removedNum == 0)
			return;
		
		beginTransaction();
		// A set, so that a child order owning several of the removed lines is saved only once.
		Set<SalesOrder> orders = new HashSet<SalesOrder>();
		
		if(targetOrder.getOrderType() == SalesOrderType.MERGED_MASTER_ORDER)
		{
			// For a merged master, each line is removed from the child order that owns it. Child
			// totals are recomputed first and the master totals last, so the master sums the
			// updated children.
			boolean accFreight = getPreferences().getBoolean("accFreightInMergeOrder");
			for (SalesOrderLine line : lines)
			{
				SalesOrder child = line.getSalesOrder();
				child.removeOrderLine(line);
				SalesOrderTotals.calculateTotals(child);
				orders.add(child);
			}
			SalesOrderTotals.calculateMasterTotals(targetOrder, accFreight);
			orders.add(targetOrder);
		}
		else
		{
			for (SalesOrderLine line : lines)
				targetOrder.removeOrderLine(line);
			SalesOrderTotals.calculateTotals(targetOrder);
			orders.add(targetOrder);
		}
		
		SalesOrder[] result;
		try
		{
			// The line service deletes without opening its own transaction, so the deletion and
			// the order updates commit or roll back together.
			getLineService().delete(lines, false);
			result = super.doUpdate(orders);
		}
		catch (RuntimeException e)
		{
			rollbackTransaction();
			throw e;
		}
		commitTransaction();
		
		BizServiceEvent event = new BizServiceEvent(getServiceId(), 502);
		// targetOrder is swapped for the updated instance found by equals, so the event and the
		// log use what doUpdate returned.
		for (SalesOrder order : result)
		{
			if (targetOrder.equals(order))
			{
				targetOrder = order;
				break;
			}
		}
		event.setEntity(targetOrder);
		fireEvent(event);
		
		//Log the removal for the target order.
    	String targetId = targetOrder.getId().toString();
    	String opName = SalesOrderActions.REMOVE_ORDERLINE_FROM_ORDER.getActionName();
    	OperationLog log = new OperationLog(OperationType.PROCESS_SALES_ORDER, targetId, opName);
    	// The log records the number of lines removed and the reason, with a null reason written
    	// as empty.
    	log.setComments("删除了" + removedNum + "件商品: " + StringUtil.nullToEmpty(reason));
    	logOperation(log);
	}

	@Override
	public SalesOrder findOrderOfLines(List<SalesOrderLine> lines) throws UAException
	{
		// Every line must resolve to the same root order, or a UAException is thrown; an empty
		// list returns null.
		SalesOrder result = null;
		for(SalesOrderLine line : lines)
		{
			SalesOrder order = findOrderByLine(line); 
			if(result == null)
			{
				result = order;
			}
			else if(!result.equals(order))
			{
				throw new UAException("操作的商品不属于同一个订单!");
			}
		}
		return result;
	}

	@Override
	public SalesOrder findOrderByLine(SalesOrderLine line)
	{
		return SalesOrderHierarchy.getLineRootOrder(line);
	}

	@Override
	public void updateLine(SalesOrderLine line, boolean recalc)
	{
		if(line == null)
			throw new IllegalArgumentException("Order Line can not be null.");
		
		// When recalc is false the orders are saved again with their totals unchanged.
		boolean accFreight = getPreferences().getBoolean("accFreightInMergeOrder");
		// A line on a master order saves just that order. A line on a child order saves the child
		// and its root master, in that order.
		List<SalesOrder> orders = new ArrayList<SalesOrder>();
		SalesOrder one = line.getSalesOrder();
		if (SalesOrderHierarchy.isMasterOrder(one))
		{
			if (recalc)
				SalesOrderTotals.calculateOrderTotals(one, accFreight);
			orders.add(one);
		}
		else
		{
			if (recalc)
				SalesOrderTotals.calculateTotals(one);
			orders.add(one);

			SalesOrder master = findOrderByLine(line);
			if (recalc)
				SalesOrderTotals.calculateMasterTotals(master, accFreight);
			orders.add(master);
		}
		
		beginTransaction();
		SalesOrder[] result;
		try
		{
			result = super.doUpdate(orders);
		}
		catch (RuntimeException e)
		{
			rollbackTransaction();
			throw e;
		}
		commitTransaction();
		
		// The event carries the first master order in the result; if none is found, no entity is
		// set.
		BizServiceEvent event = new BizServiceEvent(getServiceId(), 503);
		for (SalesOrder order : result)
		{
			if (SalesOrderHierarchy.isMasterOrder(order))
			{
				event.setEntity(order);
				break;
			}
		}
		fireEvent(event);
	}

	@Override
	public void addOrderLine(SalesOrder targetOrder, SalesOrderLine line)
	{
		// The line is added in memory before totals are computed, so the new totals include it.
		targetOrder.addOrderLine(line);
		
		boolean accFreight = getPreferences().getBoolean("accFreightInMergeOrder");
		List<SalesOrder> orders = new ArrayList<SalesOrder>();
		if (SalesOrderHierarchy.isMasterOrder(targetOrder))
		{
			SalesOrderTotals.calculateOrderTotals(targetOrder, accFreight);
			orders.add(targetOrder);
		}
		else
		{
			SalesOrderTotals.calculateTotals(targetOrder);
			orders.add(targetOrder);

			// Here the master is found from the order, whereas updateLine finds it from the line.
			SalesOrder master = SalesOrderHierarchy.getRootOrder(targetOrder);
			SalesOrderTotals.calculateMasterTotals(master, accFreight);
			orders.add(master);
		}
		
		beginTransaction();
		SalesOrder[] result;
		try
		{
			// Persisted inside the transaction; replaceOrderLine swaps the in-memory line for the
			// instance returned by persistOnly.
			replaceOrderLine(targetOrder, line);
			result = super.doUpdate(orders);
		}
		catch (RuntimeException e)
		{
			rollbackTransaction();
			throw e;
		}
		commitTransaction();

		BizServiceEvent event = new BizServiceEvent(getServiceId(), 503);
		for (SalesOrder o : result)
		{
			if (SalesOrderHierarchy.isMasterOrder(o))
			{
				event.setEntity(o);
				break;
			}
		}
		fireEvent(event);
	}

	private void replaceOrderLine(SalesOrder targetOrder, SalesOrderLine line)
	{
		targetOrder.removeOrderLine(line);
		line = getLineService().persistOnly(line);
		targetOrder.addOrderLine(line);
	}

	private void persistNewLines(SalesOrder order)
	{
		// A null line set leaves the order untouched.
		Set<SalesOrderLine> lines = order.getOrderLines();
		if (lines == null)
			return;
		List<SalesOrderLine> newLines = new ArrayList<SalesOrderLine>();

		Iterator<SalesOrderLine> iter = lines.iterator();
		while (iter.hasNext())
		{
			SalesOrderLine d = iter.next();
			// Lines without a valid id are taken out of the order and detached, stored through the
			// line service, and then added back as the returned instances. Lines that are already
			// stored stay in place.
			if (!d.validId())
			{
				iter.remove();
				d.setSalesOrder(null);
				newLines.add(d);
			}
		}

		if (newLines.size() > 0)
		{
			newLines = (List<SalesOrderLine>) getLineService().persistOnly(newLines);
			order.addOrderLines(newLines);
		}
	}

	@Override
	public Contacts saveContacts(SalesOrder order, Contacts contacts)
	{
		// Only the contacts are persisted; the order is just carried by the event. The persisted
		// instance is returned.
		ContactsService contactsService = (ContactsService) BizServiceRegistry.get("com.dorratia.ecm.crm.ContactsService");
		beginTransaction();
		try
		{
			contacts = contactsService.persistOnly(contacts);
		}
		catch (RuntimeException e)
		{
			rollbackTransaction();
			throw e;
		}
		commitTransaction();
		
		BizServiceEvent event = new BizServiceEvent(getServiceId(), 504);
		event.setEntity(order);
		fireEvent(event);
		
		return contacts;
	}

	private void generateOrderCode(SalesOrder order)
	{
		// Always overwrites any existing code with the generator's next number.
		order.setOrderCode(SalesOrderNumberGenerator.nextNumber());
	}

	@Override
	public int countContactOrders(Contacts contact)
	{
		return getDao().countByContact(contact, true);
	}

	/**
	 * Stored contacts, parent and referenced orders are replaced by the instances returned from
	 * merge; new, unsaved references are left as they are.
	 */
	private void mergeReferences(SalesOrder order)
	{
		GeneralDAO dao = DaoManager.getGeneralDao();

		Contacts contact = order.getContacts();
		if (contact != null && contact.validId())
		{
			contact = dao.merge(contact);
			order.setContacts(contact);
		}

		SalesOrder parent = order.getParentOrder();
		if (parent != null && parent.validId())
		{
			parent = dao.merge(parent);
			order.setParentOrder(parent);
		}

		Collection<SalesOrder> refs = order.getRefOrders();
		if (refs != null)
		{
			Set<SalesOrder> fixedSet = new HashSet<SalesOrder>();
			for (Iterator<SalesOrder> itr = refs.iterator(); itr.hasNext();)
			{
				SalesOrder o = itr.next();
				if (o.validId())
				{
					o = dao.merge(o);
					fixedSet.add(o);
					// Removal goes through the iterator, and the merged instances are added only
					// after the loop, so the collection is never changed while being iterated.
					itr.remove();
				}
			}

			if (fixedSet.size() > 0)
				refs.addAll(fixedSet);
		}
	}

}
