/*
 * Lists every sales-order flag from the flag service and lets the user rename a flag or make one
 * the default. init looks up the service and loads the flags. createContents shows them in a
 * ListDialogField with two buttons, whose clicks and selection changes reach FlagListAdapter by
 * button index. Edits are written through the service as soon as they are made, not on OK, which
 * is why the Default and Apply buttons are removed. After a default change, the flag command's UI
 * elements are refreshed.
 */
package com.dorratia.ecm.kittyhawk.ui.preferences;

import com.dorratia.base.swt.dialogs.dialogfields.IListAdapter;
import com.dorratia.base.swt.dialogs.dialogfields.ListDialogField;
import com.dorratia.base.swt.preference.UAPreferencePage;
import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderFlag;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderFlagService;
import com.dorratia.ecm.kittyhawk.oms.ui.orderdialog.SalesOrderFlagEditDialog;
import com.dorratia.ecm.kittyhawk.ui.icons.ImageManager;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;
import com.dorratia.solarrcp.core.ui.utils.RcpUIUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.commands.ICommandService;

public class SalesOrderFlagPreferencePage 
extends UAPreferencePage
    implements IWorkbenchPreferencePage 
{

    public final static String ID = "com.dorratia.ecm.kittyhawk.ui.preferencePages.SalesOrderFlag";
    
    /**
     * Loaded once in init and shown by the list field as the same objects, so editing an element
     * changes this list too; findDefaultFlag searches it.
     */
    private List<SalesOrderFlag> flags;
    
    private SalesOrderFlagService flagService; 
    
    private ListDialogField flagListField;
    
    /**
     * Positions in the buttons array built in createContents; as constants they can serve as case
     * labels in FlagListAdapter, and their order must match that array.
     */
    private final int editButtonIndex = 0;
    
    private final int defaultButtonIndex = 1;
    
    
    public SalesOrderFlagPreferencePage() {
        super();
        // Only this constructor sets the flag icon.
        setImageDescriptor(ImageManager.getSmallIconDescriptor("flag-red.png"));
    }
    
    public SalesOrderFlagPreferencePage(String title) {
        super(title);
    }
    
    public SalesOrderFlagPreferencePage(String title, ImageDescriptor image) {
        super(title, image);
    }
    
    @Override
    protected Control createContents(Composite parent) {
        Composite compositePage = new Composite(parent, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(3).
                applyTo(compositePage);
        GridDataFactory.fillDefaults().grab(true, true).
                applyTo(compositePage);
        
        String[] buttons = new String[] { "修改", "设为默认旗标" };
        flagListField = new ListDialogField(new FlagListAdapter(),
                buttons, new FlagLabelProvider());
        flagListField.setLabelText("订单旗标");
        flagListField.doFillIntoGrid(compositePage, 3);
        
        // Relies on init having loaded flags before the contents are built.
        flagListField.setElements(flags);
        
        return compositePage;
    }

    public void init(IWorkbench workbench) {
        noDefaultAndApplyButton();
        // The service is looked up by its registry id; the cast fails if the registry returns a
        // different type.
        flagService = (SalesOrderFlagService) BizServiceRegistry.get("com.dorratia.ecm.oms.SalesOrderFlagService");
        flags = flagService.getAllEntities();
    }
    
    /**
     * Uses the first selected element; the Edit button is enabled only for a single selection.
     * Only the name is copied back from the dialog, then the flag is saved and the list is
     * relabelled.
     */
    private void editSelectedFlag() {
        SalesOrderFlag theFlag = (SalesOrderFlag) 
                flagListField.getSelectedElements().get(0);
        SalesOrderFlagEditDialog editFlagDlg = 
                new SalesOrderFlagEditDialog(getShell(), theFlag);
        if (editFlagDlg.open() == Dialog.OK) {
            theFlag.setName(editFlagDlg.getFlagName());
            flagService.update(theFlag);
            flagListField.refresh();
        }
    }
    
    private void setSelectedAsDefault() {
        SalesOrderFlag newDefaultFlag = (SalesOrderFlag)
                flagListField.getSelectedElements().get(0);
        // Looked up before the new flag is marked; otherwise a new flag that comes earlier in the
        // list could be returned as the old one and then unset.
        SalesOrderFlag oldDefaultFlag = findDefaultFlag();
        
        List<SalesOrderFlag> toUpdate = new ArrayList<SalesOrderFlag>(2);
        // Example: if A is the default and B is selected, B becomes true and A false, and both go
        // to the service in one update call; with no previous default, only B is sent.
        newDefaultFlag.setIsDefault(true);
        toUpdate.add(newDefaultFlag);
        if (oldDefaultFlag != null) {
            oldDefaultFlag.setIsDefault(false);
            toUpdate.add(oldDefaultFlag);
        }
        
        flagService.update(toUpdate);
        flagListField.refresh();
        // The selection is now the default, so setting it again is disabled, which matches
        // selectionChanged.
        flagListField.enableButton(defaultButtonIndex, false);
        refreshFlagCommands();
    }
    
    /**
     * Returns the first flag marked default, or null when no flag is.
     */
    private SalesOrderFlag findDefaultFlag() {
        for (SalesOrderFlag f : flags) {
            if (f.getIsDefault()) return f;
        }
        return null;
    }
    
    /**
     * Asks the command service to refresh the UI elements of the flag-order command so they can
     * show the new default; skipped when no part site is active.
     */
    private void refreshFlagCommands() {
        IWorkbenchPartSite site = RcpUIUtil.getActivePartSite();
        if (site != null) {
            ICommandService commanService = site.getService(ICommandService.class);
            commanService.refreshElements("com.dorratia.ecm.oms.commands.FlagSalesOrder", null);
        }
    }
    
    private class FlagListAdapter implements IListAdapter {

        public void customButtonPressed(ListDialogField field, int index) {
            switch (index) {
            case editButtonIndex:
                editSelectedFlag();
                break;
            case defaultButtonIndex:
                setSelectedAsDefault();
                break;
            }
        }

        /**
         * A null selection, or anything other than exactly one element, disables both buttons;
         * with one element, Edit is on, and Set default is on unless that flag already is the
         * default.
         */
        public void selectionChanged(ListDialogField field) {
            List<?> selection = field.getSelectedElements();
            
            if (selection == null) {
                flagListField.enableButton(editButtonIndex, false);
                flagListField.enableButton(defaultButtonIndex, false);
            } else if (selection.size() == 1) {
                flagListField.enableButton(editButtonIndex, true);
                SalesOrderFlag f = (SalesOrderFlag) selection.get(0);
                if (f.getIsDefault()) {
                    flagListField.enableButton(defaultButtonIndex, false);
                } else {
                    flagListField.enableButton(defaultButtonIndex, true);
                }
            } else {
                flagListField.enableButton(editButtonIndex, false);
                flagListField.enableButton(defaultButtonIndex, false);
            }
            
        }

        public void doubleClicked(ListDialogField field) {
            editSelectedFlag();
        }
        
    }
    
    
    
    private class FlagLabelProvider extends LabelProvider {
        @Override
        public Image getImage(Object element) {
            if (element instanceof SalesOrderFlag) {
                return flagService.getFlagImage((SalesOrderFlag) element);
            }
            return null;
        }
        
        @Override
        public String getText(Object element) {
            if (element instanceof SalesOrderFlag) {
                SalesOrderFlag flag = (SalesOrderFlag) element;
                String text = StringUtil.nullToEmpty(flag.getName());
                // A default flag shows its name followed by the default marker, and a null name
                // becomes empty text.
                if (flag.getIsDefault()) text += "(默认)";
                return text;
            } else {
                return "";
            }
        }
    }

}
