/*
 * Application entry point that admits one running instance per machine. start first takes a
 * JUnique lock under appId; if another process already holds it, this launch sends that process
 * the SECOND_APP_INSTANCE message and exits without creating any UI. Otherwise it creates the
 * display, sets up the startup service fetched from the OSGi registry, runs the workbench with
 * ApplicationWorkbenchAdvisor, maps the workbench return code to an exit code, and tears the
 * service down in a finally block. Messages from later launches reach AppMessageHandler, which
 * schedules a UI job that raises the primary window.
 */
package com.dorratia.ecm.intro;

import com.dorratia.base.swt.dialogs.UAErrorDialog;
import com.dorratia.core.lang.UAException;
import com.dorratia.ecm.Activator;
import com.dorratia.ecm.events.AppStartEvent;
import com.dorratia.solarrcp.core.startup.IStartupInitializeService;

import it.sauronsoftware.junique.AlreadyLockedException;
import it.sauronsoftware.junique.JUnique;
import it.sauronsoftware.junique.MessageHandler;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 系统主节点, 所有的启动逻辑, 状态恢复, 程序运行的三大要素: <br>
 * - 应用级别的程序资源 <br>
 * - 进程级别的程序智能(界面或自动化程序) <br>
 * - 运行环境(OSGi定义的容器), 运行与配置状态
 * 
 * 
 */
public class Application implements IApplication {
  /** Logger */
  private static Logger logger = LoggerFactory.getLogger(Application.class);

  /** 主界面实例启动的Workbench窗口顾问对象 */
  private ApplicationWorkbenchAdvisor workbenchAdvisor;

  /** JUnique应用程序的ID */
  private static final String appId = "com.dorratia.ecm.eprint_e3";

  /**
   * 如果该应用实例是第一次启动(也即用户双击桌面程序运行的快捷方式)，则为第一应用实例。
   * 
   * 如果已有实例在运行, 通过JUnique向该实例发送消息, 由其弹出工作窗口。
   * 
   * @return true: 应用的第一实例, 继续程序运行; false: 如果本次运行是第二次产生的应用实例, 程序放弃本次应用实例的生成操作,
   *         主动退出程序运行.
   */
  private boolean isFirstAppInstance() {
    // The lock stays held while this process runs, so each later launch gets
    // AlreadyLockedException, and its messages are delivered to the AppMessageHandler registered
    // here.
    try {
      JUnique.acquireLock(appId, new AppMessageHandler());
    } catch (AlreadyLockedException alreadyLocked) {
      // Sends the constant's source string; the receiving handler wraps any message text in an
      // AppStartEvent without checking which one it is.
      JUnique.sendMessage(appId,
          (String) AppStartEvent.SECOND_APP_INSTANCE.getSource());
      return false;
    }
    return true;
  }

