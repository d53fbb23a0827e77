/*
 * Fills a JasperReports express-bill report from an ExpressOrder, either as an on-screen preview
 * or for silent printing, and caches each result. run is the entry point: it wraps the caller's
 * monitor in a 100-unit SubMonitor and stores it in progressMonitor, so the fill methods can
 * report work and check for cancellation. It then either fills the preview, or fills, prints and
 * notifies the listener. Both fill paths follow the same order: loadTemplates resolves the two
 * URLs, setPrintBackground writes into printParams, prepareDataSource builds or rewinds
 * dataSource, and fillReport streams the template through the fill manager. getPrintReport reads
 * the cached result after run has finished.
 */
package com.dorratia.ecm.kittyhawk.express;

import com.dorratia.core.lang.UAException;
import com.dorratia.core.reporting.IPreformattedReportFiller;
import com.dorratia.core.reporting.IReportPrintListener;
import com.dorratia.core.reporting.jasper.data.MapArrayDataSource;
import com.dorratia.core.reporting.util.JRFillManager;
import com.dorratia.core.reporting.util.JRPrintManager;
import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.license.client.CurrentUserHolder;
import com.dorratia.ecm.kittyhawk.order.dto.ExpressOrder;
import com.dorratia.ecm.kittyhawk.order.dto.PrintSettings;
import com.dorratia.ecm.kittyhawk.order.dto.ShipmentInfo;
import com.dorratia.ecm.kittyhawk.order.i18n.Messages;
import com.dorratia.reporting.templates.ReportingTemplateManager;
import com.dorratia.reporting.templates.TemplateType;
import com.dorratia.reporting.templates.express.model.ExpressPrintTemplate;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class ExpressPrintFiller implements IPreformattedReportFiller, IRunnableWithProgress {

    /**
     * Set by loadTemplates. fillReport opens it as the stream that gets filled.
     */
    private URL templateFileUrl = null;
    
    /**
     * Set by loadTemplates. fillReport converts it to a URI string and passes it as the
     * templatesRoot parameter.
     */
    private URL templateRepositoryUrl = null;
    
    private ExpressOrder request;
    
    /**
     * Non-null only while run is executing. Every fill step skips progress reporting and
     * cancellation checks when it is null, so the fill methods also work when called directly.
     */
    private IProgressMonitor progressMonitor = null;
    
    /**
     * Shared by every fill, and entries persist between fills, so printBackground and
     * templatesRoot are overwritten on each call rather than reset.
     */
    private Map<String, Object> printParams = null;
    
    /**
     * Built on the first fill and rewound on later fills. It stays null when the order has an
     * empty shipment list.
     */
    private MapArrayDataSource dataSource = null;
    
    /**
     * Cached preview result, set by run and cleared when run fails with a CoreException.
     */
    private JasperPrint previewPrint = null;
    
    /**
     * Cached print result, set by run after filling and cleared when filling, offset adjustment or
     * printing fails.
     */
    private JasperPrint actualPrint = null;
    
    private IReportPrintListener printListener = null;
    
    public ExpressPrintFiller(ExpressOrder request) {
        this.request = request;
        printParams = new HashMap<String, Object>();
    }
    
    /* (non-Javadoc)
     * @see com.dorratia.core.reporting.IPreformattedReportFiller#fillActualPrintReport()
     */
    public JasperPrint fillActualPrintReport() throws CoreException, InterruptedException {
        // A cached result skips templates, data and offset adjustment entirely, so the offset is
        // applied only once per report.
        if (actualPrint != null) {
            return actualPrint;
        }
        
        JasperPrint print = null;
        
        // Must run before fillReport, which dereferences both template URLs.
        loadTemplates();
        
        // Not draw background color when printing.
        setPrintBackground(false);
        
        if (progressMonitor != null) {
            progressMonitor.setTaskName("\u6b63\u5728\u5904\u7406\u8ba2\u5355\u6570\u636e ...");
            checkCancelled(progressMonitor);
        }
        
        prepareDataSource();
        
        if (progressMonitor != null) {
            // The work units 60, 30 and 10 add up to the 100 units of the child monitor that run
            // creates for this path.
            progressMonitor.worked(60);
            checkCancelled(progressMonitor);
        }
        
        if (progressMonitor != null) {
            progressMonitor.setTaskName("\u6b63\u5728\u751f\u6210\u5feb\u9012\u5355\u6253\u5370\u62a5\u8868 ...");
        }
        
        print = fillReport();
        
        if (progressMonitor != null) {
            progressMonitor.worked(30);
            checkCancelled(progressMonitor);
        }
        
        if (progressMonitor != null) {
            progressMonitor.setTaskName("\u6b63\u5728\u8c03\u6574\u6253\u5370\u504f\u79fb\u91cf ...");
        }
        
        // If failed to adjust offset, the total offset is so large that part of the
        // printed content can no longer be printed correctly. The error message should
        // be displayed to the user.
        boolean offsetOk = JRPrintManager.adjustOffset(print, 
                                    this.request.getPrintSettings().getXOffset(), this.request.getPrintSettings().getYOffset());
        // The x and y offsets are the ones PrintRequestBuilder reads from preferences.
        if (!offsetOk) {
            // The CoreException reaches run, which wraps it in an InvocationTargetException for
            // the caller to show.
            IStatus status = new Status(IStatus.ERROR,
                    "com.dorratia.ecm.kittyhawk.expressprint.ExpressPrintAction",
                    IStatus.ERROR,
                    "\u68c0\u6d4b\u5230\u60a8\u7684\u6574\u4f53\u504f\u79fb\u91cf\u8bbe\u7f6e\u8fc7\u5927\uff0c\u5bfc\u81f4\u6709\u90e8\u5206\u6253\u5370\u5185\u5bb9\u5df2\u7ecf\u4e0d\u80fd\u6b63\u786e\u5730\u8fdb\u884c\u6253\u5370\uff01\n\u8bf7\u91cd\u65b0\u8bbe\u7f6e\u6574\u4f53\u504f\u79fb\u91cf\u540e\uff0c\u518d\u8fdb\u884c\u6253\u5370\u3002",
                    null);
            throw new CoreException(status);
        }
        
        if (progressMonitor != null) {
            progressMonitor.worked(10);
            checkCancelled(progressMonitor);
        }
        
        return print;
    }

    /* (non-Javadoc)
     * @see com.dorratia.core.reporting.IPreformattedReportFiller#fillPreviewReport()
     */
    public JasperPrint fillPreviewReport() throws CoreException, InterruptedException {
        // Returns the cached preview when there is one, so repeated previews reuse the same
        // report.
        if (previewPrint != null) {
            return previewPrint;
        }
        
        JasperPrint print = null;
        
        loadTemplates();
        
        // Draw background regions in preview mode.
        setPrintBackground(true);
        
        if (progressMonitor != null) {
            checkCancelled(progressMonitor);
            progressMonitor.setTaskName("\u6b63\u5728\u5904\u7406\u8ba2\u5355\u6570\u636e ...");
        }
        
        prepareDataSource();
        
        if (progressMonitor != null) {
            // The work units 60 and 40 add up to the 100 units of the SubMonitor that run passes
            // straight through in preview mode.
            progressMonitor.worked(60);
            checkCancelled(progressMonitor);
        }
        
        if (progressMonitor != null) {
            progressMonitor.setTaskName("\u6b63\u5728\u751f\u6210\u5feb\u9012\u5355\u6253\u5370\u62a5\u8868\uff0c\u8bf7\u7a0d\u5019 ...");
        }
        
        print = fillReport();
        
        if (progressMonitor != null) {
            progressMonitor.worked(40);
            checkCancelled(progressMonitor);
        }
        
        return print;
    }

    /* (non-Javadoc)
     * @see com.dorratia.core.reporting.IPreformattedReportFiller#getSpecifiedPrinterName()
     */
    public String getSpecifiedPrinterName() {
        // useDefaultPrinter is set when the default-printer preference is on, and then no printer
        // name is returned. Otherwise printerName holds the chosen printer name.
        if (request == null) return null;
        // printReport passes the result to the silent print call.
        PrintSettings p = request.getPrintSettings();
        // The default printer is specified.
        if (p.isUseDefaultPrinter()) {
            return null;
        }
        
        return p.getPrinterName();
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        // The 100 units are used directly by the preview fill, or handed in full to a child
        // monitor in print mode.
        SubMonitor actionMonitor = SubMonitor.convert(monitor,
                "\u6b63\u5728\u5904\u7406\u5feb\u9012\u5355\u6253\u5370\u4efb\u52a1...", 100);
        this.progressMonitor = actionMonitor;
        
        JasperPrint print = null;
        // The preview flag comes from the printPreview preference, which PrintRequestBuilder
        // copies into OrderFlags.
        boolean isPreview = request.getFlags().getPrintPreview();
        
        try {
            if (isPreview) {
                print = fillPreviewReport();
                this.previewPrint = print;
            } else {
                // newChild(100) consumes the parent's whole range for filling.
                // setWorkRemaining(30) then gives the parent 30 fresh units for printing: 10 are
                // reported after printing, and the rest are cleared by setWorkRemaining(0).
                this.progressMonitor = actionMonitor.newChild(100);
                
                print = fillActualPrintReport();
                this.actualPrint = print;
                
                actionMonitor.setWorkRemaining(30);
                actionMonitor.setTaskName("\u6b63\u5728\u6253\u5370\uff0c\u8bf7\u7a0d\u5019...");
                
                // The listeners run through SafeRunner with empty handleException bodies, so a
                // failing listener does not stop printing.
                notifyPrePrint();
                
                printReport(print);
                actionMonitor.worked(10);
                actionMonitor.setTaskName("\u6253\u5370\u4efb\u52a1\u5df2\u6210\u529f\u9001\u5f80\u6253\u5370\u673a\uff0c\u6b63\u5728\u66f4\u65b0\u6570\u636e...");
                
                notifyPostPrint();
                
                actionMonitor.setWorkRemaining(0);
            }
        } catch (CoreException e) {
            // Clearing both caches makes the next run refill from scratch. This also covers a
            // print failure that happens after actualPrint was already set. An
            // InterruptedException from cancellation is not caught here and propagates unchanged.
            actualPrint = null;
            previewPrint = null;
            throw new InvocationTargetException(e, Messages.getMessage("Express_Print_Process_Error"));
        } finally {
            // The finally block detaches the monitor so that later direct fill calls do not report
            // into a finished monitor.
            actionMonitor.done();
            this.progressMonitor = null;
        }
    }

    /**
     * This method shall not be called until the {@link #run(IProgressMonitor)} method has been executed.
     * @return the preview report if one was filled, otherwise the actual print report, or null
     */
    public JasperPrint getPrintReport() {
        // If both caches are set, the preview wins.
        JasperPrint print = null;
        if (previewPrint != null) {
            print = previewPrint;
        } else if (actualPrint != null) {
            print = actualPrint;
        }
        return print;
    }
    
    public void setPrintListener(IReportPrintListener printListener) {
        this.printListener = printListener;
    }
    
    private void setPrintBackground(boolean paint) {
        // The report template reads this as printBackground: true for preview and false for the
        // printed bill.
        this.printParams.put("printBackground", paint);
    }
    
    private void loadTemplates() throws CoreException {
        // The template is chosen by its code, and the cast assumes EXPRESS templates are
        // ExpressPrintTemplate. Both URLs are required: the file is filled, and the repository
        // becomes the templatesRoot parameter.
        ExpressPrintTemplate template = (ExpressPrintTemplate) ReportingTemplateManager.findTemplate(
                this.request.getTemplateCode(), TemplateType.EXPRESS);
        
        this.templateFileUrl = template.getTemplateFileLocation();
        this.templateRepositoryUrl = template.getTemplateRepositoryLocation();
        
        // Each missing URL raises a CoreException whose message is the template's display name
        // followed by a localized text.
        if (this.templateFileUrl == null) {
            IStatus status = new Status(IStatus.ERROR,
                    "com.dorratia.ecm.kittyhawk.expressprint.ExpressPrintAction",
                    IStatus.ERROR,
                    template.getDisplayName() + Messages.getMessage("Express_Template_Missed"),
                    null);
            throw new CoreException(status);
        }
        
        if (this.templateRepositoryUrl == null) {
            IStatus status = new Status(IStatus.ERROR,
                    "com.dorratia.ecm.kittyhawk.expressprint.ExpressPrintAction",
                    IStatus.ERROR,
                    template.getDisplayName() + Messages.getMessage("Express_Template_Repository_Error"),
                    null);
            throw new CoreException(status);
        }
        
    }
    
    private void prepareDataSource() {
        // Rewinding lets a second fill read all rows again without rebuilding them from the order.
        if (this.dataSource != null) {
            this.dataSource.moveFirst();
            return;
        }
        
        // A null shipment list fails the assertion. An empty list passes and leaves dataSource
        // null.
        Assert.isNotNull(this.request.getShipmentInfos());
        
        List<Map<String, String>> fieldValues = new ArrayList<Map<String,String>>();
        // Builds one field map per shipment, in list order. The payment type, flags and ship date
        // are the same for every row.
        for (ShipmentInfo info : this.request.getShipmentInfos()) {
            fieldValues.add(ExpressTemplateFieldMapper.
                    buildFieldValues(info, this.request.getPaymentType(), this.request.getFlags(),
                            this.request.getShipDate()));
        }
        
        if (!fieldValues.isEmpty()) {
            this.dataSource = new MapArrayDataSource(fieldValues.toArray());
        }
    }
    
    private JasperPrint fillReport() throws CoreException {
        JasperPrint print = null;
        
        InputStream inputStream = null;
        try {
            // A URL that cannot be converted to a URI ends in the URISyntaxException branch, which
            // reports the template as missing.
            printParams.put("templatesRoot", this.templateRepositoryUrl.toURI().toString());
            try {
                // The ad parameter is set to false only when a current user with a non-blank uid
                // is found. If the lookup throws, the parameter is left as it was and filling
                // continues.
                if(StringUtil.isNotBlank(CurrentUserHolder.getCurrentUser().getUid())){
                    printParams.put("ad", false);
                }
            } catch (UAException e) {
            } catch (NullPointerException e) {
            }
            
            // The finally block closes this stream whether the fill succeeds or throws.
            inputStream = this.templateFileUrl.openStream();
            
            // UAException and IOException from this call both become a CoreException carrying the
            // Jasper fill error message and the original cause.
            print = JRFillManager.fillUReport(inputStream, printParams, this.dataSource);
            
        } catch (UAException e) {
            IStatus status = new Status(IStatus.ERROR,
                    "com.dorratia.ecm.kittyhawk.expressprint.ExpressPrintAction",
                    IStatus.ERROR,
                    Messages.getMessage("Jasper_Fill_Error"),
                    e);
            throw new CoreException(status);
        }catch (IOException e) {
            IStatus status = new Status(IStatus.ERROR,
                    "com.dorratia.ecm.kittyhawk.expressprint.ExpressPrintAction",
                    IStatus.ERROR,
                    Messages.getMessage("Jasper_Fill_Error"),
                    e);
            throw new CoreException(status);
        } catch (URISyntaxException e) {
            IStatus status = new Status(IStatus.ERROR,
                    "com.dorratia.ecm.kittyhawk.expressprint.ExpressPrintAction",
                    IStatus.ERROR,
                    Messages.getMessage("Express_Template_Missed"),
                    e);
            throw new CoreException(status);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // Do nothing here
                }
            }
        }
        
        // Blank pages are removed before the report is returned for caching, preview or printing.
        JRFillManager.removeBlankPage(print);
        
        return print;
    }
    
    private void printReport(JasperPrint print) throws InterruptedException, CoreException {
        try {
            // This is the last cancellation point. Once the job is handed to the silent print
            // call, it cannot be cancelled through the monitor.
            checkCancelled(this.progressMonitor);
            
            // A JRException is turned into a CoreException whose message is the exception's own
            // message.
            JRPrintManager.printReportSilent(print, getSpecifiedPrinterName());
        } catch (JRException e) {
            IStatus status = new Status(IStatus.ERROR, 
                    "com.dorratia.ecm.kittyhawk.expressprint.ExpressPrintAction",
                    IStatus.ERROR,
                    e.getMessage(),
                    null);
            throw new CoreException(status);
        }
    }
    
    /**
     * A null monitor means there is nothing to check, which lets callers pass progressMonitor
     * unguarded.
     */
    private void checkCancelled(IProgressMonitor monitor) throws InterruptedException {
        if (monitor == null) return;
        if (monitor.isCanceled()) {
            throw new InterruptedException();
        }
    }
    
    /**
     * Called after filling and before the job is sent, only when a listener has been registered
     * through setPrintListener.
     */
    private void notifyPrePrint() {
        if (this.printListener == null) {
            return;
        }
        SafeRunner.run(new ISafeRunnable() {

            public void handleException(Throwable exception) {

            }

            public void run() throws Exception {
                printListener.preReportPrint();
            }
            
        });
    }
    
    /**
     * Called only after printReport returns normally, so a failed print never reaches
     * postReportPrint.
     */
    private void notifyPostPrint() {
        if (this.printListener == null) {
            return;
        }
        SafeRunner.run(new ISafeRunnable() {

            public void handleException(Throwable exception) {
            }

            public void run() throws Exception {
                printListener.postReportPrint();
            }
            
        });
    }

    
}
