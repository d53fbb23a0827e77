/*
 * Static entry point that routes template operations to a repository according to template type.
 * Only EXPRESS is handled, by delegating to the ExpressTemplateRepository singleton; every other
 * type, DELIVERY_ORDER included, raises UnsupportedOperationException. load and findTemplate take
 * the type as an argument, while saveTemplate and recoverDefaultTemplate read it from the template
 * passed in.
 */
package com.dorratia.reporting.templates;

import com.dorratia.core.lang.UAException;
import com.dorratia.core.reporting.jasper.data.UAReport;
import com.dorratia.reporting.templates.repository.ExpressTemplateRepository;

import java.util.List;

/**
 * <p>Reporting template manager.</p>
 */
public final class ReportingTemplateManager {
	
	public static List<IReportingTemplate> load(TemplateType templateType) { 
		if (TemplateType.EXPRESS == templateType) { 
			return ExpressTemplateRepository.getInstance().getTemplates();			
		}
		
		throw new UnsupportedOperationException("Not supported template type"); 
	}
	
	public static IReportingTemplate findTemplate(String templateCode, TemplateType templateType) { 
		if (TemplateType.EXPRESS == templateType) { 
			return ExpressTemplateRepository.getInstance().findTemplate(templateCode);			
		}
		
		throw new UnsupportedOperationException("Not supported template type"); 
	}
	
	/**
	 * The template's type is read before any routing, so a null template fails with
	 * NullPointerException rather than UnsupportedOperationException.
	 */
	public static IReportingTemplate saveTemplate(IReportingTemplate template, UAReport templateContent) throws UAException { 
		if (TemplateType.EXPRESS == template.getTemplateType()) { 
			return ExpressTemplateRepository.getInstance().saveTemplate(template, templateContent);			
		}
		
		throw new UnsupportedOperationException("Not supported template type"); 
	}
	
	public static IReportingTemplate recoverDefaultTemplate(IReportingTemplate userDefineTemplate) throws UAException { 
		if (TemplateType.EXPRESS == userDefineTemplate.getTemplateType()) { 
			return ExpressTemplateRepository.getInstance().recoverDefaultTemplate(userDefineTemplate);
		}
		
		throw new UnsupportedOperationException("Not supported template type"); 
	}

}
