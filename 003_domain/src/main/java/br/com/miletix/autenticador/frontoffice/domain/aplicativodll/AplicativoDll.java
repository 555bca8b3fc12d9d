package br.com.miletix.autenticador.frontoffice.domain.aplicativodll;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Locally stored copy of the application DLL. In the table, dll holds the AES-encrypted version
 * text; after obter() it holds the plain version number.
 */
public class AplicativoDll {
	
	private int codCli;
	private String idOracle;
	private String dll;
	private String descricao;
	private String hash;
	private Date data;
	/**
	 * Kept out of JSON on the field and on both accessors, so the raw binary is never serialized.
	 */
	@JsonIgnore
	private byte[] binario;
	private String hashbin;
	private String checksum;
	/**
	 * Boxed, so it is null on any instance whose status was never set.
	 */
	private Boolean status;

	public AplicativoDll() {
	}

	public AplicativoDll(int codCli, String idOracle, String dll, String descricao, String hash) {
		this.codCli = codCli;
		this.idOracle = idOracle;
		this.dll = dll;
		this.descricao = descricao;
		this.hash = hash;
	}

	public int getCodCli() {
		return codCli;
	}
	public void setCodCli(int codCli) {
		this.codCli = codCli;
	}
	public String getIdOracle() {
		return idOracle;
	}
	public void setIdOracle(String idOracle) {
		this.idOracle = idOracle;
	}
	public String getDll() {
		return dll;
	}
	public void setDll(String dll) {
		this.dll = dll;
	}	
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}	
	public String getHash() {
		return hash;
	}
	public void setHash(String hash) {
		this.hash = hash;
	}
	public Date getData() {
		return data;
	}
	public void setData(Date data) {
		this.data = data;
	}
	@JsonIgnore
	public byte[] getBinario() {
		return binario;
	}
	@JsonIgnore
	public void setBinario(byte[] binario) {
		this.binario = binario;
	}
	public String getHashbin() {
		return hashbin;
	}
	public void setHashbin(String hashbin) {
		this.hashbin = hashbin;
	}
	public String getChecksum() {
		return checksum;
	}
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}
	public Boolean getStatus() {
		return status;
	}
	public void setStatus(Boolean status) {
		this.status = status;
	}
}
