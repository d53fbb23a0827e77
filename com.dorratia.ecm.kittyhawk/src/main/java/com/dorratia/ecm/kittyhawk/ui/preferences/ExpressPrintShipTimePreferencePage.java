/*
 * Lets the user turn on automatic rollover of the shipping date printed on express waybills and
 * pick one cut-off time, stored under shipTimeShiftEnabled and shipTimeShiftPoint in the plug-in's
 * preference store. init reads both keys into the fields shiftEnabled and shiftPoint before any
 * widget exists. createContents then builds the checkbox and the time table and calls
 * restoreSavedState to copy those fields into the widgets. Listeners keep the fields in step with
 * the user's clicks, and performOk writes the fields, not the widgets, back to the store.
 */
package com.dorratia.ecm.kittyhawk.ui.preferences;

import com.dorratia.base.swt.preference.UAPreferencePage;
import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.Activator;
import com.dorratia.ecm.kittyhawk.ui.icons.ImageManager;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * 管理发件时间设置界面
 */
public class ExpressPrintShipTimePreferencePage 
extends UAPreferencePage implements IWorkbenchPreferencePage
{
    /**
     * Fourteen half-hour choices from 15:00 to 21:30; these strings are both the table elements
     * and the saved value, so setChecked and the check listener compare against them directly.
     */
    private String[] shiftPoints = new String[]{
        "15:00", "15:30", "16:00", "16:30", "17:00", "17:30", "18:00", "18:30",
        "19:00", "19:30", "20:00", "20:30", "21:00", "21:30"
    };
    
    private CheckboxTableViewer shiftPointViewer;
    
    private Button shiftEnableButton;
    
    /**
     * Mirrors the enable checkbox; it is set by init, the checkbox listener and performDefaults,
     * and saved by performOk.
     */
    private boolean shiftEnabled;
    
    /**
     * The one checked time, or empty or null when none is checked; the check listener keeps it
     * equal to the only checked row.
     */
    private String shiftPoint;
    
    public ExpressPrintShipTimePreferencePage() {
        super();
        // Binds the page to the plug-in store, so init, performOk and the defaults from
        // PreferenceInitializer all use the same store.
        setPreferenceStore(Activator.getDefault().getPreferenceStore());
        setImageDescriptor(ImageManager.getSmallIconDescriptor("clock.png"));
    }
    
    @Override
    protected Control createContents(Composite parent) {
        Composite stPage = new Composite(parent, SWT.NONE);
        GridLayout stLayout = new GridLayout(1, false);
        stLayout.marginWidth = 0;
        stLayout.marginHeight = 0;
        stPage.setLayout(stLayout);
        stPage.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        stPage.setFont(parent.getFont());
        
        Label hintLabel = new Label(stPage, SWT.NONE);
        hintLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        hintLabel.setText("设置一个切换时间点（比如18:30），如果晚于这个时间点打印快递单时，\n" +
        		"系统会自动地将发件时间打印为第二天的日期。");
        
        shiftEnableButton = new Button(stPage, SWT.CHECK);
        shiftEnableButton.setText("启用发件时间自动切换");
        shiftEnableButton.setToolTipText("勾选本项，启用发件时间自动切换功能");
        GridData enableButtonData = new GridData(SWT.FILL, SWT.FILL, true, true);
        enableButtonData.horizontalSpan = 2;
        shiftEnableButton.setLayoutData(enableButtonData);
        shiftEnableButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Disabling the table blocks new picks while the switch is off, but the checked
                // time and shiftPoint stay in place, so switching back on restores the earlier
                // choice.
                if (shiftEnableButton.getSelection()) {
                    shiftPointViewer.getTable().setEnabled(true);
                    shiftEnabled = true;
                } else {
                    shiftPointViewer.getTable().setEnabled(false);
                    shiftEnabled = false;
                }
            }
        });
        
        Label pointLabel = new Label(stPage, SWT.NONE);
        pointLabel.setText("请选择一个切换时间点：");
        pointLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
        
        shiftPointViewer = CheckboxTableViewer.newCheckList(stPage, SWT.BORDER);
        GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
        tableData.heightHint = 300;
        tableData.widthHint = 200;
        shiftPointViewer.getTable().setLayoutData(tableData);
        shiftPointViewer.setContentProvider(new ArrayContentProvider());
        shiftPointViewer.setInput(shiftPoints);
        
        // 只允许勾选一个时间点
        shiftPointViewer.addCheckStateListener(new ICheckStateListener() {
            // Keeps a single choice: checking 19:00 while shiftPoint is 18:30 unchecks 18:30 and
            // stores 19:00, while unchecking the current point re-checks it, so once a time is
            // chosen it can be moved but never cleared.
            public void checkStateChanged(CheckStateChangedEvent e) {
                String point = (String) e.getElement();
                if (e.getChecked()) {
                    if (!StringUtil.equals(point, shiftPoint)) {
                        if (shiftPoint != null) {
                            shiftPointViewer.setChecked(shiftPoint, false);
                        }
                        shiftPoint = point;
                    }
                } else {
                    if (StringUtil.equals(point, shiftPoint)) {
                        shiftPointViewer.setChecked(shiftPoint, true);
                    }
                }
            }
        });
        
        applyDialogFont(stPage);
        // Must come after the button and the viewer are created, since it uses both, and relies on
        // init having already filled the fields.
        restoreSavedState();
        
        // Registered only after restoreSavedState has set the widgets; the runnable re-enables the
        // Apply button.
        hookSelectionChanged(new Runnable() {
            @Override
            public void run() {
                updateApplyButtonStatus(true);
            }
        
        }, stPage);
        
        return stPage;
    }
    
    public void init(IWorkbench workbench) {
        shiftEnabled = getPreferenceStore().getBoolean(
                "shipTimeShiftEnabled");
        shiftPoint = getPreferenceStore().getString(
                "shipTimeShiftPoint");
    }
    
    /**
     * An empty shiftPoint, which is what the store returns before a point is saved, leaves every
     * row unchecked; a disabled switch also disables the table.
     */
    private void restoreSavedState() {
        shiftEnableButton.setSelection(shiftEnabled);
        if (!shiftEnabled) {
            shiftPointViewer.getTable().setEnabled(false);
        }
        if (!StringUtil.isEmptyOrNull(shiftPoint)) {
            shiftPointViewer.setChecked(shiftPoint, true);
        }
    }
    
    @Override
    protected void performApply() {
        super.performApply();
        // After the parent's apply handling, Apply is greyed out again until the next selection
        // change re-enables it.
        updateApplyButtonStatus(false);
    }
    
    @Override
    protected void performDefaults() {
        // Resets only the switch; shiftPoint and its checked row are kept, so pressing OK
        // afterwards still saves the last point, with the switch off.
        shiftEnableButton.setSelection(false);
        shiftEnabled = false;
        shiftPointViewer.getTable().setEnabled(false);
        super.performDefaults();
    }
    
    @Override
    public boolean performOk() {
        // Saves from the fields rather than the widgets, and a null shiftPoint is stored as an
        // empty string.
        getPreferenceStore().setValue("shipTimeShiftEnabled",
                shiftEnabled);
        getPreferenceStore().setValue("shipTimeShiftPoint",
                StringUtil.nullToEmpty(shiftPoint));
        return super.performOk();
    }

}
