/*
 * Runs the product license check. A lazily created singleton builds a LicenseManager from the
 * product preferences, a validator and a key provider, then schedules a background system job that
 * recomputes the machine serial code and verifies the license every 31 minutes. The serial code is
 * the Base64 of the motherboard serial number and is cached for 30 minutes. It is refused when
 * hardware data is missing or the machine is virtual. The static entry points create and start the
 * singleton on first use, which needs the Activator to be available.
 */
package com.dorratia.ecm.kittyhawk;

import com.dorratia.core.lang.UAException;
import com.dorratia.core.string.StringUtil;
import com.dorratia.core.web.utils.TextUtil;
import com.dorratia.ecm.kittyhawk.util.codec.EncodedStringDecoder;
import com.dorratia.key.LicenseContent;
import com.dorratia.license.LicenseKeyProvider;
import com.dorratia.license.LicenseManager;
import com.dorratia.license.LicenseStorage;
import com.dorratia.license.LicenseValidator;
import com.dorratia.solarrcp.core.utils.RcpEnvUtil;
import com.dorratia.swt.wmi.WmiBaseBoard;
import com.dorratia.swt.wmi.WmiBios;
import com.dorratia.swt.wmi.WmiUtils;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.internal.security.storage.SecurePreferencesWrapper;
import org.eclipse.equinox.security.storage.EncodingUtils;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;

public class LicenseService {

  private static LicenseService instance = null;

  /**
   * Each call builds a new LicenseManager and schedules the job again, even when a check is
   * already running.
   */
  public static void start() {
    if (instance == null) {
      instance = new LicenseService();
    }
    instance.startLicenseCheck();
  }

  /**
   * Only cancels the job; the manager and the cached serial code are kept.
   */
  public static void stop() {
    if (instance == null) {
      return;
    }
    instance.cancelLicenseCheck();
  }

  public static String getSerialCode() throws UAException {
    if (instance == null) {
      instance = new LicenseService();
      start();
    }
    return instance.computeSerialCode();
  }

  private LicenseManager licenseManager = null;

  // 缓存获得的序列号
  private String cachedSerialCode = null;

  /**
   * Time in milliseconds of the last serial computation; together with cachedSerialCode it forms a
   * 30-minute cache.
   */
  private long lastCheckTime;
  private final Job checkJob = new Job("") {
    protected IStatus run(IProgressMonitor monitor) {
      // Failures in computing or verifying are swallowed, and the finally block always
      // reschedules, so the check repeats every 31 × 60 × 1000 = 1,860,000 ms until cancel is
      // called. Because that exceeds the 30-minute cache, each run re-reads the hardware.
      try {
        computeSerialCode();
        licenseManager.verify();
      } catch (Exception e) {
      } finally {
        schedule(31 * 60 * 1000);// 每 31 分钟检查一次
      }

      // The job has already rescheduled itself by this point, so cancelling mid-run reports
      // CANCEL_STATUS but leaves the next run scheduled.
      if (monitor.isCanceled()) {
        return Status.CANCEL_STATUS;
      }

      return Status.OK_STATUS;
    }
  };

  private LicenseService() {
  }

  /**
   * All five constants are built once at class load, and only startLicenseCheck uses them.
   */
  private static final String productKey = new EncodedStringDecoder(new long[] { -6607623160476409144L, -686462697322637625L }).toString();
  private static final String licenseSubject = new EncodedStringDecoder(new long[] { -2032494103591913365L, -3511307360710989672L, 1677673074246471383L, -5401509678399863060L }).toString();
  private static final String validatorClassKey = new EncodedStringDecoder(new long[] { 7951320408418354264L, -7925947115648543204L, -2906194201973131830L, -2862251342554661045L, 7390959052076921678L }).toString();
  private static final String validatorKey = new EncodedStringDecoder(new long[] { -5289500989705263294L, 3250248988039161772L, 5701694321635638006L, 4881257352937152415L }).toString();
  private static final String keyProviderKey = new EncodedStringDecoder(new long[] { -5198667457590592208L, 8657168098776445924L, 6416383619629506958L, -3131177208697962513L }).toString();

