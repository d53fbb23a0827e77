/*
 * Declares flag lookups by id and by default mark, plus the image and icon descriptor for a flag,
 * on top of the generic operations inherited from IBizService.
 */
package com.dorratia.ecm.kittyhawk.oms.core.services;

import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderFlag;
import com.dorratia.solarrcp.core.service.IBizService;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Order flags. Registered as "com.dorratia.ecm.oms.SalesOrderFlagService".
 */
public interface SalesOrderFlagService extends IBizService<SalesOrderFlag> {

	public SalesOrderFlag findFlag(Integer id);

	/**
	 * The flag marked as default, or null.
	 */
	public SalesOrderFlag getDefaultFlag();

	public Image getFlagImage(SalesOrderFlag flag);

	public ImageDescriptor getIcon(SalesOrderFlag flag);
}
