/*
 * Holds the endpoint URI, IBGE UF code, filial and SVC contingency flag for one SEFAZ service
 * call. It builds the nfeCabecMsg header from the namespace and version that subclasses supply.
 */
package br.com.miletix.docfiscal.domain.nfe.service.information;

public abstract class SefazServiceInformation {

	protected String uri;

	protected Integer codIbgeUf;

	protected String filial;

	protected boolean contingenciaSVC = false;

	public SefazServiceInformation(String uri, Integer codIbgeUf, String filial) {

		this.uri = uri;

		this.codIbgeUf = codIbgeUf;

		this.filial = filial;

	}

	/**
	 * Yields <nfeCabecMsg xmlns="ns"><cUF>code</cUF><versaoDados>ver</versaoDados></nfeCabecMsg>;
	 * a null codIbgeUf is appended as the text null.
	 */
	public String getHeader() {

		final StringBuilder sb = new StringBuilder();

		sb.append("<nfeCabecMsg xmlns=\"").append(this.getHeaderXmlns()).append("\"><cUF>")
		  .append(this.getCodIbgeUf())
		  .append("</cUF><versaoDados>")
		  .append(this.getVersao())
		  .append("</versaoDados></nfeCabecMsg>");

		return sb.toString();

	}

	public abstract String getHeaderXmlns();

	public String getUri() {

		return this.uri;

	}

	public String getFilial() {

		return this.filial;

	}

	protected Integer getCodIbgeUf() {

		return this.codIbgeUf;

	}

	public abstract String getSoapAction();

	public abstract String getVersao();

	@Override
	public String toString() {

		// Calls getHeader and getSoapAction, so subclass overrides and their UF lookups also run
		// when an instance is printed.
		return "SefazServiceInformation [uri=" + this.uri + ", estado=" + this.codIbgeUf + ", filial=" + this.filial + "]\nheader: " + this.getHeader()
				+ "\n" + "soapAction: " + this.getSoapAction();

	}

}
