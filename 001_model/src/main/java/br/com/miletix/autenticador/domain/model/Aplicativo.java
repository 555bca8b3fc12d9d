/*
 * Models an application binary record: identity, descriptive metadata, the binary payload, a
 * version number, a checksum and an availability flag. Equality, hashing and ordering all rest on
 * codHash alone, so two instances with the same codHash but different versions or payloads count
 * as equal. The nested writer streams the binary column of a JDBC row straight into a
 * caller-supplied OutputStream instead of building an object. The two static builders return
 * lightweight instances that carry only codHash, versao and descricao, with no payload, id or
 * date.
 */
package br.com.miletix.autenticador.domain.model;

import br.com.miletix.autenticador.framework.core.datasource.Mapper;

import java.io.OutputStream;
import java.sql.ResultSet;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.Validate;

public class Aplicativo implements Comparable<Aplicativo> {

	private int id;
	private Date data;
	private String descricao;
	private String codHash;
	private byte[] aplicativo;
	private Integer versao;
	private long checksum;
	private boolean disponivel;
	private String observacao;

	/**
	 * The package-private no-arg constructor leaves every field at its default; each public
	 * constructor chains to it first.
	 */
	Aplicativo() {
	}

	public Aplicativo(int id, Date data, String descricao, String codHash, byte[] aplicativo, Integer versao,
			long checksum, String observacao, boolean disponivel) {
		this();
		// The full constructor rejects a null data and a null, empty or whitespace-only codHash or
		// descricao; id, the payload, versao and observacao are stored unchecked.
		Validate.notNull(data);
		Validate.notBlank(codHash);
		Validate.notBlank(descricao);
		this.id = id;
		this.data = data;
		this.descricao = descricao;
		this.codHash = codHash;
		this.aplicativo = aplicativo;
		this.versao = versao;
		this.checksum = checksum;
		this.disponivel = disponivel;
		this.observacao = observacao;
	}

	/**
	 * No validation here: codHash may be null, which equals and hashCode tolerate but compareTo
	 * does not.
	 */
	public Aplicativo(String codHash, Integer versao) {
		this();
		this.codHash = codHash;
		this.versao = versao;
	}

	public Aplicativo(String codHash, Integer versao, String descricao) {
		this();
		this.codHash = codHash;
		this.versao = versao;
		this.descricao = descricao;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only codHash feeds the hash, matching equals; with a null codHash the result is 31 * 1 +
		// 0 = 31.
		result = prime * result + ((codHash == null) ? 0 : codHash.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Aplicativo other = (Aplicativo) obj;
		if (codHash == null) {
			if (other.codHash != null)
				return false;
		} else if (!codHash.equals(other.codHash))
			return false;
		return true;
	}

	@Override
	public int compareTo(Aplicativo o) {
		// Both this and o need a non-null codHash; the order is the natural String order of
		// codHash.
		return this.codHash.compareTo(o.codHash);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Integer getVersao() {
		return versao;
	}

	public void setVersao(Integer versao) {
		this.versao = versao;
	}

	public String getCodHash() {
		return codHash;
	}

	public void setCodHash(String codHash) {
		this.codHash = codHash;
	}

	public byte[] getAplicativo() {
		return aplicativo;
	}

	public void setAplicativo(byte[] aplicativo) {
		this.aplicativo = aplicativo;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public long getChecksum() {
		return checksum;
	}

	public void setChecksum(long checksum) {
		this.checksum = checksum;
	}

	public boolean isDisponivel() {
		return disponivel;
	}

	public void setDisponivel(boolean disponivel) {
		this.disponivel = disponivel;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	/**
	 * The row mapper is used for its side effect: map copies the current row's aplicativo binary
	 * column into the stream and returns null.
	 */
	public static class AplicativoBinaryWritter implements Mapper<Object> {

		private static final String BINARY_FIELD = "aplicativo";
		/**
		 * With the no-arg constructor this stays null, and map then returns null without reading
		 * the row.
		 */
		private OutputStream outputStream = null;

		public AplicativoBinaryWritter() {
		}

		public AplicativoBinaryWritter(OutputStream outputStream) {
			this.outputStream = outputStream;
		}

		@Override
		public Object newInstance() {
			return null;
		}

		@Override
		public Object map(ResultSet rs) {

			if (outputStream == null) {
				return null;
			}

			try {
				IOUtils.copy(rs.getBinaryStream(BINARY_FIELD), outputStream);
				outputStream.flush();
			} catch (Exception e) {
				// Errors are printed and rethrown unchecked, so a failed copy is not reported
				// as success.
				e.printStackTrace();
				throw new IllegalStateException(e);
			} finally {
				// The stream is closed after the first map call whether the copy succeeded or
				// failed, so each writer instance serves a single row.
				IOUtils.closeQuietly(outputStream);
			}
			return null;
		}

	}

	@Override
	public String toString() {
		return "Aplicativo [data=" + data + ", descricao=" + descricao + ", codHash=" + codHash + ", versao=" + versao
				+ ", checksum=" + checksum + "]";
	}

	/**
	 * Takes codHash, versao and descricao from the client's Aplicativo; cliente and its aplicativo
	 * must both be non-null.
	 */
	public static Aplicativo builder(Cliente cliente) {
		return new Aplicativo(cliente.getAplicativo().getCodHash(), cliente.getAplicativo().getVersao(),
				cliente.getAplicativo().getDescricao());
	}

	public static Aplicativo builder() {
		// Returns a fixed default built from a constant codHash with versao 3.
		return new Aplicativo("4309DBD95111A18C196D410BEAC2E100", 3, "CERTIFICADOR");
	}
}
