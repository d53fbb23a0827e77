/*
 * Keeps the express templates in memory and saves user edits into the install folder. Built-in
 * templates come from list files that bundles contribute through the template repository extension
 * point. User templates come from the list file beside the install template folder. Both are
 * parsed with XStream into ExpressTemplateConfig, and each template is given a locator for where
 * its files live. allTemplates is builtinTemplates overlaid by userTemplates, so a user template
 * shadows a built-in one with the same code; saveTemplate and recoverDefaultTemplate write files
 * and the list first, then patch the three caches in place.
 */
package com.dorratia.reporting.templates.repository;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.dorratia.core.io.FileUtil;
import com.dorratia.core.io.IOUtil;
import com.dorratia.core.io.UnicodeInputStream;
import com.dorratia.core.lang.UAException;
import com.dorratia.core.reporting.jasper.data.UAReport;
import com.dorratia.core.string.StringUtil;
import com.dorratia.reporting.templates.ICommonSettings;
import com.dorratia.reporting.templates.IReportingTemplate;
import com.dorratia.reporting.templates.ITemplateLocator;
import com.dorratia.reporting.templates.TemplateType;
import com.dorratia.reporting.templates.locator.FolderTemplateLocator;
import com.dorratia.reporting.templates.locator.InstallTemplateLocator;
import com.dorratia.reporting.templates.express.model.ExpressPrintTemplate;
import com.dorratia.reporting.templates.express.model.ExpressTemplateConfig;
import com.dorratia.solarrcp.core.utils.BundleUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class ExpressTemplateRepository {
	
	/**
	 * Created lazily by getInstance; one repository and its caches serve every caller for the life
	 * of the class.
	 */
	private static ExpressTemplateRepository instance = null;
	
	// 内置模板
	private Map<String, IReportingTemplate> builtinTemplates = null;
	// 用户保存的模板
	private Map<String, IReportingTemplate> userTemplates = null;
	// 所有模板
	private Map<String, IReportingTemplate> allTemplates = null;
	
	private ExpressTemplateRepository() { 
		
	}
	
	public static ExpressTemplateRepository getInstance() { 
		if (instance == null) { 
			instance = new ExpressTemplateRepository();
		}
		
		return instance;
	}
	
	/**
	 * Fills the caches on first use or when forceReload is set, and otherwise returns what is
	 * cached. Each call returns a fresh list, so callers can change it without touching the
	 * caches.
	 */
	public List<IReportingTemplate> loadTemplates(boolean forceReload) { 
		if (allTemplates == null) { 
			allTemplates = new HashMap<String, IReportingTemplate>();
			builtinTemplates = new HashMap<String, IReportingTemplate>();
			userTemplates = new HashMap<String, IReportingTemplate>();
		} else if (forceReload) { 
			// Empties the existing maps rather than replacing them, so they can be refilled below.
			clearCaches();
		} else { 
			// An empty allTemplates counts as not loaded, so a repository with no templates at all
			// reloads on every call.
			if (allTemplates.size() > 0) { 
				return new ArrayList<IReportingTemplate>(allTemplates.values());
			}
		}
		
		// Extension templates load before user ones, and the putAll order below makes user entries
		// win: with code X in both maps, allTemplates.get(X) is the user template.
		loadExtensionTemplates();
		loadUserTemplates();
		
		allTemplates.putAll(builtinTemplates);
		allTemplates.putAll(userTemplates);
		
		return new ArrayList<IReportingTemplate>(allTemplates.values());
	}
	
	/**
	 * Serves the cache when it has entries; otherwise it loads without forcing, which on first use
	 * also creates the maps.
	 */
	public List<IReportingTemplate> getTemplates() { 
		if (allTemplates != null && allTemplates.size() > 0) { 
			return new ArrayList<IReportingTemplate>(allTemplates.values());
		} else { 
			return loadTemplates(false);
		}
	}
	
	/**
	 * Loads only when the caches were never created: an existing but empty cache is not reloaded,
	 * and an unknown code yields null.
	 */
	public IReportingTemplate findTemplate(String templateCode) { 
		if (allTemplates == null) { 
			if (loadTemplates(true) == null) { 
				return null;
			}
		}
		
		return allTemplates.get(templateCode);
	}
	
	/**
	 * Add template to AllTemplateList 
	 * @throws UAException 
	 */
	public IReportingTemplate saveTemplate(IReportingTemplate templateToSave, UAReport templateContent) throws UAException { 
		// find or create dir
		File templateFolder = InstallTemplateLocator.getInstallFolder(TemplateType.EXPRESS);
		// Nothing is written to disk when no install folder path can be derived.
		if (templateFolder == null) {
			throw new UAException("存储快递单模板发生错误：路径名非法！");
		}
		
		if (!templateFolder.exists() || !templateFolder.isDirectory()) { 
			try {
				// mkdirs also creates missing parents such as reporting_templates itself; a false
				// result and a SecurityException both become UAException.
				boolean createResult = templateFolder.mkdirs();
				if (!createResult) {
					throw new UAException("创建目录'" + templateFolder + "'失败，请检查是否有足够的权限！");
				}
			} catch (SecurityException e) {
				throw new UAException("创建目录'" + templateFolder + "'失败，请检查是否有足够的权限！", e);
			}
		}
		
		// get user config
		File templateListFile = null;
		ExpressTemplateConfig templateConfig = null;
		// Starts as the argument and is replaced below by a copy located in the install folder
		// when the argument came from a bundle.
		IReportingTemplate saveTemplate = templateToSave;
		
		// The list file sits beside the template folder:
		// <install>/reporting_templates/express_template_list.xml next to
		// <install>/reporting_templates/express_templates.
		templateListFile = new File(templateFolder.getParent(), TemplateType.EXPRESS.getTemplateListFileName());
		
		if (templateListFile != null && templateListFile.exists() && templateListFile.isFile()) { 
			try {
				// Existing entries are read back, so the rewritten list keeps earlier saved
				// templates as well as this one.
				templateConfig = readConfig(templateListFile.toURI().toURL());
			} catch (MalformedURLException e) {
				throw new UAException("路径名非法", e);
			}
		} else {
			// With no list file yet, the first user save starts from an empty config.
			templateConfig = new ExpressTemplateConfig();
		}
		
		// 如果模板来自插件包，则复制到安装目录
		if (templateToSave.getLocator() instanceof FolderTemplateLocator) { 
			try {
				// The copy made below resolves its files in the install folder, so the bundle's
				// background image has to exist there too.
				copyBackgroundImage((ExpressPrintTemplate) templateToSave);
			} catch (IOException e) {
				throw new UAException("拷贝背景图片出现问题", e);
			}
			
			// The mkdirs step above guarantees the folder exists, so a locator is returned rather
			// than null.
			InstallTemplateLocator newLocator = InstallTemplateLocator.fromInstallLocation(TemplateType.EXPRESS);
			// A new object with the same code is saved, which leaves the built-in entry in
			// builtinTemplates, with its bundle locator, untouched for recoverDefaultTemplate.
			saveTemplate = new ExpressPrintTemplate(templateToSave.getCode());
			((ExpressPrintTemplate) templateToSave).valueCopy((ExpressPrintTemplate) saveTemplate);
			saveTemplate.setLocator(newLocator);
		}
		
		// add or replace template to user config
		
		// save template to file
		File templateFile = new File(InstallTemplateLocator.getInstallFolder(TemplateType.EXPRESS), ((ExpressPrintTemplate) saveTemplate).getTemplateFile());
		// Written under the template's file name in the install folder, replacing any earlier save
		// of the same template.
		templateContent.saveObject(templateFile);
		
		// The content file is written before the list entry is added, so the list only gains an
		// entry after its file exists.
		templateConfig.addSupportedExpress((ExpressPrintTemplate) saveTemplate);
		
		// write user config
		writeConfig(templateConfig, templateListFile);
		// add template to user cache
		userTemplates.put(saveTemplate.getCode(), saveTemplate);
		// add template to all temp cache
		allTemplates.put(saveTemplate.getCode(), saveTemplate);
		
		// The caches must already exist at this point, and only loadTemplates creates them. When a
		// bundle template was copied, the returned object differs from the argument, and callers
		// should keep the returned one because its locator points at the install folder.
		return saveTemplate;
	}
	
	/**
	 * <p>恢复默认的内置模板</p>
	 * 
	 * @param userDefineTemplate 用户自定义模板
	 * @return 内置模板
	 * @throws UAException 
	 */
	public IReportingTemplate recoverDefaultTemplate(IReportingTemplate userDefineTemplate) throws UAException { 
		// A bundle template already is the default, so there is nothing to restore.
		if (userDefineTemplate.getLocator() instanceof FolderTemplateLocator) { 
			return userDefineTemplate;
		}
		
		// Looks in builtinTemplates only, because in allTemplates this code maps to the user
		// template that shadows the built-in one.
		ExpressPrintTemplate builtinTemplate = (ExpressPrintTemplate) findBuiltinTemplate(userDefineTemplate.getCode());
		
		// 如果没有找到对应的默认模板，则不能恢复
		if (builtinTemplate == null) { 
			// A user template with no built-in counterpart is returned unchanged, and no files are
			// touched.
			return userDefineTemplate;
		}
		
		// 找到模板仓库位置
		URL repositoryLocation = userDefineTemplate.getLocator().getTemplateRepositoryLocation();
		// Follows the layout saveTemplate uses: the list file is in the parent of the repository
		// folder.
		File repositoryPath = FileUtil.toFile(repositoryLocation, null);
		File templateListFile = new File(repositoryPath.getParent(), TemplateType.EXPRESS.getTemplateListFileName());
		if (templateListFile != null && templateListFile.exists() && templateListFile.isFile()) { 
			ExpressTemplateConfig templateConfig = null;
			try {
				templateConfig = readConfig(templateListFile.toURI().toURL());
			} catch (MalformedURLException e) {
				throw new RuntimeException(e);
			}
			
			// 删除原有的模板xml、图片
			try {
				File userTemplateFile = FileUtil.toFile(repositoryLocation, ((ExpressPrintTemplate) userDefineTemplate).getTemplateFile());
				// File.delete signals failure by returning false, and that result is ignored; a
				// SecurityException is also dropped, so a leftover file does not stop the reset.
				userTemplateFile.delete();
				File userImageFile = FileUtil.toFile(repositoryLocation, ((ExpressPrintTemplate) userDefineTemplate).getBackgroundImage());
				userImageFile.delete();
			} catch (SecurityException e) { 
			}
			
			// 删除原有模板配置项
			templateConfig.removeSupportedExpress(userDefineTemplate.getCode());
			// 更新配置文件
			writeConfig(templateConfig, templateListFile);
			
			// update temp cache
			userTemplates.remove(userDefineTemplate.getCode());
			// Mapping the code to the built-in template, rather than removing it, keeps the code
			// resolvable through findTemplate.
			allTemplates.put(userDefineTemplate.getCode(), builtinTemplate);
			return builtinTemplate;
		} else { 
			// 配置文件不能不存在，如果配置文件被人为删除，这程序出现异常状态
			throw new UAException("模板配置文件可能被人为删除,请重启程序");
		}
	}
	
	/**
	 * Triggers a non-forced load when the caches were never created; codes without a built-in
	 * template give null.
	 */
	private IReportingTemplate findBuiltinTemplate(String templateCode) { 
		if (allTemplates == null) { 
			loadTemplates(false);
		}
		
		return builtinTemplates.get(templateCode);
	}
	
	/**
	 * Keeps the same map objects, so references to them stay valid and loadTemplates can refill
	 * them.
	 */
	private void clearCaches() { 
		if (builtinTemplates != null) { 
			builtinTemplates.clear();
		}
		if (userTemplates != null) { 
			userTemplates.clear();
		}
		if (allTemplates != null) { 
			allTemplates.clear();
		}
	}
	
	/**
	 * Load built-in express template config, which is contributed in extension points:
	 * com.dorratia.reporting.templates.repository
	 */
	private void loadExtensionTemplates() { 
		final IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(ICommonSettings.EXTENSION_ID_TEMPLATE_REPOSITORY);
        final IExtension[] extensions = extensionPoint.getExtensions();
        for (IExtension extension : extensions) {
            final IConfigurationElement[] configurationElements = extension.getConfigurationElements();

            for (IConfigurationElement configurationElement : configurationElements) {
                // Element names are compared without regard to case.
                if (StringUtil.equalsIgnoreCase(configurationElement.getName(), ICommonSettings.ELEMENT_TEMPLATE_INFO)) {
                    final String templateType = configurationElement.getAttribute(ICommonSettings.ATTR_TYPE);
                    final String isBuiltin = configurationElement.getAttribute(ICommonSettings.ATTR_ISBUILTIN);
                    // A missing or unknown type attribute gives null, and the check below then
                    // skips the element.
                    TemplateType tt = TemplateType.getByValue(templateType);
                    // True only for the text true in any case; a missing attribute or any other
                    // text gives false, and such templates go into userTemplates even though their
                    // files live in the bundle.
                    boolean builtIn = Boolean.valueOf(isBuiltin);
                    // 打印模板类别时，可以在此进行扩展
                    if (TemplateType.EXPRESS == tt) { 
                    	Bundle bundle = BundleUtil.getBundleFromConfigurationElement(configurationElement);
                    	URL listFileUrl = bundle.getEntry(TemplateType.EXPRESS.getTemplateListFilePath());
                    	if (listFileUrl != null) { 
	                   		// Every template in this list resolves its files in the bundle's
	                   		// /reporting_templates/express_templates folder.
	                   		loadConfig(listFileUrl, builtIn, new FolderTemplateLocator(bundle, TemplateType.EXPRESS));
                    	}
                    }
                }
            }
        }
	}
	
	/**
	 * Load all user defined templates, which supported in the Solar RCP installation folder.
	 */
	private void loadUserTemplates() { 
		// find the reporting templates folder, nothing to load if it does not exist
		File installFolder = InstallTemplateLocator.getInstallFolder(TemplateType.EXPRESS);
		// Without an install template folder no user template can have been saved, so there is
		// nothing to load.
		if (installFolder == null || !installFolder.exists() || !installFolder.isDirectory()) { 
	        return;
        }
		
        
		// user templates config file
		File userTemplateConfigFile = new File(installFolder.getParent(), TemplateType.EXPRESS.getTemplateListFileName());
		if (userTemplateConfigFile != null && userTemplateConfigFile.exists() && userTemplateConfigFile.isFile()) { 
			InstallTemplateLocator locator = InstallTemplateLocator.fromInstallLocation(TemplateType.EXPRESS);
			try {
				// builtIn is false, so these entries go into userTemplates and override built-in
				// ones of the same code when merged.
				loadConfig(userTemplateConfigFile.toURI().toURL(), false, locator);
			} catch (MalformedURLException e) {
                throw new RuntimeException(e);
			}
		} else { 
			return;
		}
	}
	
	/**
	 * 读取配置文件
	 */
	public ExpressTemplateConfig readConfig(URL configFileUrl) {
		ExpressTemplateConfig templateConfig = null;
		
		XStream xstream = new XStream(new DomDriver());
        // In OSGi the XStream bundle can not see the model classes: resolve names with this bundle's loader.
        xstream.setClassLoader(ExpressTemplateConfig.class.getClassLoader());
        // Default security rejects unlisted classes; the next two lines permit the two model
        // classes and every class in the config class's package and its subpackages.
        XStream.setupDefaultSecurity(xstream);
        xstream.allowTypes(new Class[] { ExpressTemplateConfig.class, ExpressPrintTemplate.class });
        xstream.allowTypesByWildcard(new String[] { ExpressTemplateConfig.class.getPackage().getName() + ".**" });
        // The model annotations define the XML element and attribute names, so reading processes
        // the same classes as writeConfig.
        xstream.processAnnotations(ExpressTemplateConfig.class);
        xstream.processAnnotations(ExpressPrintTemplate.class);

        try {
            InputStream is = configFileUrl.openStream();
            UnicodeInputStream uis = new UnicodeInputStream(is, "utf-8");
            String encoding = uis.getEncoding();
            InputStreamReader reader = null;
            // Where no encoding is reported, the reader falls back to the platform default
            // charset.
            if (encoding == null) {
                reader = new InputStreamReader(uis);
            } else {
                reader = new InputStreamReader(uis, encoding);
            }
             
            try {
            	// Parse errors and I/O errors are both dropped and leave templateConfig null,
            	// which callers must handle as loadConfig does.
            	templateConfig = (ExpressTemplateConfig) xstream.fromXML(reader);
            } catch (Exception e) {
			} finally {
                reader.close();
            }
        } catch (IOException e1) {
        }
        
        return templateConfig;
	}
	
	/**
	 * 从配置文件中加载模板集合
	 */
	private void loadConfig(URL configFileUrl, boolean builtIn, ITemplateLocator templateLocator) {
		// Ignoring a null URL lets callers pass an entry that may be missing.
		if (configFileUrl == null) { 
			return;
		}
		
		ExpressTemplateConfig templateConfig = readConfig(configFileUrl);
		if (templateConfig != null) { 
            for (ExpressPrintTemplate template : templateConfig.getSupportedExpressPrint()) {
                // Every template parsed from one list shares the same locator instance.
                template.setLocator(templateLocator);
                
                if (builtIn) {
                	// Keyed by code, so a later template with the same code, from this list or
                	// from one loaded later, replaces an earlier one.
                	builtinTemplates.put(template.getCode(), template);
                } else { 
                	userTemplates.put(template.getCode(), template);
                }
            }
		}		
	}
	
	/**
	 * <p>model已经设置了模板定位器，根据定位器获得模板的图片名称，然后将此图片在模板仓库内备份一份</p>
	 * @throws IOException 
	 */
	private void copyBackgroundImage(ExpressPrintTemplate template) throws IOException { 
		// get ExpressPrintTemplate's background image
		InputStream background = template.getBackgroundImageFileLocation().openStream();
				
		// get the install template folder
		File desInstallFolder = InstallTemplateLocator.getInstallFolder(TemplateType.EXPRESS);
		// The image keeps its file name, so the copied template's background image resolves
		// through the install locator to this file.
		File desBackground = new File(desInstallFolder, template.getBackgroundImage());
		
		// The source stream is opened through the template's current locator, which for a bundle
		// template points into the bundle.
		IOUtil.copyStream(background, new FileOutputStream(desBackground));
	}
	
	/**
	 * 写配置文件
	 * @throws UAException 
	 */
	private void writeConfig(ExpressTemplateConfig config, File configFile) throws UAException { 
        // Writing only needs the annotations; the class loader and type permissions matter only
        // when reading, in readConfig.
        XStream xstream = new XStream(new DomDriver());
        xstream.processAnnotations(ExpressTemplateConfig.class);
        xstream.processAnnotations(ExpressPrintTemplate.class);
        try {
			// FileOutputStream truncates an existing list, so the whole config is rewritten on
			// every call.
			FileOutputStream fos = new FileOutputStream(configFile);
			
			BufferedWriter tfBufWriter = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
			xstream.toXML(config, tfBufWriter);
			tfBufWriter.close();
		} catch (FileNotFoundException e) {
			throw new UAException("存储快递单模板配置文件出现问题", e);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run.
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new UAException("存储快递单模板配置文件出现问题", e);
		}
	}

}
