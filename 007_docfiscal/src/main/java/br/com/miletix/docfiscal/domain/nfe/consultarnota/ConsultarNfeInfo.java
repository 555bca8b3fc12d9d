/*
 * Request object for an NF-e status query. extrair keeps the access key, and executar passes the
 * instance to ConsultarChaveNfeBs.consultar and returns its reply string. Prototype scope means
 * each request gets a fresh instance.
 */
package br.com.miletix.docfiscal.domain.nfe.consultarnota;

import br.com.miletix.docfiscal.domain.nfe.service.ServiceInfo;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class ConsultarNfeInfo extends ServiceInfo {

	private String chaveNfe;

	private DocfiscalEnums.TipoServico servico = DocfiscalEnums.TipoServico.NFE;

	private String nomeArquivo;

	@Autowired
	private ConsultarChaveNfeBs consultarChaveNfeBs;

	@Override
	public void extrair(String[] data) {
		// The key is read from data[6] with every non-digit removed, e.g. "3519-01 23" becomes
		// "35190123", before the base class extracts its common fields.
		this.chaveNfe = StringUtilsCustom.removeNonNumber(data[6]);
		super.extrair(data);
	}

	public DocfiscalEnums.TipoServico getServico() {
		return servico;
	}

	public void setServico(DocfiscalEnums.TipoServico servico) {
		this.servico = servico;
	}

	@Override
	public String executar() {
		return consultarChaveNfeBs.consultar(this);
	}

	public String getChaveNfe() {
		return chaveNfe;
	}

	public void setChaveNfe(String chaveNfe) {
		this.chaveNfe = chaveNfe;
	}

	public String getNomeArquivo() {
		return nomeArquivo;
	}

	public void setNomeArquivo(String nomeArquivo) {
		this.nomeArquivo = nomeArquivo;
	}


}
