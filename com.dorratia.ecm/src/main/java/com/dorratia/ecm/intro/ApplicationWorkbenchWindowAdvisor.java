/*
 * Configures the main workbench window. Before it opens, preWindowOpen sets its initial size,
 * visible bars and title and writes several workbench preferences; after it opens, postWindowOpen
 * maximizes it. When another launch sends a message, handleSecondAppInstanceMessage brings this
 * window's shell to the front. ActionBarAdvisor creation is delegated to
 * ApplicationActionBarAdvisor.
 */
package com.dorratia.ecm.intro;

import com.dorratia.ecm.events.AppStartEvent;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPreferenceConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

  /**
   * Set true by the constructor and false by postWindowOpen, so it is true only before the window
   * has opened.
   */
  private boolean isNewWindow;

  private String[] appArgs;

  /**
   * 构造函数, 保存应用程序参数.
   */
  public ApplicationWorkbenchWindowAdvisor(
      String[] appArgs,
          IWorkbenchWindowConfigurer configurer) {
    super(configurer);
    this.appArgs = appArgs;
    this.isNewWindow = true;
  }

  public ActionBarAdvisor createActionBarAdvisor(
      IActionBarConfigurer configurer) {
    // Each call returns a new advisor for the configurer it is given.
    return new ApplicationActionBarAdvisor(configurer);
  }

  public void preWindowOpen() {
    IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
    // The 700 by 550 size is used only until postWindowOpen maximizes the shell.
    configurer.setInitialSize(new Point(700, 550));
    configurer.setShowMenuBar(true);
    configurer.setShowCoolBar(true);
    configurer.setShowStatusLine(true);

    // 不显示Perspective栏.
    configurer.setShowPerspectiveBar(false);

    // 设定主窗口标题,版本号等信息.
    IProduct product = Platform.getProduct();
    // Built from the running product's name and its appVersion property, e.g. name "Demo" with
    // appVersion "3" gives "Demo, v3"; an absent property is appended as "null".
    configurer.setTitle(product.getName() + ", v"
        + product.getProperty("appVersion"));

    // 在UnitedApplication中重新设置首选项
    IPreferenceStore platformPreferenceStore = PlatformUI
        .getPreferenceStore();
    // These workbench preferences are written on every window open, so they replace any values
    // stored from an earlier run.
    platformPreferenceStore.setValue(
        IWorkbenchPreferenceConstants.SHOW_TRADITIONAL_STYLE_TABS,
        false);
    platformPreferenceStore.setValue(
        IWorkbenchPreferenceConstants.SHOW_PROGRESS_ON_STARTUP, true);
    // true: 切换Perspective时反映慢, false: 迅速切换.
    platformPreferenceStore.setValue(
        IWorkbenchPreferenceConstants.ENABLE_ANIMATIONS, false);
    // Perspective的快捷按钮窗口位置
    platformPreferenceStore
        .setValue(IWorkbenchPreferenceConstants.DOCK_PERSPECTIVE_BAR,
            "topLeft");
    // topLeft代表在TopCool区域显示切换按钮
    // topRight代表在MenBar区域显示切换按钮
  }

  /**
   * Runs after the window is open, when its shell exists and can be maximized.
   */
  public void postWindowOpen() {
    // maximize the window.
    IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
    IWorkbenchWindow window = configurer.getWindow();
    window.getShell().setMaximized(true);
    // the window is not new.
    this.isNewWindow = false;
  }

  /**
   * 应用程序运行时期的实例消息, 程序已经存在. 更改为新实例消息的执行操作提示.
   * 
   * @param event
   */
  public void handleSecondAppInstanceMessage(AppStartEvent event) {
    // The event is only checked for null; the window is raised for any message text.
    Assert.isNotNull(event);

    IWorkbenchWindowConfigurer windowConfigurer = getWindowConfigurer();
    IWorkbenchWindow workbenchWindow = windowConfigurer.getWindow();
    Shell workbenchWindowShell = workbenchWindow.getShell();

    // 窗口置于最前方...
    workbenchWindowShell.setVisible(true);
    workbenchWindowShell.forceActive();
    workbenchWindowShell.setMinimized(false);
  }
}
