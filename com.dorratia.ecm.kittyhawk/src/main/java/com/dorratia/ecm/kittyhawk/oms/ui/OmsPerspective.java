/*
 * Defines the OMS Eclipse perspective, identified by PERSPECTIVE_ID, whose initial layout does
 * nothing but hide the editor area.
 */
package com.dorratia.ecm.kittyhawk.oms.ui;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 *  OMS视图定义
 */
public class OmsPerspective implements IPerspectiveFactory {

    public static final String PERSPECTIVE_ID = "com.dorratia.ecm.kittyhawk.OmsPerspective";

    /**
     * @see IPerspectiveFactory#createInitialLayout(IPageLayout)
     */
    public void createInitialLayout(IPageLayout layout) {
        layout.setEditorAreaVisible(false);
    }
}
