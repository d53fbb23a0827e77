/*
 * Lets the user choose, with three radio buttons, which order status to set after an express
 * waybill is printed, and keeps the choice as an int preference. init binds the plugin's store,
 * createContents builds the group and hooks change tracking, and loadSettings then selects the
 * radio matching the stored value. performDefaults selects the radio for the store's default, and
 * performOk maps the selected radio back to -1 or a SalesOrderStatus constant and writes it.
 */
package com.dorratia.ecm.kittyhawk.ui.preferences;

import com.dorratia.base.swt.preference.UAPreferencePage;
import com.dorratia.ecm.kittyhawk.Activator;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderStatus;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Chooses which status an order gets after its express waybill is printed. -1 means the status is
 * left unchanged.
 */
public class OmsPreferencePage 
extends UAPreferencePage 
        implements IWorkbenchPreferencePage 
{
    public static final String ID = "com.dorratia.ecm.kittyhawk.ui.preferencePages.Oms";
    
    /**
     * These radios share one Group, so a user click leaves only one of them selected; performOk
     * derives the saved int from whichever one that is.
     */
    private Button noChangeButton;
    private Button awaitingShippingButton;
    private Button shippedButton;
    
    public OmsPreferencePage() {
        super();
    }

    public void init(IWorkbench workbench) {
        // This is set in init, which runs before createContents reads the store in loadSettings.
        setPreferenceStore(Activator.getDefault().getPreferenceStore());
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite compositePage = new Composite(parent, SWT.NONE);
        compositePage.setLayout(new GridLayout(1, false));
        
        Group orderGroup = new Group(compositePage, SWT.NONE);
        orderGroup.setText("打印快递单后，改变订单的状态为:");
        // Three columns put the three radio buttons on one row.
        orderGroup.setLayout(new GridLayout(3, false));
        orderGroup.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));
        orderGroup.setBackground(parent.getBackground());
        noChangeButton = new Button(orderGroup, SWT.RADIO);
        noChangeButton.setText("不改变状态");
        GridDataFactory.fillDefaults().applyTo(noChangeButton);
        
        awaitingShippingButton = new Button(orderGroup, SWT.RADIO);
        // The label comes from the same SalesOrderStatus constant that performOk saves for this
        // button, so the text and the stored value stay paired.
        awaitingShippingButton.setText(SalesOrderStatus.getOrderStatusText(SalesOrderStatus.AWAITING_SHIPPING));
        GridDataFactory.fillDefaults().applyTo(awaitingShippingButton);
        
        shippedButton = new Button(orderGroup, SWT.RADIO);
        shippedButton.setText(SalesOrderStatus.getOrderStatusText(SalesOrderStatus.SHIPPED));
        GridDataFactory.fillDefaults().applyTo(shippedButton);
        
        applyDialogFont(compositePage);
        
        // Any later user change re-enables Apply. The hook is added before loadSettings, and SWT's
        // setSelection sends no selection event, so loading the saved value does not enable Apply.
        hookSelectionChanged(new Runnable() {
            @Override
            public void run() {
                updateApplyButtonStatus(true);
            }
        
        }, compositePage);
        
        // This must run after the buttons are created, because selectOrderStatus calls
        // setSelection on all three.
        loadSettings();
        
        return compositePage;
    }
    
    private void loadSettings() {
        // For example, a stored 51 clears all three radios and then selects only the shipped
        // button.
        selectOrderStatus(getPreferenceStore().getInt(
                "orderStatusAfterExpressPrint"));
        updateFreightOption(getPreferenceStore().getBoolean(
                "accFreightInMergeOrder"));
    }
    
    private void selectOrderStatus(int orderStatus) {
        // All radios are cleared first, because setSelection on one SWT radio does not deselect
        // its siblings. Any value other than -1, 36 or 51 leaves none selected.
        noChangeButton.setSelection(false);
        awaitingShippingButton.setSelection(false);
        shippedButton.setSelection(false);
        
        // -1 表示不改变订单状态
        if (orderStatus == -1) {
            noChangeButton.setSelection(true);
        } else if (orderStatus == SalesOrderStatus.AWAITING_SHIPPING) {
            awaitingShippingButton.setSelection(true);
        } else if (orderStatus == SalesOrderStatus.SHIPPED) {
            shippedButton.setSelection(true);
        }
    }
    
    private void updateFreightOption(boolean freightInMerge) {
        
    }
    
    @Override
    protected void performApply() {
        super.performApply();
        // JFace's performApply runs performOk, so the value is already saved here, and Apply stays
        // off until the next change.
        updateApplyButtonStatus(false);
    }
    
    @Override
    protected void performDefaults() {
        // Uses the initializer default, 36. The value is not written until performOk.
        selectOrderStatus(getPreferenceStore().getDefaultInt(
                "orderStatusAfterExpressPrint"));
        super.performDefaults();
    }
    
    @Override
    public boolean performOk() {
        // If no radio is selected, -1 is saved, which means no status change.
        int orderStatus = -1;
        // The checks run in button order and the first selected radio wins. For example, with the
        // shipped radio selected, the first two tests fail and SHIPPED is stored.
        if (noChangeButton.getSelection()) {
            orderStatus = -1;
        } else if (awaitingShippingButton.getSelection()) {
            orderStatus = SalesOrderStatus.AWAITING_SHIPPING;
        } else if (shippedButton.getSelection()) {
            orderStatus = SalesOrderStatus.SHIPPED;
        }
        
        getPreferenceStore().setValue(
                "orderStatusAfterExpressPrint", orderStatus);
        
        return super.performOk();
    }
    
}
