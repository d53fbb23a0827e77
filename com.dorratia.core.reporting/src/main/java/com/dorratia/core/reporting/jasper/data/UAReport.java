/*
 * Wraps a compiled JasperReport so that it can be saved and loaded with plain Java serialization.
 * The report is kept as its own serialized bytes, next to a provider label. Setting a report
 * serializes it into jrByteArray, and getJasperReport deserializes those bytes on every call.
 * getJasperDesign goes one step further: it writes that report out as JRXML and parses it back
 * into an editable design. The static loaders and saveObject move the whole wrapper to and from
 * files or streams.
 */
package com.dorratia.core.reporting.jasper.data;

import com.dorratia.core.lang.UAException;
import com.dorratia.core.reporting.util.URLoader;
import com.dorratia.core.utils.ObjectSaver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.engine.xml.JRXmlWriter;

public class UAReport implements Serializable {

    private static final long serialVersionUID = 10000L;

    /**
     * The cast applies to whatever object the stream holds, so a stream that holds any other type
     * fails with a ClassCastException.
     */
    public static UAReport loadObject(InputStream is) throws UAException {
        return (UAReport) URLoader.loadObject(is);
    }

    public static UAReport loadObject(File file) throws UAException {
        return (UAReport) URLoader.loadObject(file);
    }

    private String provider = "Sample Vendor Inc.";
    /**
     * Null until a report is set; while it is null, the getters return null instead of throwing.
     */
    private byte[] jrByteArray = null;

    public UAReport() {
        super();
    }

    public UAReport(JasperReport jasperReport) throws UAException {
        super();
        setJasperReport(jasperReport);
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * Each call builds a new JasperReport from the stored bytes, so changes to a returned object
     * are kept only if it is passed back to setJasperReport.
     */
    public JasperReport getJasperReport() throws UAException {
        if (null == jrByteArray) {
            return null;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(jrByteArray);

        try {

            return (JasperReport) JRLoader.loadObject(bais);

        } catch (JRException ex) {
            throw new UAException(ex);

        } finally {
            if (null != bais) {
                try {
                    bais.close();
                } catch (IOException ex) {

                }
            }
        }
    }

    public void setJasperReport(JasperReport jasperReport) throws UAException {
        if (null == jasperReport) {
            throw new IllegalArgumentException("JasperReport object can not be null");
        }
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;

        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(jasperReport);
            // The bytes are taken only after writeObject succeeds, so a failed write leaves any
            // earlier bytes in place.
            jrByteArray = baos.toByteArray();
        } catch (IOException e) {
            throw new UAException("将JasperReport对象转换为byte[]时发生错误", e);
        } finally {
            if (null != oos) {
                try {
                    oos.close();
                } catch (IOException ex) {
                    // 忽略
                }
            }

            if (null != baos) {
                try {
                    baos.close();
                } catch (IOException ex) {
                    // 忽略
                }
            }
        }
    }

    public JasperDesign getJasperDesign() throws UAException {
        if (null == jrByteArray)
            return null;

        JasperReport rpt = getJasperReport();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // The report is written as UTF-8 JRXML and reloaded from those bytes, which yields a
            // JasperDesign rather than a compiled report.
            JRXmlWriter.writeReport(rpt, baos, "UTF-8");
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());

            return JRXmlLoader.load(bais);
        } catch (JRException ex) {
            throw new UAException("加载快递单设计页面出现异常", ex);
        }
    }

    public void saveObject(File file) throws UAException {
        ObjectSaver.saveObject(this, file);
    }
}
