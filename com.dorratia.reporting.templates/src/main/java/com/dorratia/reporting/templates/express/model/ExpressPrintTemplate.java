/*
 * Describes one express print template that XStream reads and writes as XML, with code and company
 * code as attributes and the other text fields as elements. File paths come from an
 * ITemplateLocator, which is not serialized and must be set through setLocator before the location
 * getters can return URLs. valueCopy moves every field except the code onto another instance.
 */
package com.dorratia.reporting.templates.express.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.dorratia.reporting.templates.IReportingTemplate;
import com.dorratia.reporting.templates.ITemplateLocator;
import com.dorratia.reporting.templates.TemplateType;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

@XStreamAlias("expressPrintTemplate")
public class ExpressPrintTemplate implements IReportingTemplate {

	@XStreamAlias("code")
	@XStreamAsAttribute
	private String code;

	@XStreamAlias("companyCode")
	@XStreamAsAttribute
	private String companyCode;

	@XStreamAlias("displayName")
	private String displayName;

	@XStreamAlias("templateFile")
	private String templateFile;

	@XStreamAlias("backgroundImage")
	private String backgroundImage;

	/**
	 * Not restored on deserialization, so each location getter returns null until setLocator is
	 * called.
	 */
	@XStreamOmitField
	private ITemplateLocator locator;

	public ExpressPrintTemplate(String code) {
		this.code = code;
	}

	@Override
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCompanyCode() {
		return companyCode;
	}

	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getTemplateFile() {
		return templateFile;
	}

	public void setTemplateFile(String templateFile) {
		this.templateFile = templateFile;
	}

	public String getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public URL getBackgroundImageFileLocation() {
		if (this.locator == null) {
			return null;
		}
		try {
			// The image name is appended as plain text to the repository URI, so the repository
			// must end with a separator: "file:/repo/" plus "bg.png" gives "file:/repo/bg.png".
			// URL conversion errors are turned into null.
			return URI.create(locator.getTemplateRepositoryLocation().toURI().toString() + getBackgroundImage()).toURL();
		} catch (URISyntaxException e) {
			return null;
		} catch (MalformedURLException e) {
			return null;
		}

	}

	@Override
	public ITemplateLocator getLocator() {
		return locator;
	}

	@Override
	public void setLocator(ITemplateLocator locator) {
		this.locator = locator;
	}

	public URL getTemplateFileLocation() {
		if (this.locator == null) {
			return null;
		}
		// The template file name is resolved by the locator, not by string joining as for the
		// background image.
		return this.locator.getTemplateLocation(this.templateFile);
	}

	public URL getTemplateRepositoryLocation() {
		if (this.locator == null) {
			return null;
		}
		return this.locator.getTemplateRepositoryLocation();
	}

	@Override
	public String toString() {
		// Returns null when no display name is set.
		return displayName;
	}

	@Override
	public TemplateType getTemplateType() {
		return TemplateType.EXPRESS;
	}

	/**
	 * The destination keeps its own code, and both objects then share one locator reference.
	 */
	public void valueCopy(ExpressPrintTemplate destObject) {
		if (destObject == null) {
			throw new IllegalArgumentException("destObject can not be null.");
		}
		// Copying onto itself would change nothing, so it returns early.
		if (this == destObject) {
			return;
		}
		destObject.setCompanyCode(this.getCompanyCode());
		destObject.setDisplayName(this.getDisplayName());
		destObject.setTemplateFile(this.getTemplateFile());
		destObject.setBackgroundImage(this.getBackgroundImage());
		destObject.setLocator(this.getLocator());
	}
}
