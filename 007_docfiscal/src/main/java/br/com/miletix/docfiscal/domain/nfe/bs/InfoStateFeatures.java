/*
 * Response body of the WTA feature-status POST, filled by RestTemplate's message converters;
 * isServicoWTAAtivo reads only online and each installed feature's online flag and service name.
 */
package br.com.miletix.docfiscal.domain.nfe.bs;

import java.util.List;

public class InfoStateFeatures {

	/**
	 * Boxed Boolean, so it stays null when absent; isServicoWTAAtivo then fails while unboxing it.
	 */
	private Boolean online;
	private List<String> errorsfeatures;
	private List<InfoService> installedFeatures;
	private Boolean error;

	public Boolean getError() {
		return error;
	}

	public void setError(Boolean error) {
		this.error = error;
	}

	public List<String> getErrorsfeatures() {
		return errorsfeatures;
	}

	public void setErrorsfeatures(List<String> errorsfeatures) {
		this.errorsfeatures = errorsfeatures;
	}

	public List<InfoService> getInstalledFeatures() {
		return installedFeatures;
	}

	public void setInstalledFeatures(List<InfoService> installedFeatures) {
		this.installedFeatures = installedFeatures;
	}

	public Boolean getOnline() {
		return online;
	}

	public void setOnline(Boolean online) {
		this.online = online;
	}
}
