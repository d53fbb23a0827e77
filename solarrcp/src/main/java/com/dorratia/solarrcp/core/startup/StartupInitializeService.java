/*
 * Runs startup jobs in ascending sequence number and tears them down in reverse order. Jobs come
 * either from the constructor list or, on the first setUp, from the extension registry through
 * loadJobs. started records each job just before its setUp, so tearDown walks that list backwards
 * and also covers a job whose setUp failed. Both public methods synchronize on the instance
 * because they share jobs and started.
 */
package com.dorratia.solarrcp.core.startup;

import com.dorratia.core.lang.UAException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IStartupInitializeService 的实现: 从扩展点 com.dorratia.solarrcp.core.startup 读取所有
 * initializeJob, 按顺序号执行.
 */
public class StartupInitializeService implements IStartupInitializeService {
	private static Logger logger = LoggerFactory.getLogger(StartupInitializeService.class);

	/** 扩展点ID */
	public static final String EXTENSION_POINT_ID = "com.dorratia.solarrcp.core.startup";

	/**
	 * Stays null until the first setUp when the no-argument constructor was used. It is then
	 * filled once by loadJobs and reused on later calls.
	 */
	private List<IInitializeJob> jobs;

	/** 已执行过 setUp 的任务, tearDown 时反序处理 */
	private final List<IInitializeJob> started = new ArrayList<IInitializeJob>();

	/** 从扩展注册表读取任务 */
	public StartupInitializeService() {
	}

	/** 使用给定的任务 */
	public StartupInitializeService(List<IInitializeJob> jobs) {
		// The list is copied, so later changes to the caller's list do not alter the jobs. A null
		// list throws NullPointerException.
		this.jobs = new ArrayList<IInitializeJob>(jobs);
	}

	@Override
	public synchronized void setUp() throws UAException {
		if (jobs == null) {
			jobs = loadJobs();
		}
		List<IInitializeJob> sorted = new ArrayList<IInitializeJob>(jobs);
		// stable sort: equal numbers keep the registry order
		sorted.sort(Comparator.comparingInt(IInitializeJob::getSequenceNumber));
		for (IInitializeJob job : sorted) {
			// Skipping started jobs means a second setUp runs only jobs not yet reached. With A at
			// 10, B at 20 and C at 30, if B throws, started holds A and B and C never ran; a
			// second setUp then runs only C. Matching uses equals.
			if (started.contains(job)) {
				continue;
			}
			logger.info("setUp initialize job: " + job.getName() + " (seq " + job.getSequenceNumber() + ")");
			// a job that failed half way is still torn down
			started.add(job);
			// An exception stops the loop and propagates, leaving the later jobs unstarted.
			job.setUp();
		}
	}

	@Override
	public synchronized void tearDown() throws UAException {
		UAException first = null;
		// Removing each job while walking backwards leaves started empty, so a later setUp starts
		// every job again.
		for (int i = started.size() - 1; i >= 0; i--) {
			IInitializeJob job = started.remove(i);
			logger.info("tearDown initialize job: " + job.getName() + " (seq " + job.getSequenceNumber() + ")");
			// Every job is torn down even if an earlier one fails. Only the first failure is
			// rethrown after the loop; the others are only logged.
			try {
				job.tearDown();
			} catch (UAException e) {
				logger.error("tearDown of " + job.getName() + " failed", e);
				if (first == null) {
					first = e;
				}
			} catch (RuntimeException e) {
				logger.error("tearDown of " + job.getName() + " failed", e);
				if (first == null) {
					// Unchecked exceptions are wrapped so that callers always see the declared
					// UAException type.
					first = new UAException(job.getName(), e);
				}
			}
		}
		if (first != null) {
			throw first;
		}
	}

	/** 读取扩展点中所有 initializeJob 的 class */
	private List<IInitializeJob> loadJobs() {
		List<IInitializeJob> result = new ArrayList<IInitializeJob>();
		IConfigurationElement[] elements = Platform.getExtensionRegistry()
				.getConfigurationElementsFor(EXTENSION_POINT_ID);
		for (IConfigurationElement element : elements) {
			// Other child elements of the extension point are ignored.
			if (!"initializeJob".equals(element.getName())) {
				continue;
			}
			try {
				// ClassCastException covers a contributed class that is not an IInitializeJob.
				// Jobs follow the registry's element order, which the stable sort in setUp keeps
				// for equal sequence numbers.
				result.add((IInitializeJob) element.createExecutableExtension("class"));
			} catch (CoreException | ClassCastException e) {
				// a job that cannot be created is logged and left out; the others still run
				logger.error("Cannot create initialize job " + element.getAttribute("class") + " of "
						+ element.getContributor().getName(), e);
			}
		}
		return result;
	}
}
