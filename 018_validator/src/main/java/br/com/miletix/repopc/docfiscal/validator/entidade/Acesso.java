package br.com.miletix.repopc.docfiscal.validator.entidade;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Dados de acesso ao Backoffice dos parceiros, lidos do XML publicado (acessoParceiros.xml): os
 * dois endereços (o segundo é a alternativa) em que "%s" recebe o código do cliente, e o intervalo
 * de sincronização em minutos.
 */
@XmlRootElement(name = "acesso")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "link", "link2", "syncDaley" })
public class Acesso {

	private String link;
	private String link2;
	private int syncDaley;

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLink2() {
		return link2;
	}

	public void setLink2(String link2) {
		this.link2 = link2;
	}

	public int getSyncDaley() {
		return syncDaley;
	}

	public void setSyncDaley(int syncDaley) {
		this.syncDaley = syncDaley;
	}

	@Override
	public String toString() {
		return "Acesso [link=" + link + ", link2=" + link2 + ", syncDaley=" + syncDaley + "]";
	}
}
