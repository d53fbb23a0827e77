/*
 * A handler that refreshes the selected sales orders from their shops. Selected orders are grouped
 * by source shop; a merged master order is replaced by the orders it references. The groups are
 * then processed one shop at a time, each through a SalesOrderSyncTask run inside one shared
 * progress dialog. A failure for one shop is shown in an error dialog and the next shop is still
 * processed. A cancel stops all remaining shops.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.commands;

import com.dorratia.base.swt.dialogs.UAErrorDialog;
import com.dorratia.base.swt.dialogs.UAProgressMonitorDialog;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderType;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;
import com.dorratia.ecm.kittyhawk.oms.job.SalesOrderSyncTask;
import com.dorratia.ecm.kittyhawk.ui.icons.ImageManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * 更新订单的执行类
 *
 */
public class UpdateSalesOrderFromShoppingCart extends AbstractHandler {

    public Object execute(ExecutionEvent event) throws ExecutionException {
        // 获得当前选中的订单列表
        ISelection selection = HandlerUtil.getCurrentSelection(event);

        // Groups are keyed by Shop objects, so grouping relies on Shop equality. Each list keeps
        // orders in selection order.
        Map<Shop, List<SalesOrder>> shopOrderLists = new HashMap<Shop, List<SalesOrder>>();

        // 按店铺对选中的订单进行分组
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            Iterator<?> it = ss.iterator();
            while (it.hasNext()) {
                Object obj = it.next();
                if (obj instanceof SalesOrder) {
                    SalesOrder so = (SalesOrder) obj;
                    Shop tmpShop = so.getShopSource();
                    // Orders with no source shop cannot be synced and are silently left out.
                    if (tmpShop == null) {
                        continue;
                    }

                    // A merged master is not added itself. If its referenced orders come from
                    // shops 1 and 2, each of them lands in its own shop's list.
                    if (so.getOrderType() == SalesOrderType.MERGED_MASTER_ORDER) {
                        // for merged order, collect ref orders
                        collectRefOrders(so, shopOrderLists);
                        continue;
                    }

                    // 对订单进行分组
                    List<SalesOrder> soList = shopOrderLists.get(tmpShop);
                    if (soList == null) {
                        soList = new ArrayList<SalesOrder>();
                        shopOrderLists.put(tmpShop, soList);
                    }
                    soList.add(so);
                }
            }
        }

        final IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
        Image image = ImageManager.getIconOfSize("view-refresh.png", 32);
        // The dialog is fixed at 520 pixels wide. Its height is whatever the shell's contents need
        // at that width.
        UAProgressMonitorDialog dlg = new UAProgressMonitorDialog(window.getShell(), image) {
            @Override
            protected Point getInitialSize() {
                int width = 520;
                int minHeight = getShell().computeSize(width, SWT.DEFAULT).y;
                return new Point(width, minHeight);
            }
        };
        // Shops come out in HashMap iteration order, which does not follow the selection order.
        Set<Shop> shops = shopOrderLists.keySet();
        for (Shop shop : shops) {
            String taskName = "更新订单 - " + shop.getName();
            final SalesOrderSyncTask task = new SalesOrderSyncTask(taskName, shop.getId(), shopOrderLists.get(shop), true);
            // One dialog is reused for every shop. Only the title changes between runs.
            dlg.setTitle(taskName);
            try {
                // With fork and cancelable both true, the task runs outside the UI thread and the
                // user can cancel it from the dialog.
                dlg.run(true, true, new IRunnableWithProgress() {
                    public void run(IProgressMonitor monitor)
                            throws InvocationTargetException, InterruptedException {
                        task.runJob(window.getShell(), monitor, false);
                    }
                });
            } catch (InvocationTargetException e) {
                // The task's own exception is unwrapped, so its message and cause appear in the
                // error dialog.
                Status status = new Status(Status.ERROR, "com.dorratia.ecm.kittyhawk",
                        e.getTargetException().getMessage(), e.getTargetException());
                UAErrorDialog.openError(window.getShell(), taskName, "订单更新出现问题", status);
            } catch (InterruptedException e) {
                // cancelled by the user, skip the remaining shops
                break;
            }
        }

        return null;
    }

    /**
     * 从衍生订单列表中收集待更新的订单
     * @param so
     * @param shopOrderLists
     */
    private void collectRefOrders(SalesOrder so, Map<Shop, List<SalesOrder>> shopOrderLists) {
        // A master with no referenced orders contributes nothing.
        Set<SalesOrder> soList = so.getRefOrders();
        if (soList == null) {
            return;
        }

        for (SalesOrder order : soList) {
            Shop tmpShop = order.getShopSource();
            if (tmpShop == null) {
                continue;
            }

            // 对订单进行分组
            List<SalesOrder> orderList = shopOrderLists.get(tmpShop);
            if (orderList == null) {
                orderList = new ArrayList<SalesOrder>();
                shopOrderLists.put(tmpShop, orderList);
            }
            // An order that is both selected directly and reached through a selected master is
            // added twice to its shop's list.
            orderList.add(order);
        }
    }

}