  @Override
  public Object start(IApplicationContext appContext) {
    // 判断是否为第一次应用启动.
    boolean isFirstApp = isFirstAppInstance();
    // Returning before PlatformUI.createDisplay means a second instance never creates a display or
    // starts the startup service.
    if (!isFirstApp) {
      // 如果本次启动不是第一次启动.
      return IApplication.EXIT_OK;
    }

    Object retObj = null;
    // 获取应用程序参数
    String[] appArgs = (String[]) appContext.getArguments().get(
        IApplicationContext.APPLICATION_ARGS);
    // 创建Display
    Display display = PlatformUI.createDisplay();
    // The inner try disposes the display whether the workbench returns or throws; exceptions then
    // reach the outer catches, which show an error dialog.
    try {
      // 初始化OMS启动服务
      IStartupInitializeService initService = getStartupInitializeService();
      // setUp can throw UAException, which skips creating the workbench entirely and leads to the
      // error dialog.
      initService.setUp();
      try {
        // 初始化应用程序的顾问类,顾问类是整个程序运转的顾问计划类
        // 新启动的应用程序或者数组方式传入的参数
        workbenchAdvisor = new ApplicationWorkbenchAdvisor(appArgs);
        // 创建工作台
        int return_code = PlatformUI.createAndRunWorkbench(display,
            workbenchAdvisor);
        // Only RETURN_RESTART maps to EXIT_RESTART; every other workbench return code becomes
        // EXIT_OK.
        if (return_code == PlatformUI.RETURN_RESTART) {
          retObj = IApplication.EXIT_RESTART;
        } else {
          retObj = IApplication.EXIT_OK;
        }
      } finally {
        display.dispose();
      }
    } catch (UAException uae) {
      logger.error("Initialization for Application startup failure");
      Status forException = new Status(IStatus.ERROR, Activator.PLUGIN_ID,
          uae.getMessage(), uae.getCause());
      UAErrorDialog.openError(null, "程序初始化", "程序初始化出现问题", forException);
      retObj = IApplication.EXIT_OK;
    } catch (RuntimeException e2) {
      Status forException = new Status(IStatus.ERROR, Activator.PLUGIN_ID,
          "运行时期错误", e2);
      UAErrorDialog.openError(null, "程序初始化", "程序初始化出现问题", forException);
      retObj = IApplication.EXIT_OK;
    } finally {
      // 程序退出
      logger.debug("Application Quite: Performing tear down ...");
      // Tear-down runs on every path past the first-instance check, including when setUp failed;
      // the service is looked up again from the registry.
      try {
        IStartupInitializeService initService = getStartupInitializeService();
        initService.tearDown();
      } catch (UAException uae) {
        logger.error(
            "Exception occured while tearing down registered IInitializeJobs",
            uae);
      }
    }

    return retObj;
  }

  @Override
  public void stop() {
    // stop can be called by the framework from another thread, so closing is handed to the display
    // thread through syncExec.
    final IWorkbench workbench = PlatformUI.getWorkbench();
    if (workbench == null) {
      return;
    }
    final Display display = workbench.getDisplay();
    display.syncExec(new Runnable() {
      @Override
      public void run() {
        // Skips closing when the display is already gone, e.g. after start has disposed it.
        if (!display.isDisposed()) {
          workbench.close();
        }
      }
    });
  }

  /**
   * Looks the service up through this bundle's context, which needs Activator.start to have run;
   * when no service is registered it logs an error and returns null.
   */
  private IStartupInitializeService getStartupInitializeService() {
    IStartupInitializeService startupInitializeService = null;

    Bundle bundle = Activator.getDefault().getBundle();
    BundleContext bundleContext = bundle.getBundleContext();
    ServiceReference serviceReference = bundleContext
        .getServiceReference(IStartupInitializeService.class.getName());
    if (serviceReference == null) {
      logger
          .error("Application.getStartupInitializer(...): Unable to get service for IStartupInitializer!");
    } else {
      startupInitializeService = (IStartupInitializeService) bundleContext
          .getService(serviceReference);
    }

    return startupInitializeService;
  }

  /**
   * 应用程序再次启动的消息类
   */
  private class AppMessageHandler implements MessageHandler {
    /**
     * 处理其他实例发来的消息
     * 
     * @param message
     *          消息内容.
     */
    @Override
    public String handle(final String message) {
      // handle is invoked on a thread other than the UI thread, so the window work is wrapped in a
      // UIJob that runs on the display thread; the local class captures the received message.
      class SecondaryInstance extends UIJob {
        public SecondaryInstance(String name) {
          super(name);
        }

        @Override
        public IStatus runInUIThread(IProgressMonitor monitor) {
          // workbenchAdvisor is assigned in start before the workbench runs, and its primary
          // window advisor exists once the first window has been created.
          workbenchAdvisor
              .getPrimaryWorkbenchWindowAdvisor()
              .handleSecondAppInstanceMessage(new AppStartEvent(message));
          return Status.OK_STATUS;
        }
      }
      // 响应主实例消息的通知, 并在主SWT进程中进行消息响应处理
      SecondaryInstance job = new SecondaryInstance("Secondary App instance");
      job.schedule();
      // Returns no reply text to the sending instance.
      return null;
    }
  }
}
