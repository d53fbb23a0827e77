/*
 * Shows a short intro and a list of rows, each an icon plus a link that opens another preference
 * page in the same preferences dialog. createContents fills three parallel lists (page ids, icons,
 * labels) and then builds one row per index. Each link's listener captures its page id and calls
 * openPage on the dialog's container. The page stores nothing, so init removes the Default and
 * Apply buttons.
 */
package com.dorratia.ecm.kittyhawk.ui.preferences;

import com.dorratia.ecm.kittyhawk.ui.icons.ImageManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

/**
 * UI设置的首页，列出了一些经常涉及的配置选项
 */
public class OverviewPreferencePage
extends PreferencePage
    implements IWorkbenchPreferencePage
{
    
    /**
     * Id of this page, in the same form as the target page ids used below.
     */
    public static final String ID = "com.dorratia.ecm.kittyhawk.ui.preferencePages.Overview";
    
    public void init(IWorkbench workbench) {
        noDefaultAndApplyButton();
    }
    
    @Override
    protected Control createContents(Composite parent) {
        // The cast assumes the page is hosted in a workbench preference dialog; any other
        // container makes it throw ClassCastException before anything is drawn.
        final IWorkbenchPreferenceContainer container = (IWorkbenchPreferenceContainer) getContainer();
        
        Composite stPage = new Composite(parent, SWT.NONE);
        GridLayout stLayout = new GridLayout(2, false);
        stLayout.marginWidth = 0;
        stLayout.marginHeight = 0;
        stPage.setLayout(stLayout);
        stPage.setLayoutData(new GridData(SWT.FILL, SWT.FILL));
        stPage.setFont(parent.getFont());
        
        Label ephmsg = new Label(stPage, SWT.NONE);
        ephmsg.setText("下面是一些常用的配置，点击它们，您就可以方便地跳转到相应的配置界面");
        ephmsg.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
        
        // The three lists are read by the same index, so every entry needs an id, an icon and a
        // name, added together and in the same order.
        List<String> idlist = new ArrayList<String>();
        final List<String> namelist = new ArrayList<String>();
        List<Image> imgList = new ArrayList<Image>();
        
        // Nested two-column grid with the icon in the first column and the link in the second; it
        // spans both columns of the outer grid.
        Composite settingLink = new Composite(stPage, SWT.NONE);
        GridLayout slayout = new GridLayout(2, false);
        slayout.marginWidth = 0;
        slayout.marginHeight = 0;
        slayout.marginTop = 10;
        slayout.verticalSpacing = 15;
        slayout.horizontalSpacing = 8;
        settingLink.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        settingLink.setLayout(slayout);
        
        idlist.add("com.dorratia.ecm.kittyhawk.ui.preferencePages.ExpressPrint");
        imgList.add(ImageManager.getSmallIcon("express-waybill.png"));
        namelist.add("调整快递单打印设置");
        
        idlist.add("com.dorratia.ecm.kittyhawk.ui.preferencePages.SalesOrderMonitor");
        imgList.add(ImageManager.getSmallIcon("synchronize.png"));
        namelist.add("鹰眼盯单");
        
        
        // With the two entries added above, this builds two rows; each adds one Label and one
        // Link, which fill exactly one row of the two-column grid.
        for (int i = 0; i < idlist.size(); i++) {
            // Copied into a final local on each pass, so each anonymous listener keeps its own
            // page id instead of the loop index.
            final String pageId = idlist.get(i);
            
            Label img = new Label(settingLink, SWT.NONE);
            img.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true));
            img.setImage(imgList.get(i));
            
            Link text = new Link(settingLink, SWT.NONE);
            // Wrapping the whole name in an anchor makes all of it the clickable part of the SWT
            // Link.
            text.setText("<a>" + namelist.get(i) + "</a>");
            text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
            text.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    container.openPage(pageId, null);
                }
            });
        }

        applyDialogFont(stPage);
        return stPage;
    }

}
