/*
 * Shows a license's registration details in a title-area dialog. The shell text, title and header
 * message are static strings decoded once at class load; the message depends on whether a license
 * was supplied. The dialog area holds a bordered two-column panel with two read-only StyledText
 * widgets, labels on the left and values on the right. After the contents exist,
 * populateLicenseInfo appends one row per available field to both widgets, so line N of the labels
 * lines up with line N of the values.
 */
package com.dorratia.ecm.kittyhawk.ui.dialogs;

import com.dorratia.base.swt.dialogs.UATitleAreaDialog;
import com.dorratia.core.string.StringParser;
import com.dorratia.ecm.kittyhawk.util.codec.EncodedStringDecoder;
import com.dorratia.ecm.kittyhawk.ui.icons.ImageManager;
import com.dorratia.key.LicenseContent;

import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class LicenseInfoDialog extends UATitleAreaDialog {
	
	/**
	 * A null license leaves both text widgets empty and selects emptyMessage as the header.
	 */
	private LicenseContent license = null;

	/**
	 * These are parallel columns. Every row must append text to both widgets and end both with one
	 * newline, or the label and value rows drift apart.
	 */
	private StyledText labelText;
	private StyledText valueText;
	
	/**
	 * Decoded once by EncodedStringDecoder during class initialization. The dialog only passes the
	 * result to setMessage.
	 */
	private static final String licensedMessage = new EncodedStringDecoder(
	          new long[] { -542137948114151263L, -5139146769212005138L, -6855989959553638991L,
	       		   -5931874781651981637L, 5863680657587352694L, -8232963853737366755L, 7739832794221523780L,
	       		   4735885440324725817L, -3760978125536698115L, 2573907175886818355L, 2422351238775758334L, 7854474890750815244L }
	       ).toString();
	
	private static final String shellTitle = new EncodedStringDecoder(
			    new long[] { -7280090458396457634L, 3556245132453800573L, 1727618532077226765L }
			   ).toString();
	
	private static final String dialogTitle = new EncodedStringDecoder(
			    new long[] { 5149833355581769993L, 26922736390657241L, 6111484144632351091L }
			   ).toString();
	
	private static final String uidLabel = new EncodedStringDecoder(
	            new long[] { -3436118976683916754L, 7124259017782426855L, -4066009964308743157L }
	           ).toString();
	
	private static final String emptyMessage = new EncodedStringDecoder(
		            new long[] { -5065448666458876692L, -7698442239263629590L, -8533509574107112461L, 8106471072849211821L, 6277283756684147816L, 713845286296173713L, -7399365516596887655L, 3342740739744699127L, 6010913457878416833L }
		           ).toString();


	public LicenseInfoDialog(Shell parentShell, LicenseContent license) {
		super(parentShell);
		
		this.license = license;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(shellTitle);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// Dialog units are computed from the inherited area before any layout sizes depend on
		// them.
		Composite area = (Composite)super.createDialogArea(parent);
		this.initializeDialogUnits(area);
		
		setTitle(dialogTitle);
		setTitleImage(ImageManager.getImage("/icons/wizban/login-wiz.png"));

		if(license == null){
			setMessage(emptyMessage);
		}else{
			setMessage(licensedMessage);
		}
		
		// The group is created on parent rather than area, so it sits beside the inherited dialog
		// area.
		final Composite group = new Composite(parent, SWT.NONE);
        GridLayoutFactory.swtDefaults().applyTo(group);
        GridDataFactory.fillDefaults()
			.grab(true, true).applyTo(group);

        // The list background colour is used for the panel and both texts, so the two columns read
        // as one surface.
        final Color secondaryColor = group.getDisplay()
                .getSystemColor(SWT.COLOR_LIST_BACKGROUND);
        
        Composite labelFieldGroup = new Composite(group, SWT.BORDER);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(labelFieldGroup);
        GridDataFactory.fillDefaults()
			.grab(true, true).applyTo(labelFieldGroup);
        labelFieldGroup.setBackground(secondaryColor);
        
        // The label column does not grab extra width, so it stays as wide as its text. The value
        // column grabs the remaining horizontal space.
        labelText = new StyledText(labelFieldGroup, SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
        // Both widgets use the same line spacing of 5, which keeps label and value lines at
        // matching heights.
        labelText.setLineSpacing(5);
        // Disabled, so the text cannot take focus or be selected.
        labelText.setEnabled(false);
        GridDataFactory.fillDefaults()
        	.applyTo(labelText);
        labelText.setBackground(secondaryColor);

        
        valueText = new StyledText(labelFieldGroup, SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);

        valueText.setLineSpacing(5);
        valueText.setEnabled(false);
        GridDataFactory.fillDefaults()
			.grab(true, false).applyTo(valueText);
        valueText.setBackground(secondaryColor);

	    return group;
	}

	@Override
	protected void postContentsCreated() {
		// The widgets are filled here, once they exist, rather than inside createDialogArea.
		populateLicenseInfo();
	}

	private void populateLicenseInfo() {
		if(license == null) return;
		
		String uid = license.getUid();
		// With no uid, no rows are shown at all, even if info holds values.
		if(uid == null) return;
		
		// The start offset is taken before appending, so the bold range covers exactly the new
		// label. For example, on an empty widget, appending a 3-character label gives range (0,
		// 3). If the widget already holds 4 characters, the next label of 3 characters gives (4,
		// 3). The full-width colon counts as one character.
		int labelStart = labelText.getText().length();
		labelText.append(uidLabel + "：");
        labelText.setStyleRange(new StyleRange(labelStart, 
        		labelText.getText().length() - labelStart, null, null, SWT.BOLD));

		valueText.append(uid);
		
		labelText.append("\n");
		valueText.append("\n");
		
		String info = license.getInfo();
		if(info == null) return;
		// The info string is parsed into properties with "," as the separator. A null info or a
		// null parse result returns early, which also skips the email row even though email comes
		// from the license itself.
		Map<String, String> infoProps = StringParser.parsePropsList(info, ",");
		if(infoProps == null) return;
		
		// Keys are looked up exactly as "name", "phone" and "shopurl"; a missing key skips only
		// that row.
		String name = infoProps.get("name");
		if(name != null){
			labelStart = labelText.getText().length();
			labelText.append("姓名：");
	        labelText.setStyleRange(new StyleRange(labelStart, 
	        		labelText.getText().length() - labelStart, null, null, SWT.BOLD));

			
			valueText.append(name);
			
			labelText.append("\n");
			valueText.append("\n");
		}
		
		String phone = infoProps.get("phone");
		if(phone != null){
			labelStart = labelText.getText().length();
			labelText.append("联系电话：");
	        labelText.setStyleRange(new StyleRange(labelStart, 
	        		labelText.getText().length() - labelStart, null, null, SWT.BOLD));

			
			valueText.append(phone);
			
			labelText.append("\n");
			valueText.append("\n");
		}
		
		String email = license.getEmail();
		if(email != null){
			labelStart = labelText.getText().length();
			labelText.append("电子邮箱：");
	        labelText.setStyleRange(new StyleRange(labelStart, 
	        		labelText.getText().length() - labelStart, null, null, SWT.BOLD));

			
			valueText.append(email);
			
			labelText.append("\n");
			valueText.append("\n");
		}
		
		String shopUrl = infoProps.get("shopurl");
		if(shopUrl != null){
			labelStart = labelText.getText().length();
			labelText.append("店铺网址：");
	        labelText.setStyleRange(new StyleRange(labelStart, 
	        		labelText.getText().length() - labelStart, null, null, SWT.BOLD));

			
			valueText.append(shopUrl);
			
			labelText.append("\n");
			valueText.append("\n");
		}
	}

}
