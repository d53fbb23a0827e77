/*
 * Embeds the Flash Player ActiveX control in an SWT composite on Windows and exposes some of its
 * automation members as Java methods. Construction builds an OLE frame and a control site, wraps
 * the site in an automation object and asks for in-place activation. If an SWT exception occurs,
 * the frame is removed and a centered label with a failure message fills the composite instead.
 * Each accessor resolves a member name to its dispatch ID through getIDsOfName, then invokes,
 * reads or writes that member. When the control never loaded, the shared automation field stays
 * null and these calls fall back to defaults; dispose deactivates and releases it before normal
 * widget teardown.
 */
package com.dorratia.swt.flash;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.ole.win32.OLE;
import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.OleControlSite;
import org.eclipse.swt.ole.win32.OleFrame;
import org.eclipse.swt.ole.win32.Variant;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * 该类用于在一个窗口中嵌入Flash
 */
public class Flash extends Composite {
    /* 用于显示Flash的窗口 */
    private OleFrame frame;

    /* Flash控件 */
    private OleControlSite site;

    /* Flash自动化接口 */
    private OleAutomation automation;

    /* 提示信息标签 */
    private CLabel label;

    /* 标识Flash控件是否已被激活 */
    private boolean activated = false;

    /**
     * 创建一个对象
     */
    public Flash(Composite parent, int style) {
        super(parent, style);
        // FillLayout makes the single child, either the OLE frame or the label after a failure,
        // fill the whole composite.
        setLayout(new FillLayout());
        /* 创建出Flash播放器 */
        init();
    }

    /**
     * 初始化Flash播放器
     */
    private void init() {
        // The frame is created outside the try so the catch can dispose it, and disposing the
        // frame also disposes a site already created inside it.
        frame = new OleFrame(this, SWT.NONE);
        try {
            // The ProgID names the Flash ActiveX control; if it is not registered, the constructor
            // throws SWTException and control passes to the catch below.
            site = new OleControlSite(frame, SWT.NONE, "ShockwaveFlash.ShockwaveFlash");
            site.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
            site.setRedraw(true);
            site.setLayoutDeferred(true);

            // This is assigned only after the site exists, so automation stays null whenever
            // loading fails, and every accessor treats that null as "not loaded".
            automation = new OleAutomation(site);
            activated = activate();
        } catch (SWTException e) {
            //加载Flash出错
            if (frame != null && !frame.isDisposed())
                frame.dispose();

            //显示提示信息
            label = new CLabel(this, SWT.CENTER);
            label.setText("加载Flash播放器失败，请检查您是否正确安装了Flash播放器!");
        }
    }

    /**
     * 弃用该窗口的时候，也弃用其中的Flash播放器
     */
    @Override
    public void dispose() {
        // Deactivation runs only if activation succeeded, and it happens before the automation
        // object is released and super.dispose tears down the frame and site.
        if (this.activated && this.site != null) {
            this.site.deactivateInPlaceClient();
            this.activated = false;
        }
        if (this.automation != null) {
            this.automation.dispose();
            // Nulling the field makes later accessor calls on this widget return their defaults,
            // because getIDsOfName then yields null.
            this.automation = null;
        }
        super.dispose();
    }

    /* null, as for an unknown name, when the player failed to load */
    private int[] getIDsOfName(String name) {
        // Callers use only the first element, the dispatch ID of the name itself; SWT returns null
        // when the name cannot be resolved.
        return automation == null ? null : automation.getIDsOfNames(new String[]{name});
    }

    /**
     * 获取Flash版本
     *
     * @return 0 表明失败
     */
    public int getFlashVersion() {
        int ret = 0;
        int[] ids = getIDsOfName("FlashVersion");
        if (ids != null) {
            // FlashVersion is called as a method with no arguments rather than read as a property,
            // and ret keeps 0 when the name or the call fails.
            Variant result = automation.invoke(ids[0]);
            if (result != null) {
                ret = result.getInt();
            }
        }
        return ret;
    }

    /**
     * 播放Flash
     */
    public void play() {
        // An unknown member name, or a player that failed to load, makes this call a silent no-op.
        // The same pattern holds in every setter below.
        int[] ids = getIDsOfName("Play");
        if (ids != null) {
            automation.invokeNoReply(ids[0]);
        }
    }

    /**
     * 停止播放Flash
     */
    public void stop() {
        int[] ids = getIDsOfName("Stop");
        if (ids != null) {
            automation.invokeNoReply(ids[0]);
        }
    }

