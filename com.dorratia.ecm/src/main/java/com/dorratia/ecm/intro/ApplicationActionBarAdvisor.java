/*
 * Builds the actions and menus of each workbench window. The workbench calls makeActions before
 * the fill methods, so createFileMenu can add the quitAction created there; fillMenuBar adds only
 * the File menu, and the cool bar keeps the superclass behaviour. Menu labels come from Messages
 * and icons from UAUI.
 */
package com.dorratia.ecm.intro;

import com.dorratia.base.swt.ui.UAUI;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * The ActionBarAdvisor is responsible for creating, adding, and disposing of
 * the actions added to a workbench window. Each window will be populated with
 * new actions.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

  // Actions - important to allocate these only in makeActions, and then use
  // them
  // in the fill methods. This ensures that the actions aren't recreated
  // when fillActionBars is called with FILL_PROXY.

  /** MenuItem: 系统退出 */
  private IWorkbenchAction quitAction;

  /** MenuItem: 关于本系统 */
  private IWorkbenchAction aboutAction;

  /** MenuItem: preference */
  private IWorkbenchAction preferenceAction;

  /** 工作区视图切换. */
  private IWorkbenchAction savePerspectiveAction;
  private IWorkbenchAction resetPerspectiveAction;
  private IWorkbenchAction closePerspectiveAction;
  private IWorkbenchAction closeAllPerspectivesAction;

  /** 在当前窗口中切换工作区视图 */
  private IContributionItem switchPerspectiveMenuItem;

  /** 显示其他视图的菜单项 */
  private IContributionItem showViewListMenuItem;

  /**
   * The configurer is kept by the superclass and used when the workbench fills this window's bars.
   */
  public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
    super(configurer);
  }

  /**
   * ActionFactory.QUIT gives the standard workbench quit action for this window; only its text and
   * icon are replaced. Registering it hands its disposal and key binding to this advisor, so it is
   * created once even when the fill methods run again.
   */
  protected void makeActions(final IWorkbenchWindow window) {
    // Actions-创建所有系统的顶层菜单操作
    // 注册文件退出的菜单操作
    quitAction = ActionFactory.QUIT.create(window);
    quitAction.setText(Messages.APP_ACTION_QUIT);
    quitAction.setImageDescriptor(UAUI
        .getIconImageDescriptor("application-exit.png"));
    register(quitAction);
  }

  /**
   * Only the File menu is placed in the menu bar; createFileMenu needs quitAction, so this must
   * run after makeActions.
   */
  protected void fillMenuBar(IMenuManager menuBar) {
    // 1.文件菜单加入的菜单点
    menuBar.add(createFileMenu());
  }

  @Override
  protected void fillCoolBar(ICoolBarManager coolBar) {
    // Defers to the default implementation, so this class adds no items to the cool bar.
    super.fillCoolBar(coolBar);
  }

  /** 创建文件菜单 */
  private MenuManager createFileMenu() {
    // The M_FILE ID lets other contributions address this menu by its standard file menu path.
    MenuManager fileMenu = new MenuManager(Messages.APP_ACTION_MENU_FILE,
        IWorkbenchActionConstants.M_FILE);
    // The named group marker and separators act as insertion points that other contributions can
    // target by ID, e.g. "fileNew" or "dbTools"; the unnamed separator keeps quit apart at the
    // end.
    fileMenu.add(new GroupMarker("fileNew"));
    fileMenu.add(new Separator("update"));
    fileMenu.add(new Separator("dbTools"));
    fileMenu.add(new Separator());
    // 退出程序
    fileMenu.add(quitAction);
    return fileMenu;
  }

  /** 创建帮助菜单 */
  private MenuManager createHelpMenu() {
    MenuManager helpMenu = new MenuManager(Messages.APP_ACTION_MENU_HELP,
        IWorkbenchActionConstants.M_HELP);
    helpMenu.add(aboutAction);
    return helpMenu;
  }

  private MenuManager createViewMenu() {
    MenuManager viewMenu = new MenuManager("View",
        "view");
    viewMenu.add(new Separator("defaultView"));
    viewMenu.add(showViewListMenuItem);
    viewMenu.add(new Separator());
    MenuManager switchPerspectiveMenu = new MenuManager(
        Messages.APP_ACTION_SWITCH_PERSPECTIVE, "switchPerspective");
    switchPerspectiveMenu.add(switchPerspectiveMenuItem);
    viewMenu.add(switchPerspectiveMenu);
    viewMenu.add(savePerspectiveAction);
    viewMenu.add(resetPerspectiveAction);
    viewMenu.add(closePerspectiveAction);
    viewMenu.add(closeAllPerspectivesAction);

    return viewMenu;
  }

  private MenuManager createToolsMenu() {
    MenuManager toolsMenu = new MenuManager(Messages.APP_ACTION_MENU_TOOL,
        "tools");
    toolsMenu.add(new GroupMarker("tools"));
    toolsMenu
        .add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
    toolsMenu.add(new Separator());
    toolsMenu.add(preferenceAction);
    return toolsMenu;
  }

  private MenuManager createDevMenu() {
    MenuManager devMenu = new MenuManager("开发菜单", "dev");
    devMenu.add(new GroupMarker("dev"));
    devMenu
        .add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
    devMenu.add(new Separator());
    return devMenu;
  }
}
