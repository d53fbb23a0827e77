/*
 * Shows a dialog for choosing one sales-order flag, or no flag, and editing a free-text order
 * note. The constructor stores the current flag and note. createInputArea builds a radio button
 * for each flag from SalesOrderFlagService, then a last no-flag button, and selects the one that
 * matches the stored flag. onFlagSelected updates flag as soon as the radio choice changes, but
 * note is copied from the text field only in okPressed, so after a cancel getNote still gives the
 * original note.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.orderdialog;

import com.dorratia.base.swt.dialogs.UAInputDialog;
import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderFlag;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderFlagService;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SalesOrderFlagDialog extends UAInputDialog {

    /**
     * The live radio choice, where null means no flag.
     */
    private SalesOrderFlag flag;
    /**
     * Holds the caller's note until okPressed replaces it with the text field's content.
     */
    private String note;
    private Text noteText;

    public SalesOrderFlagDialog(Shell parentShell, SalesOrderFlag f, String note) {
        super(parentShell, false, false, true);
        this.flag = f;
        this.note = note;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("设置旗标");
    }

    public SalesOrderFlag getFlag() {
        return flag;
    }

    public String getNote() {
        // A cleared note comes back as null rather than an empty string.
        return StringUtil.emptyToNull(note);
    }

    @Override
    protected Control createInputArea(Composite parent) {
        setTitle("订单备注");
        setOKStatus("订单旗标和备注能帮助您更有效地管理订单");

        Composite container = new Composite(parent, SWT.NONE);
        container.setFont(parent.getFont());

        // Two columns hold the note label and the note text, and the flag group spans both.
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(container);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(container);

        SalesOrderFlagService service = (SalesOrderFlagService) BizServiceRegistry.get("com.dorratia.ecm.oms.SalesOrderFlagService");
        List<SalesOrderFlag> flags = service.getAllEntities();

        // one column per flag plus one for the "no flag" button
        int nFlags = flags.size() + 1;

        Group flagGroup = new Group(container, SWT.NONE);
        // One column per button keeps all the flags on a single row. For example, three flags give
        // four columns.
        GridLayoutFactory.fillDefaults().numColumns(nFlags).applyTo(flagGroup);
        GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(flagGroup);
        flagGroup.setText("设置订单旗标");


        SelectionListener listener = new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                onFlagSelected(e);
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                onFlagSelected(e);
            }
        };

        for (SalesOrderFlag f : flags) {
            Image image = service.getFlagImage(f);
            addFlagButton(flagGroup, f, image, listener);
        }

        // Passing a null flag makes the no-flag button, added last so it sits at the right end of
        // the row.
        addFlagButton(flagGroup, null, null, listener);

        Label nameLab = new Label(container, SWT.NONE);
        nameLab.setText("订单备注");
        GridDataFactory.fillDefaults().applyTo(nameLab);

        this.noteText = new Text(container, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(this.noteText);
        this.noteText.setText(StringUtil.nullToEmpty(note));

        return container;
    }

    /**
     * Each real flag is stored as the button's data, and onFlagSelected reads it back. The no-flag
     * button gets no data, so its getData is null.
     */
    private void addFlagButton(Composite parent, SalesOrderFlag f, Image image, SelectionListener listener) {
        Button b = new Button(parent, SWT.RADIO | SWT.RIGHT);
        b.setFont(parent.getFont());

        if (f == null) {
            b.setText("无旗标");
            if (this.flag == null) {
                b.setSelection(true);
            }
        } else {
            b.setData(f);
            b.setImage(image);
            b.setToolTipText(StringUtil.nullToEmpty(f.getName()));
            // Preselection uses equals, so if the stored flag matches none of the loaded flags, no
            // button starts selected.
            if (f.equals(this.flag)) {
                b.setSelection(true);
            }
        }
        b.addSelectionListener(listener);
        GridDataFactory.swtDefaults().applyTo(b);
    }

    @Override
    protected void postContentsCreated() {
        this.updateStatus(this.getOKStatus());
    }

    /**
     * A radio change fires events for the button being deselected as well as the one being
     * selected. Skipping the deselected one leaves flag set to the new choice.
     */
    protected void onFlagSelected(SelectionEvent e) {
        if (!((Button) e.widget).getSelection()) {
            return;
        }
        Object data = ((Button) e.widget).getData();
        if (data == null) {
            this.flag = null;
        } else {
            this.flag = (SalesOrderFlag) data;
        }
    }

    @Override
    protected void okPressed() {
        // The note is read from the widget before the superclass handles OK, so the value is
        // captured while the text field still exists.
        this.note = this.noteText.getText();
        super.okPressed();
    }
}
