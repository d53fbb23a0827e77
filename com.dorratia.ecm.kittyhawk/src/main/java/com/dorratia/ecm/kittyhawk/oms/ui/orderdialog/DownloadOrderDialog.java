/*
 * Shows a modal dialog where the user picks a date-time range and a set of shops for downloading
 * orders. createInputArea hands off to createSelectionArea, which builds two date pickers set by
 * default to today's midnight and the start of the next day. It also builds a checked list of the
 * shops returned by the registered ShopService, with every shop checked at the start. Date picker
 * focus and selection events, and changes to the shop list, all run validate. validate recomputes
 * three StatusInfo objects and passes them to updateStatus along with the OK status, and callers
 * read the choices back through getCheckedShops, getStartTime and getEndTime.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.orderdialog;

import com.dorratia.base.swt.dialogs.UAInputDialog;
import com.dorratia.base.swt.dialogs.dialogfields.CheckedListDialogField;
import com.dorratia.base.swt.dialogs.dialogfields.DialogField;
import com.dorratia.base.swt.dialogs.dialogfields.IDialogFieldListener;
import com.dorratia.base.swt.dialogs.dialogfields.IListAdapter;
import com.dorratia.base.swt.dialogs.dialogfields.ListDialogField;
import com.dorratia.base.swt.ui.StatusInfo;
import com.dorratia.base.swt.ui.UAUI;
import com.dorratia.core.time.UDateUtils;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;
import com.dorratia.ecm.kittyhawk.oms.core.services.ShopService;
import com.dorratia.ecm.kittyhawk.oms.ui.views.tree.ShopComparator;
import com.dorratia.ecm.kittyhawk.oms.ui.views.tree.ShopLabelProvider;
import com.dorratia.ecm.kittyhawk.ui.icons.ImageManager;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Implements IListAdapter because shopList is built with this dialog as its adapter, so the list's
 * custom buttons and its selection and double-click events call back into this class.
 */
public class DownloadOrderDialog extends UAInputDialog implements IListAdapter {
    private CDateTime startTime;
    private CDateTime endTime;
    /**
     * Both date-range statuses start out OK. validate reports a wrong order on startStatus, not on
     * endStatus.
     */
    private StatusInfo startStatus;
    private StatusInfo endStatus;
    private CheckedListDialogField shopList;
    private StatusInfo shopStatus = new StatusInfo();
    private CLabel hintLabel;

    public DownloadOrderDialog(Shell parent) {
        super(parent, false, false, false);
        startStatus = new StatusInfo();
        endStatus = new StatusInfo();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("下载销售订单");
    }

    /**
     * Lays out a three-column grid: the time group and the hint label span all three columns, and
     * the shop list fills the grid through doFillIntoGrid.
     */
    protected Composite createSelectionArea(Composite parent) {
        setTitle("下载销售订单");
        setOKStatus("请选择您希望下载的订单时间范围，以及所属的店铺！");
        setTitleImage(ImageManager.getImage("/icons/wizban/download-order-wiz.png"));

        int nColumns = 3;

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        GridLayout layout = new GridLayout();
        layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
        layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        layout.numColumns = nColumns;
        composite.setLayout(layout);

        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        IDialogFieldListener fieldListener = new FieldChangeListener();

        Group inputGroup = new Group(composite, SWT.NONE);
        inputGroup.setText("下单时间范围");
        GridDataFactory.fillDefaults().grab(true, false).span(nColumns, 1)
                .applyTo(inputGroup);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(inputGroup);
        {
            Label lab = new Label(inputGroup, SWT.NONE);
            lab.setText("从:");
            lab.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false));

            startTime = new CDateTime(inputGroup, 21004289);
            startTime.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

