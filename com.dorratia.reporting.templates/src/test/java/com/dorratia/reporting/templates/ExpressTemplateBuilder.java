/*
 * One jrxml source serves every listed template; between the files written, only the background
 * image name and the report name differ.
 */
package com.dorratia.reporting.templates;

import com.dorratia.core.reporting.jasper.data.UAReport;
import com.dorratia.reporting.templates.express.model.ExpressPrintTemplate;
import com.dorratia.reporting.templates.express.model.ExpressTemplateConfig;
import com.dorratia.reporting.templates.repository.ExpressTemplateRepository;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

/**
 * Build step, run by the pom after the classes are compiled: makes the built-in template files.
 * For every template of the built-in list it compiles the waybill jrxml (with the template's
 * background image name put in) and writes it as the serialized UAReport the repository serves.
 * Arguments: the jrxml file, the built-in list file (its folder holds express_templates/).
 */
public class ExpressTemplateBuilder {

	public static void main(String[] args) throws Exception {
		String jrxml = new String(Files.readAllBytes(new File(args[0]).toPath()), StandardCharsets.UTF_8);
		File listFile = new File(args[1]);
		ExpressTemplateConfig config = ExpressTemplateRepository.getInstance().readConfig(listFile.toURI().toURL());
		for (ExpressPrintTemplate template : config.getSupportedExpressPrint()) {
			// Plain text replacement before parsing, so every occurrence of the placeholder
			// anywhere in the XML is replaced.
			String source = jrxml.replace("@BACKGROUND@", template.getBackgroundImage());
			JasperDesign design = JRXmlLoader.load(new ByteArrayInputStream(source.getBytes(StandardCharsets.UTF_8)));
			// Named after the code, so a loaded file shows which template it belongs to; the
			// repository test checks that the report name equals the code.
			design.setName(template.getCode());
			// The output path is resolved against the list file's folder, so the second argument
			// decides where every file is written.
			File templateFile = new File(listFile.getParentFile(), "express_templates/" + template.getTemplateFile());
			new UAReport(JasperCompileManager.compileReport(design)).saveObject(templateFile);
		}
	}
}
