/*
 * Base for services driven by a protocol array of strings. extrair stores the array and copies its
 * fixed positions into fields, and subclasses implement executar to return a String result. Index
 * 0 is exposed only through getCodigoServico, and getElementOfProtocol reads any index of the
 * stored array.
 */
package br.com.miletix.docfiscal.domain.nfe.service;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ServiceInfo {
	
	private String[] data;
	private String rotina;
	private Long matricula;
	private String codigoFilial;
	private String serialCertificado;
	private String versaoComponente;
	
	protected static final Logger logger = LoggerFactory.getLogger(ServiceInfo.class);
	
	/**
	 * The array needs at least six elements, or ArrayIndexOutOfBoundsException is thrown, and
	 * index 2 must parse as a long. For example, {"S","R","123","01","X","1"} gives matricula 123.
	 */
	public void extrair(String[] data) {
		this.data =  data;
		this.rotina = data[1];
		this.matricula =  Long.parseLong(data[2]);
		this.codigoFilial = data[3];
		this.serialCertificado = data[4];   
		this.versaoComponente = data[5];  
	}
	
	/**
	 * Reads from the array stored by extrair, so it throws NullPointerException before extrair
	 * runs. The setters never change the values returned here.
	 */
	public String getElementOfProtocol(int index) {
		return data[index];
	}
	
	public String getCodigoServico(){
		return getElementOfProtocol(0);
	}
	
	public String getRotina() {
		return rotina;
	}
	
	public void setRotina(String rotina) {
		this.rotina = rotina;
	}

	public Long getMatricula() {
		return matricula;
	}

	public void setMatricula(Long matricula) {
		this.matricula = matricula;
	}

	public String getCodigoFilial() {
		return codigoFilial;
	}

	public void setCodigoFilial(String codigoFilial) {
		this.codigoFilial = codigoFilial;
	}

	public String getSerialCertificado() {
		return serialCertificado;
	}

	public void setSerialCertificado(String serialCertificado) {
		this.serialCertificado = serialCertificado;
	}

	public String getVersaoComponente() {
		return versaoComponente;
	}

	public void setVersaoComponente(String versaoComponente) {
		this.versaoComponente = versaoComponente;
	}

	public abstract String executar();
	
	@Override
	public String toString() {
		return "ServiceInfo [data=" + Arrays.toString(data) + ", rotina=" + rotina + ", matricula=" + matricula
				+ ", codigoFilial=" + codigoFilial + ", serialCertificado=" + serialCertificado + ", versaoComponente="
				+ versaoComponente + "]";
	}
	
}
