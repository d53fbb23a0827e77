/*
 * Reads Taobao sales orders one batch per call. The constructor passes the filter to
 * normalizeDateRange, then splits it by creation time into an ordered list of sub-filters:
 * archived ranges from TaobaoHttpUtils.splitByYear, then possibly one non-archived query. Each
 * read moves the shared cursor filterIndex through that list, skips sub-filters that return no
 * orders, and returns the first non-empty result, or null once the list is used up. Every read
 * after the first waits about five minutes before querying, and reset rewinds the cursor.
 */
package com.dorratia.ecm.sci.taobao.core;

import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.sci.connector.ConnectorListResult;
import com.dorratia.ecm.sci.connector.ISciConnectorReader;
import com.dorratia.ecm.sci.connector.filters.GetOrdersRequestFilter;
import com.dorratia.ecm.sci.exceptions.SciException;
import com.dorratia.ecm.sci.taobao.internal.core.DateRange;
import com.dorratia.ecm.sci.taobao.internal.core.TaobaoHttpUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class TaobaoSalesOrderReader implements ISciConnectorReader<SalesOrder>
{
  private TaobaoHttpConnector connector = null;
  private List<GetOrdersRequestFilter> filters = null;
  private int filterCount;
  private int filterIndex;

  public TaobaoSalesOrderReader(TaobaoHttpConnector connector, GetOrdersRequestFilter filter)
  {
    this.connector = connector;
    TaobaoHttpUtils.normalizeDateRange(filter);
    this.filters = splitByCreateTime(filter);
    this.filterCount = filters.size();
    this.filterIndex = 0;
  }

  /**
   * @see com.dorratia.ecm.sci.connector.ISciConnectorReader#read(org.eclipse.core.runtime.IProgressMonitor)
   */
  @Override
  public ConnectorListResult<SalesOrder> read(IProgressMonitor monitor) throws SciException,
      InterruptedException
  {
    ConnectorListResult<SalesOrder> result = null;

    // Once every sub-filter has been used, read keeps returning null until reset is called.
    if (filterIndex >= filterCount)
      return null;

    SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
    if (filterIndex > 0)
    {
      // The 300000 ms wait runs in 10000 ms slices: total = 30 slices, step = 100 / 30 = 3 units
      // each (90 of 100), n = 5 minutes; remainMinutes drops from 5 at i = 0 to 1 at i = 29.
      int sleepSpan = 10000;
      int total = 300000 / sleepSpan;
      int step = 100 / total;
      if (step < 1)
        step = 1;
      int n = 300000 / 60000;
      for (int i = 0; i < total; i++)
      {
        // 取消
        checkCancelled(subMonitor);

        // 每次间隔之前，打印当前进度
        int remainMinutes = n - (i * sleepSpan / 60000);
        subMonitor.setTaskName("约" + remainMinutes + "分钟后，开始下一次订单导出操作，请稍等...");
        Thread.sleep(sleepSpan);
        subMonitor.worked(step);
      }
      subMonitor.done();

      // A fresh 100-unit monitor for the query, with 10 units booked up front as in the first-read
      // branch; the query child gets the other 90.
      subMonitor = SubMonitor.convert(monitor, 100);
      subMonitor.worked(10);
    }
    else
    {
      subMonitor.worked(10);
    }

    // 依次使用各筛选条件查询，直到取得结果或筛选条件用尽
    while ((result == null || result.getTotalCount() <= 0) && filterIndex < filterCount)
    {
      try
      {
        GetOrdersRequestFilter filter = filters.get(filterIndex);
        result = connector.getSalesOrderList(filter, subMonitor.newChild(90));
        if (result == null || result.getTotalCount() <= 0)
        { // 重置进度
          subMonitor.done();
          subMonitor = SubMonitor.convert(monitor, 100);
          subMonitor.worked(10);
        }
      }
      finally
      { // 自增当前指针
        // Runs even when the connector throws, so a failing sub-filter is skipped rather than
        // retried by the next read.
        filterIndex++;
      }
    }

    // 所有筛选条件均无结果时返回null
    if (result == null || result.getTotalCount() <= 0)
    {
      if (monitor != null)
        monitor.done();
      result = null;
    }

    return result;
  }

  //
  // Private methods
  //

  /**
   * 分割筛选条件
   */
  private List<GetOrdersRequestFilter> splitByCreateTime(GetOrdersRequestFilter source)
  {
    Assert.isNotNull(source);

    List<GetOrdersRequestFilter> result = new ArrayList<GetOrdersRequestFilter>();

    Date start = source.getCreateTimeFrom();
    Date end = source.getCreateTimeTo();
    // With no start time the source filter itself, not a new instance, is the only sub-filter,
    // marked non-archived.
    if (start == null)
    { // 无需检查已归档的部分
      source.setArchive(false);
      result.add(source);
      return result;
    }

    Date archiveStart = TaobaoHttpUtils.defaultStartDate();
    if (!start.before(archiveStart))
    { // 开始时间不早于归档分界时间，无需分割
      source.setArchive(false);
      result.add(source);
      return result;
    }

    boolean isPartial = false;
    List<DateRange> dateRanges;
    // If the end is at or before the boundary, the whole span is archived; otherwise only start up
    // to the boundary is, and the rest goes to the trailing non-archived filter.
    if (end.before(archiveStart) || end.equals(archiveStart))
    { // 若该筛选的结束时间不晚于归档分界时间，则全部按归档部分分割
      dateRanges = TaobaoHttpUtils.splitByYear(start, end);
    }
    else
    { // 若该筛选的结束时间晚于归档分界时间，则需要进行分割处理
      dateRanges = TaobaoHttpUtils.splitByYear(start, archiveStart);
      isPartial = true;
    }

    for (DateRange dateRange : dateRanges)
    {
      // Each range becomes one archived sub-filter built from the source with that range's start
      // and end.
      GetOrdersRequestFilter copy = GetOrdersRequestFilter.newInstance(source);
      copy.setCreateTimeFrom(dateRange.getStartDate());
      copy.setCreateTimeTo(dateRange.getEndDate());
      copy.setArchive(true);
      result.add(copy);
    }

    // * 如果该筛选的结束时间晚于归档分界时间，则追加一个非归档查询 ===> 对于非归档数据，不指定起始时间
    if (isPartial)
    {
      GetOrdersRequestFilter copy = GetOrdersRequestFilter.newInstance(source);
      copy.setCreateTimeFrom(null);
      copy.setCreateTimeTo(new Date(end.getTime()));

      result.add(copy);

      // Setting the flag after add still takes effect because the list holds this same object.
      copy.setArchive(false);
    }

    return result;
  }

  //
  // Private methods
  //

  /**
   * 检查进程是否已取消
   */
  private void checkCancelled(IProgressMonitor monitor) throws InterruptedException
  {
    if (monitor == null)
      return;

    if (monitor.isCanceled())
      throw new InterruptedException();
  }

  /**
   * @see com.dorratia.ecm.sci.connector.ISciConnectorReader#reset()
   */
  @Override
  public void reset()
  {
    // Only the cursor is rewound, so the same sub-filters are replayed, and the next read, at
    // index 0, skips the wait.
    this.filterIndex = 0;
  }
}
