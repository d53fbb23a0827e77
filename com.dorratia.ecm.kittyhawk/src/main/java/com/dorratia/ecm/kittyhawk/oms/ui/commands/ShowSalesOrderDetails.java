/*
 * A handler that shows the details of one selected sales order. It accepts exactly one order from
 * the superclass's selection. It stores that order in the SalesOrderSourceProvider first, and only
 * then runs the workbench show-view command for the order details view. Any other selection count
 * produces an error dialog instead.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.commands;

import com.dorratia.base.swt.dialogs.UAMessageDialog;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.oms.ui.services.SalesOrderSourceProvider;
import com.dorratia.solarrcp.core.ui.utils.RcpUIUtil;

import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IParameter;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.services.ISourceProviderService;

/**
 * 查看订单详细信息的处理类
 *
 */
public class ShowSalesOrderDetails extends AbstractSalesOrderProcessingHandler {

    @Override
    protected void doProcess(ExecutionEvent event) throws ExecutionException {
        List<SalesOrder> orders = getSelectedOrders();

        // A null list, an empty list and a list of two or more orders are all rejected the same
        // way.
        if (orders == null || orders.size() != 1) {
            // 没有选中订单或选中了多个订单
            Shell shell = getActiveWorkbenchWindow().getShell();
            UAMessageDialog.openError(shell, "查看订单详情", null, "请选中需要查看的订单，每次仅能选择一个订单！");
        } else {
            // 显示选中订单的详情
            showOrderDetails(event, orders.get(0));
        }

    }

    /**
     * 显示订单详情
     * @param order
     */
    private void showOrderDetails(ExecutionEvent event, SalesOrder order) {
        // The active part's site supplies all three services used below. This assumes a part is
        // active when the command runs.
        IWorkbenchPartSite ref = HandlerUtil.getActivePart(event).getSite();
        Shell shell = HandlerUtil.getActiveShell(event);
        ISourceProviderService service = ref.getService(ISourceProviderService.class);
        // The order must be set in the provider before the view is shown, so the view finds the
        // order when it opens.
        SalesOrderSourceProvider sop = (SalesOrderSourceProvider)service.getSourceProvider("com.dorratia.ecm.oms.ui.salesOrderToView");
        sop.setSalesOrderToView(order);

        IHandlerService handlerService = ref.getService(IHandlerService.class);

        String commandId = "org.eclipse.ui.views.showView";
        ICommandService commandService = ref.getService(ICommandService.class);
        Command command = commandService.getCommand(commandId);

        try {
            String parameterId = "org.eclipse.ui.views.showView.viewId";
            // The show-view command takes the id of the view to open as a parameter. Here it is
            // bound to the order details view id.
            IParameter iParam = command.getParameter(parameterId);

            Parameterization parm = new Parameterization(iParam, "com.dorratia.ecm.kittyhawk.oms.ui.views.OrderDetailsView");
            ParameterizedCommand showViewCommand = new ParameterizedCommand(command, new Parameterization[] { parm });

            // The handler service runs the command. A null trigger means no triggering SWT event
            // is passed along.
            handlerService.executeCommand(showViewCommand, null);
        } catch (Exception e) {
            RcpUIUtil.showException(shell, "com.dorratia.reporting.templates", "程序执行出现异常",
                    "程序执行过程中发生异常，未能完成指定操作", "可能是由于程序文件被破坏，如果重启或者重装后仍然存在同样的问题，请与我们联系", e);
        }
    }
}
