/*
 * Sets workbench-wide behaviour: window, perspective and view state are saved and restored between
 * runs, and the first window opens in the named perspective. Every window shares one static window
 * advisor, which Application's message handler reaches through getPrimaryWorkbenchWindowAdvisor.
 * Startup and shutdown work is delegated to StartupController.
 */
package com.dorratia.ecm.intro;

import com.dorratia.ecm.kittyhawk.ui.StartupController;

import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

  /**
   * 定义默认的App启动透视
   */
  private static final String PERSPECTIVE_ID = "com.dorratia.ecm.kittyhawk.OmsPerspective";
  /** 主进程Workbench窗口顾问对象 */
  private static ApplicationWorkbenchWindowAdvisor primaryWorkbenchWindowAdvisor = null;

  private String[] appArgs;

  /**
   * 构造函数.
   */
  public ApplicationWorkbenchAdvisor(String[] appArgs) {
    this.appArgs = appArgs;
  }

  /**
   * 创建当前应用的Workbench窗口顾问对象. 只在首次调用时创建, 之后总是返回同一个首要窗口顾问对象
   */
  public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
      IWorkbenchWindowConfigurer configurer) {

    // Only the first call builds an advisor, using that call's configurer; later calls return the
    // same object whatever configurer they pass.
    if (primaryWorkbenchWindowAdvisor == null) {
      // 创建一个首要的窗口顾问
      primaryWorkbenchWindowAdvisor = new ApplicationWorkbenchWindowAdvisor(
          this.appArgs, configurer);
    }

    return primaryWorkbenchWindowAdvisor;
  }

  /**
   * 初始化配置器. 应用程序的初始设置.
   */
  public void initialize(IWorkbenchConfigurer configurer) {
    super.initialize(configurer);
    // 保留窗口状态
    // 工作窗口、透视图状态、视图状态，编辑器打开状态

    configurer.setSaveAndRestore(true);
  }

  public String getInitialWindowPerspectiveId() {
    // 获取并设置初始启动的透视框
    return "com.dorratia.ecm.kittyhawk.OmsPerspective";
  }

  public ApplicationWorkbenchWindowAdvisor getPrimaryWorkbenchWindowAdvisor() {
    return primaryWorkbenchWindowAdvisor;
  }

  /**
   * Adds nothing to the superclass behaviour.
   */
  public void preStartup() {
    super.preStartup();
  }

  /**
   * Runs once the workbench has started; the superclass method is not called here.
   */
  public void postStartup() {
    // 应用程序开始自动加载任务
    StartupController.postStartup();
  }

  /**
   * StartupController's answer decides the shutdown: returning false keeps the workbench running.
   */
  public boolean preShutdown() {
    // 在UnitedApplication退出时, 执行相关的关闭进程
    return StartupController.preShutdown();
  }
}
