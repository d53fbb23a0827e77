package com.dorratia.ecm.sci.taobao.internal.core;

/**
 * Value object representing the Taobao export order 
 * operation result. 
 *
 */
public class TaobaoHttpOrderExportResult {
	
	/**
	 * The descriptions are matched as prefixes of page text, so changing one stops that status
	 * from being recognised.
	 */
	public enum ExportStatus {
		
		NO_DATA_FOUND("\u60a8\u7533\u8bf7\u5bfc\u51fa\u7684\u6570\u636e\u4e3a0\u6761"),
		EXPORT_IN_PROGRESS("\u6b63\u5728\u751f\u6210\u8ba2\u5355\u62a5\u8868"),
		EXPORT_TOO_OFTEN("\u4e24\u6b21\u62a5\u8868\u7533\u8bf7\u9700\u8981\u63a7\u5236\u5728 5 \u5206\u949f\u4ee5\u4e0a"),
		EXPORT_COMPLETED("\u6210\u529f\u751f\u6210\u62a5\u8868");
		
		private String desc;
		
		private ExportStatus(String desc) {
			this.desc = desc;
		}
		
		public String getDescription() {
			return desc; 
		}

	}

	/**
	 * Stays null until a status is set or recognised, and hasStatus reports that.
	 */
	private ExportStatus status = null; 
	private String downloadUrl; 
	private String batchDownloadUrl; 
	
	

	/**
	 * Returns the status. 
	 * @return
	 */
	public ExportStatus getStatus() {
		return status;
	}

	/**
	 * Sets the status. 
	 * @param status
	 */
	public void setStatus(ExportStatus status) {
		this.status = status;
	}

	/**
	 * Sets status by parsing a text string. 
	 * @param text
	 */
	public void setStatusFromText(String text) {
		this.status = parseStatus(text);
	}

	/**
	 * Get download url 
	 * @return
	 */
	public String getDownloadUrl() {
		return downloadUrl;
	}

	/**
	 * Sets download url 
	 * @param downloadUrl
	 */
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * Get batch download url 
	 * @return
	 */
	public String getBatchDownloadUrl() {
		return batchDownloadUrl;
	}

	/**
	 * Set batch download url 
	 * @param batchDownloadUrl
	 */
	public void setBatchDownloadUrl(String batchDownloadUrl) {
		this.batchDownloadUrl = batchDownloadUrl;
	}

	
	/**
	 * Returns true if export completed successfully
	 * @return
	 */
	public boolean isCompleted() {
		if (status == ExportStatus.EXPORT_COMPLETED) {
			return true; 
		}
		
		return false; 	
	}

	/**
	 * Returns true if export is in progress
	 * @return
	 */
	public boolean isInProgress() {
		if (status == ExportStatus.EXPORT_IN_PROGRESS) {
			return true; 
		}
		
		return false; 	
	}

	/**
	 * Returns true if export status, found no data. 
	 * @return
	 */
	public boolean isNoDataFound() {
		if (status == ExportStatus.NO_DATA_FOUND) {
			return true; 
		}
		
		return false; 	
	}
	
	/**
	 * returns true if export result status indicates that export was too often.
	 * @return
	 */
	public boolean isExportTooOften() {
		if (status == ExportStatus.EXPORT_TOO_OFTEN) {
			return true; 
		}
		
		return false; 	
	}
	

	/**
	 * Has export status? 
	 * @return
	 */
	public boolean hasStatus() {
		if (status != null) {
			return true; 
		} 
		return false; 
	}
	

	/**
	 * The input is trimmed and then checked against each description in turn. EXPORT_COMPLETED is
	 * never produced here, because only the HTML parser sets it from a download link.
	 */
	private ExportStatus parseStatus(String text) {
		if (text == null) return null; 
		
		if ( text.trim().startsWith(ExportStatus.NO_DATA_FOUND.getDescription()) ) {
			return ExportStatus.NO_DATA_FOUND; 
		} else if ( text.trim().startsWith(ExportStatus.EXPORT_IN_PROGRESS.getDescription()) ) {
			return ExportStatus.EXPORT_IN_PROGRESS;
		} else if ( text.trim().startsWith(ExportStatus.EXPORT_TOO_OFTEN.getDescription()) ) {
			return ExportStatus.EXPORT_TOO_OFTEN; 
		}
		
		return null; 
	}

}
