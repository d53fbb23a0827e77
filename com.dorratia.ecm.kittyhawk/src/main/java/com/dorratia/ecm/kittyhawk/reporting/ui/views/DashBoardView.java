package com.dorratia.ecm.kittyhawk.reporting.ui.views;

import com.dorratia.base.swt.ui.form.FormLayoutFactory;
import com.dorratia.ecm.kittyhawk.dao.manager.DaoManager;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderService;
import com.dorratia.ecm.kittyhawk.oms.ui.FilterNode;
import com.dorratia.ecm.kittyhawk.oms.ui.SalesOrderFilterTree;
import com.dorratia.ecm.kittyhawk.ui.icons.ImageManager;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;
import com.dorratia.solarrcp.core.ui.utils.JobRunner;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;

/**
 * Dash Board view.
 */
public class DashBoardView extends ViewPart {

	public static final String ID = "com.dorratia.ecm.kittyhawk.reporting.ui.views.DashBoardView";

	private Shell shell;
	private FormToolkit formToolkit;

	private Form form;

	// 成交统计: 订单查询中同名的已成交节点, 每个节点一行
	private final FilterNode[] dealNodes = new FilterNode[] { SalesOrderFilterTree.todayPaid(),
			SalesOrderFilterTree.yesterdayPaid(), SalesOrderFilterTree.thisWeekCompleted(),
			SalesOrderFilterTree.thisMonthCompleted(), SalesOrderFilterTree.latest30Completed() };
	private final Label[] dealLabels = new Label[dealNodes.length];

	public DashBoardView() {
		super();
	}

	@Override
	public void createPartControl(Composite parent) {
		this.shell = parent.getShell();
		this.formToolkit = new FormToolkit(parent.getDisplay());

		form = formToolkit.createForm(parent);
		form.setImage(ImageManager.getSmallIcon("pie-chart.png"));
		form.setText("经营看板");

		// Styles the header with the toolkit's look. It has to run after the form exists.
		formToolkit.decorateFormHeading(form);

		Composite body = form.getBody();
		body.setLayout(FormLayoutFactory.createFormGridLayout(true, 2));

		Section salesSection = createSalesSection(body);
		// Grabs in both directions and spans both columns, so the sales section takes up the spare
		// space in the body and its rows are not cut at half the width.
		GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(salesSection);
	}

	/**
	 * Builds a title-bar section whose client holds a single Show button. Pressing the button
	 * calls onShow.
	 */
	private Section createSalesSection(Composite parent) {
		Section section = formToolkit.createSection(parent, Section.TITLE_BAR);
		section.setLayout(FormLayoutFactory.createFormGridLayout(false, 1));
		section.clientVerticalSpacing = 6;
		section.setText("成交统计");

		Composite sectionContainer = formToolkit.createComposite(section);
		sectionContainer.setLayout(FormLayoutFactory.createSectionClientGridLayout(false, 1));
		GridDataFactory.fillDefaults().grab(true, true).applyTo(sectionContainer);

		Button showBtn = formToolkit.createButton(sectionContainer, "Show", SWT.PUSH);
		GridDataFactory.fillDefaults().applyTo(showBtn);
		showBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onShow();
			}
		});

		for (int i = 0; i < dealNodes.length; i++) {
			dealLabels[i] = formToolkit.createLabel(sectionContainer, dealNodes[i].getLabel() + "：");
			GridDataFactory.fillDefaults().grab(true, false).applyTo(dealLabels[i]);
		}

		// Call this on the composite that holds the widgets, so the toolkit draws flat borders
		// around them.
		formToolkit.paintBordersFor(sectionContainer);
		// The client has to be a child of the section, which sectionContainer is.
		section.setClient(sectionContainer);

		return section;
	}	

	@Override
	public void setFocus() {

	}

	/**
	 * Puts a placeholder in every row, then counts each node's orders in a background job, the
	 * way the navigator counts its rows.
	 */
	private void onShow() {
		for (int i = 0; i < dealNodes.length; i++) {
			showDealCount(i, "统计中...");
		}

		JobRunner.runInBackgroundThread(new Runnable() {
			@Override
			public void run() {
				try {
					SalesOrderService salesOrderService = (SalesOrderService) BizServiceRegistry
							.get("com.dorratia.ecm.oms.SalesOrderService");
					// A node refills one Search on each build, so a second press waits for the first count.
					synchronized (dealNodes) {
						for (int i = 0; i < dealNodes.length; i++) {
							showDealCount(i, String.valueOf(salesOrderService.count(dealNodes[i].buildSearch())));
						}
					}
				} finally {
					DaoManager.closeConnection();
				}
			}
		});
	}

	/**
	 * Shows a row's text on the UI thread before returning, so a placeholder never lands after
	 * the count.
	 */
	private void showDealCount(final int index, final String count) {
		JobRunner.runSyncedInUIThread(dealLabels[index], new Runnable() {
			@Override
			public void run() {
				dealLabels[index].setText(dealNodes[index].getLabel() + "：" + count);
				form.getBody().layout(true, true);
			}
		});
	}

	@Override
	public void dispose() {
		super.dispose();
	}
}
