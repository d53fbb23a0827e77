/*
 * Stands in for the Nebula CDateTime widget (org.eclipse.nebula.widgets.cdatetime.CDateTime), which
 * no registry serves. Only what the program calls: a text field showing the date in the locale's
 * long format (with the time when the style asks for it), a drop-down button with a calendar, an
 * empty text for "no date", selection and focus listeners.
 */
package org.eclipse.nebula.widgets.cdatetime;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CDateTime extends Composite {

	// Nebula's CDT style bits that the callers' numeric styles carry
	private static final int BORDER = 1 << 0;
	private static final int DROP_DOWN = 1 << 1;
	private static final int TIME_MEDIUM = 1 << 24;

	private final boolean withTime;
	private final DateFormat format;
	private final Text text;
	private Date selection;

	public CDateTime(Composite parent, int style) {
		// The style is not handed to the composite, and only its BORDER, DROP_DOWN and TIME_MEDIUM
		// bits are read, so Nebula's other format bits, such as short dates or other time lengths,
		// have no effect in this stub.
		super(parent, SWT.NONE);
		withTime = (style & TIME_MEDIUM) != 0;
		format = withTime ? DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM)
				: DateFormat.getDateInstance(DateFormat.LONG);
		format.setLenient(false);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = layout.marginHeight = layout.horizontalSpacing = 0;
		setLayout(layout);

		text = new Text(this, SWT.SINGLE | ((style & BORDER) != 0 ? SWT.BORDER : SWT.NONE));
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text.addListener(SWT.FocusIn, e -> notifyListeners(SWT.FocusIn, new Event()));
		text.addListener(SWT.Dispose, e -> commitText(false));
		text.addListener(SWT.FocusOut, e -> {
			commitText(true);
			notifyListeners(SWT.FocusOut, new Event());
		});
		text.addListener(SWT.DefaultSelection, e -> {
			commitText(true);
			notifyListeners(SWT.DefaultSelection, new Event());
		});
		if ((style & DROP_DOWN) != 0) {
			Button button = new Button(this, SWT.ARROW | SWT.DOWN);
			button.addListener(SWT.Selection, e -> openCalendar());
		} else {
			layout.numColumns = 1;
		}
	}

	public void addSelectionListener(SelectionListener listener) {
		addListener(SWT.Selection, e -> listener.widgetSelected(new SelectionEvent(e)));
		addListener(SWT.DefaultSelection, e -> listener.widgetDefaultSelected(new SelectionEvent(e)));
	}

	/**
	 * The chosen date, or null when the text is empty.
	 */
	public Date getSelection() {
		if (isDisposed()) // a dialog reads its dates after it has closed: the value typed last
			return selection;
		commitText(false);
		return selection;
	}

	/**
	 * Shows the date; null empties the field.
	 */
	public void setSelection(Date date) {
		checkWidget();
		selection = date;
		text.setText(date == null ? "" : format.format(date));
	}

	// takes over what was typed; text that is no date is put back to the last selection
	private void commitText(boolean notify) {
		String typed = text.getText().trim();
		if (typed.equals(selection == null ? "" : format.format(selection))) {
			return;
		}
		try {
			setSelection(typed.isEmpty() ? null : format.parse(typed));
			if (notify) {
				notifyListeners(SWT.Selection, new Event());
			}
		} catch (ParseException e) {
			setSelection(selection);
		}
	}

	private void openCalendar() {
		commitText(true);
		Shell popup = new Shell(getShell(), SWT.ON_TOP | SWT.TOOL);
		popup.setLayout(new GridLayout(1, false));
		DateTime calendar = new DateTime(popup, SWT.CALENDAR);
		DateTime time = withTime ? new DateTime(popup, SWT.TIME | SWT.MEDIUM) : null;
		Button ok = new Button(popup, SWT.PUSH);
		ok.setText("确定");
		ok.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

		Calendar c = Calendar.getInstance();
		if (selection != null) {
			c.setTime(selection);
		}
		calendar.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		if (time != null) {
			time.setTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
		}
		Listener choose = e -> {
			Calendar chosen = Calendar.getInstance();
			chosen.clear();
			chosen.set(calendar.getYear(), calendar.getMonth(), calendar.getDay());
			if (time != null) {
				chosen.set(Calendar.HOUR_OF_DAY, time.getHours());
				chosen.set(Calendar.MINUTE, time.getMinutes());
				chosen.set(Calendar.SECOND, time.getSeconds());
			}
			popup.dispose();
			setSelection(chosen.getTime());
			notifyListeners(SWT.Selection, new Event());
			text.setFocus();
		};
		ok.addListener(SWT.Selection, choose);
		calendar.addListener(SWT.DefaultSelection, choose);
		popup.addListener(SWT.Deactivate, e -> popup.dispose());
		popup.pack();
		popup.setLocation(text.toDisplay(0, text.getSize().y));
		popup.open();
	}
}