    /**
     * 激活Flash
     */
    public boolean activate() {
        // The automation check short-circuits, so site is not touched after a failed load; only an
        // S_OK reply counts as activated.
        if (automation != null && site.doVerb(OLE.OLEIVERB_INPLACEACTIVATE) == OLE.S_OK) {
            return true;
        }

        return false;
    }

    /**
     * 加载一段影片
     */
    public void loadMovie(int layer, String url) {
        int[] ids = getIDsOfName("LoadMovie");
        if (ids != null) {
            // Arguments follow the control's parameter order: layer first, then URL.
            Variant args[] = new Variant[]{
                    new Variant(layer),
                    new Variant(url)
            };
            automation.invokeNoReply(ids[0], args);
        }
    }

    /**
     * 设置Movie属性
     */
    public void setMovie(String movie) {
        int[] ids = getIDsOfName("Movie");
        if (ids != null) {
            automation.setProperty(ids[0], new Variant(movie));
        }
    }

    public void setMovie(File file) {
        // Relative files resolve against the working directory, so new File("intro.swf") run from
        // C:\app sets "C:\app\intro.swf"; a null file throws NullPointerException.
        setMovie(file.getAbsolutePath());
    }

    /**
     * 获取Movie的属性
     */
    public String getMovie() {
        // null is returned both when the player failed to load and when the property read fails.
        String movie = null;

        int[] ids = getIDsOfName("Movie");
        if (ids != null) {
            Variant result = automation.getProperty(ids[0]);
            if (result != null) {
                movie = result.getString();
            }
        }

        return movie;
    }

    public void setLoop(boolean loop) {
        int[] ids = getIDsOfName("Loop");
        if (ids != null) {
            automation.setProperty(ids[0], new Variant(loop));
        }
    }

    public boolean getLoop() {
        int[] ids = getIDsOfName("Loop");
        if (ids != null) {
            Variant result = automation.getProperty(ids[0]);
            if (result != null) {
                return result.getBoolean();
            }
        }

        // false is also the fallback for a failed read, so it cannot be told apart from a real
        // false value.
        return false;
    }

    public void setWMode(String wmode) {
        int[] ids = getIDsOfName("WMode");
        if (ids != null) {
            automation.setProperty(ids[0], new Variant(wmode));
        }
    }

    public String getWMode() {
        String movie = null;

        int[] ids = getIDsOfName("WMode");
        if (ids != null) {
            Variant result = automation.getProperty(ids[0]);
            if (result != null) {
                movie = result.getString();
            }
        }
        return movie;
    }

    public void setQuality2(String quality) {
        int[] ids = getIDsOfName("Quality2");
        if (ids != null) {
            automation.setProperty(ids[0], new Variant(quality));
        }
    }

    public String getQuality2() {
        String movie = null;

        int[] ids = getIDsOfName("Quality2");
        if (ids != null) {
            Variant result = automation.getProperty(ids[0]);
            if (result != null) {
                movie = result.getString();
            }
        }
        return movie;
    }

    public void setScaleMode(int scaleMode) {
        int[] ids = getIDsOfName("ScaleMode");
        if (ids != null) {
            automation.setProperty(ids[0], new Variant(scaleMode));
        }
    }

    public int getScaleMode() {
        // 0 is the fallback when the read fails, so callers cannot tell a failure from a mode
        // whose value is 0.
        int mode = 0;
        int[] ids = getIDsOfName("ScaleMode");
        if (ids != null) {
            Variant result = automation.getProperty(ids[0]);
            if (result != null) {
                mode = result.getInt();
            }
        }
        return mode;
    }

    public void setPlaying(boolean playing) {
        int[] ids = getIDsOfName("Playing");
        if (ids != null) {
            automation.setProperty(ids[0], new Variant(playing));
        }
    }

    public boolean getPlaying() {
        int[] ids = getIDsOfName("Playing");
        if (ids != null) {
            Variant result = automation.getProperty(ids[0]);
            if (result != null) {
                return result.getBoolean();
            }
        }

        // As in getLoop, false covers both "not playing" and a failed read.
        return false;
    }

    public void setScale(String scale) {
        int[] ids = getIDsOfName("Scale");
        if (ids != null) {
            automation.setProperty(ids[0], new Variant(scale));
        }
    }

    /**
     * Like getWMode and getQuality2, this returns null on failure instead of throwing.
     */
    public String getScale() {
        String movie = null;

        int[] ids = getIDsOfName("Scale");
        if (ids != null) {
            Variant result = automation.getProperty(ids[0]);
            if (result != null) {
                movie = result.getString();
            }
        }
        return movie;
    }

}
