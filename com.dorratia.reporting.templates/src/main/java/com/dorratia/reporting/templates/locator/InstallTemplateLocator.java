/*
 * Resolves template files against the type's template folder under the platform install location,
 * for example <install>/reporting_templates/express_templates. fromInstallLocation builds a
 * locator only when that folder already exists as a directory and returns null otherwise, so a
 * caller that needs one must create the folder first, as ExpressTemplateRepository.saveTemplate
 * does. Unlike the bundle locator, URL errors here are raised as RuntimeException.
 */
package com.dorratia.reporting.templates.locator;

import com.dorratia.core.io.FileUtil;
import com.dorratia.reporting.templates.ITemplateLocator;
import com.dorratia.reporting.templates.TemplateType;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.runtime.Platform;

/**
 * <p>定位Express模板仓库在安装目录下的位置。</p>

 */
public class InstallTemplateLocator implements ITemplateLocator {
	
	public static File getInstallFolder(TemplateType templateType) { 
        // May yield null; every caller in the document checks for that before using the folder.
        return FileUtil.toFile(Platform.getInstallLocation().getURL(), templateType.getTemplateFolderPath());
	}
	
	public static InstallTemplateLocator fromInstallLocation(TemplateType templateType) {
		InstallTemplateLocator result = null;
		File installFolder = null;
        
        // find the template folder, no locator if it does not exist
        installFolder = getInstallFolder(templateType);
        if (installFolder == null) {
        	return null;
        }
        
		try { 
	        // A plain file at the path counts as missing, just like an absent folder.
	        if (!installFolder.exists() || !installFolder.isDirectory()) { 
	        	return null;
	        } else { 
	        	URL url = installFolder.toURI().toURL();
		        result = new InstallTemplateLocator(url);
	        }
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
        
        return result;
	}
	
    private URL repositoryUrl = null;
    /**
     * Constructor to initialize 
     */
	public InstallTemplateLocator(URL theUrl) {
		repositoryUrl = theUrl;
    }

	@Override
	public URL getTemplateLocation(String templateFile) {
		// build a URL info with repository url and template file
		try {
			URI repository = repositoryUrl.toURI();
			// When the URL comes from fromInstallLocation, File.toURI ends the existing
			// directory's URI with a slash, so appending a.xml yields
			// file:/.../express_templates/a.xml.
			String fileAbsolutePath = repository.toString() + templateFile;
			
			URI uri = URI.create(fileAbsolutePath);
			return uri.toURL();
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
		catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
		
	}

	@Override
	public URL getTemplateRepositoryLocation() {
		return repositoryUrl;
	}

}