  private synchronized String computeSerialCode() throws UAException {
    // For example, if the code was computed at time T, calls before T + 1,800,000 ms return the
    // cached value, and later calls read the hardware again.
    if (StringUtil.isNotBlank(cachedSerialCode) && (System.currentTimeMillis() < lastCheckTime + 30 * 60 * 1000)) {
      return cachedSerialCode;
    }
    // Every rejection throws a UAException with an empty message, so callers cannot tell the cases
    // apart by message.
    WmiBios bios = WmiUtils.getBios();
    if (bios == null) {
      throw new UAException(""); 
    }
    if (WmiUtils.isInVirtualMachine(bios)) {
      throw new UAException("");
    }
    WmiBaseBoard master = WmiUtils.getBaseBoard();
    if (master == null) {
      throw new UAException("");
    }
    String encodedSn = null;
    String sn = master.getSerialNumber();
    // A blank serial number or the literal "None", in any case, is rejected.
    if (StringUtil.isEmptyOrNull(sn) || StringUtil.equalsIgnoreCase("None", sn)) {
      throw new UAException("");
    }
    try {
      // getBytes uses the platform default charset, so the same serial could encode differently
      // under another charset.
      encodedSn = TextUtil.encodeBytesBase64String(sn.getBytes());
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    cachedSerialCode = encodedSn;
    lastCheckTime = System.currentTimeMillis();
    return cachedSerialCode;
  }

  /**
   * This lock is on the class, separate from the instance lock held by computeSerialCode.
   */
  public static synchronized LicenseContent getLicenseContent() throws Exception {
    if (instance == null) {
      instance = new LicenseService();
      start();
    }
    // Verifies on demand, in addition to the periodic job, and returns the verified content.
    return instance.getLicenseManager().verify();
  }

  public static LicenseContent loadLicense(byte[] keys) throws Exception {
    if (instance == null) {
      instance = new LicenseService();
      start();
    }
    // Installs the given key bytes through the manager built in startLicenseCheck.
    return instance.getLicenseManager().install(keys);
  }

  private void startLicenseCheck() {

    LicenseValidator validator = new LicenseValidator(Activator.getDefault().getClass(), validatorClassKey,
        licenseSubject, validatorKey, null);
    LicenseKeyProvider licenseKeyProvider = new LicenseKeyProvider(keyProviderKey);
    LicenseStorage storage = new LicenseStorage(productKey, RcpEnvUtil.getProductPreferences(), validator,
        licenseKeyProvider);

    licenseManager = new LicenseManager(storage);

    // A system job, which the Eclipse Jobs API keeps out of the normal progress UI; it is
    // scheduled to run at once.
    checkJob.setSystem(true);
    checkJob.schedule();
    
  }

  private void cancelLicenseCheck() {
    if (checkJob != null) {
      checkJob.cancel();
    }
  }

  private LicenseManager getLicenseManager() {
    return this.licenseManager;
  }

  public static ISecurePreferences getSecurePreferences(String groupName) {
    // The cast to the internal SecurePreferencesWrapper is needed to set the option that stops the
    // user from being prompted.
    ISecurePreferences root = SecurePreferencesFactory.getDefault();
    ((SecurePreferencesWrapper) root).getContainer().setOption("org.eclipse.equinox.security.storage.promptUser",
        new Boolean(false));
    ISecurePreferences productUserNode = root.node("com.dorratia.ecm.kittyhawk");
    // Slashes are encoded so a group name containing "/" becomes one child node, not a path; a
    // null name returns the product node itself.
    if (groupName != null) {
      return productUserNode.node(EncodingUtils.encodeSlashes(groupName));
    } else {
      return productUserNode;
    }
  }

}
