/*
 * Resolves template files against the type's template folder inside an OSGi bundle, such as
 * /reporting_templates/express_templates. A file location is built by appending the file name to
 * the folder's URI string.
 */
package com.dorratia.reporting.templates.locator;

import com.dorratia.reporting.templates.ITemplateLocator;
import com.dorratia.reporting.templates.TemplateType;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.osgi.framework.Bundle;

/**
 * Locates templates inside the template folder of a contributing bundle.
 * 
 *
 */
public class FolderTemplateLocator implements ITemplateLocator {
	
    private URL repositoryUrl = null;
	
	public FolderTemplateLocator(Bundle bundle, TemplateType templateType) { 
		// getEntry gives null when the bundle has no such folder, and
		// getTemplateRepositoryLocation then returns null.
		repositoryUrl = bundle.getEntry(templateType.getTemplateFolderPath());
	}

	@Override
	public URL getTemplateLocation(String templateFile) {
		// build a URL info with repository url and template file
		try {
			URI repository = repositoryUrl.toURI();
			String fileAbsolutePath = repository.toString() + templateFile;
			
			URI uri = URI.create(fileAbsolutePath);
			return uri.toURL();
		} catch (URISyntaxException e) {
			
		}
		catch (MalformedURLException e) {
			
		}
		// Reached when the combined string is not a valid URI or URL; callers get null instead of
		// an exception.
		return null;
	}

	@Override
	public URL getTemplateRepositoryLocation() {
		return repositoryUrl;
	}

}