            lab = new Label(inputGroup, SWT.NONE);
            lab.setText("到:");
            lab.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false));

            endTime = new CDateTime(inputGroup, 21004289);
            endTime.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

            // Truncating to the day and taking the next day's beginning gives a one-day default
            // window. For example, opening at 15:30 gives 00:00 today to 00:00 tomorrow, which
            // passes the start-before-end check in validate.
            Date today = UDateUtils.truncate(new Date(), Calendar.DATE);
            Date tomorrow = UDateUtils.getNextDayBeginning(today);
            startTime.setSelection(today);
            endTime.setSelection(tomorrow);


            // Each picker gets its own RefreshTrigger for both focus loss and selection, so a
            // value typed by hand is checked once the user leaves the field.
            startTime.addFocusListener(new RefreshTrigger());
            startTime.addSelectionListener(new RefreshTrigger());
            endTime.addFocusListener(new RefreshTrigger());
            endTime.addSelectionListener(new RefreshTrigger());
        }

        String[] buttonLabels = new String[]{"全选", "全不选"};
        this.shopList = new CheckedListDialogField(this, buttonLabels, new ShopLabelProvider());
        // The service is looked up by its string id and cast to ShopService. The cast throws
        // ClassCastException if some other type is registered under that id.
        ShopService service = (ShopService) BizServiceRegistry.get("com.dorratia.ecm.oms.ShopService");
        List<Shop> shops = service.getShops();
        this.shopList.addElements(shops);
        this.shopList.setDialogFieldListener(fieldListener);
        this.shopList.setViewerComparator(new ShopComparator());
        this.shopList.setLabelText("店铺列表:");
        // Every shop starts out checked, so the default download covers all shops.
        this.shopList.checkAll(true);
        // With no shops the list is disabled, so validate will always report the at-least-one-shop
        // error and the dialog cannot reach an OK state.
        if (shops.size() == 0) {
            this.shopList.setEnabled(false);
        }
        this.shopList.doFillIntoGrid(composite, nColumns);

        hintLabel = new CLabel(composite, SWT.NONE);
        hintLabel.setImage(UAUI.getIcon("information.png"));
        hintLabel.setText("本功能需要在店铺配置中保存登录信息！\n"
                + "如果不希望保存登录信息，请使用【网页提单】功能导入订单。");
        GridDataFactory.fillDefaults().grab(true, false).span(nColumns, 1)
                .applyTo(hintLabel);

        return composite;
    }


    public List<Shop> getCheckedShops() {
        return this.shopList.getCheckedElements();
    }

    public Date getStartTime() {
        return startTime.getSelection();
    }

    public Date getEndTime() {
        return endTime.getSelection();
    }

    private class RefreshTrigger extends FocusAdapter implements
            SelectionListener {
        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
            validate(null);
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            validate(null);
        }

        @Override
        public void focusLost(FocusEvent e) {
            validate(null);
        }
    }

    private class FieldChangeListener implements IDialogFieldListener {
        @Override
        public void dialogFieldChanged(DialogField field) {
            validate(field);
        }
    }

    /**
     * The field argument is not read. Every call rechecks both the shop selection and the date
     * range from the current widget values.
     */
    private void validate(DialogField field) {

        if (this.shopList.getCheckedSize() == 0) {
            this.shopStatus.setError("至少选择一个店铺");
        } else {
            this.shopStatus.setOK();
        }


        Date s = this.startTime.getSelection();
        Date e = this.endTime.getSelection();
        // Only the first problem found sets an error. Equal times fail too, because before is
        // strict: start 10:00 and end 10:00 give the start-before-end error.
        if (s == null) {
            this.startStatus.setError("请选择起始时间！");
        } else if (e == null) {
            this.endStatus.setError("请选择截止时间！");
        } else if (!s.before(e)) {
            this.startStatus.setError("起始时间应该早于截止时间！");
        } else {
            this.startStatus.setOK();
            this.endStatus.setOK();
        }

        // The dialog's own OK status goes first with the three validation statuses, so
        // updateStatus sees the full current state on each call.
        updateStatus(new IStatus[]{this.getOKStatus(), this.shopStatus, this.startStatus, this.endStatus});
    }


    @Override
    public void selectionChanged(ListDialogField field) {

    }

    /**
     * Index 0 and 1 follow the order of buttonLabels, check all and uncheck all. refresh redraws
     * the checkboxes after the change.
     */
    @Override
    public void customButtonPressed(ListDialogField field, int index) {
        if (index == 0) {
            shopList.checkAll(true);
            shopList.refresh();
        } else if (index == 1) {
            shopList.checkAll(false);
            shopList.refresh();
        }
    }

    @Override
    public void doubleClicked(ListDialogField field) {

    }

    /**
     * This is the UAInputDialog hook for the dialog body, and all construction happens in
     * createSelectionArea.
     */
    @Override
    protected Control createInputArea(Composite parent) {
        return createSelectionArea(parent);
    }
}
