/*
 * Prototype-scoped service entry for closing an MDF-e. extrair takes the positional request
 * fields, and executar packs them into a Model handed to EncerramentoMdfeBs.encerrar, whose string
 * result it returns. Calls must run in that order, since executar reads the fields that extrair
 * sets.
 */
package br.com.miletix.docfiscal.domain.manifestacaodocumento.bs.encerramento;

import br.com.miletix.docfiscal.domain.nfe.service.ServiceInfo;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.nfe.util.NfeUtils;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each request its own instance, since key and city code are held in fields
 * between extrair and executar.
 */
@Component
@Scope("prototype")
public class EncerramentoMdfeInfo extends ServiceInfo {

	private String chaveMdfe;
	private String codigoCidade;
	private DocfiscalEnums.TipoServico servico = DocfiscalEnums.TipoServico.MDFE;
	private String nomeArquivo;
	
	@Autowired
	private EncerramentoMdfeBs bs;
	
	@Override
	public void extrair(String[] data) {
		// The base class parses the shared leading fields first; this class then needs at least
		// eight entries, or indexing 6 or 7 throws ArrayIndexOutOfBoundsException.
		super.extrair(data);
		chaveMdfe = data[6];
		codigoCidade = data[7];
	}

	@Override
	public String executar() {
		Model params = Models.newModel();
		params.add("chave", chaveMdfe);
		params.add("filial", getCodigoFilial());
		params.add("codigoCidade", codigoCidade);
		// The state is derived from the access key itself rather than from a separate field.
		params.add("uf", NfeUtils.getTuf(chaveMdfe));
		params.add("servico", getServico());
		params.add("nomeArquivo", getNomeArquivo());
		params.add("versao", getVersaoComponente());
		params.add("usuario", getMatricula());

		return bs.encerrar(params);
	}

	public DocfiscalEnums.TipoServico getServico() {
		return servico;
	}

	public void setServico(DocfiscalEnums.TipoServico servico) {
		this.servico = servico;
	}

	public String getNomeArquivo() {
		return nomeArquivo;
	}

	public void setNomeArquivo(String nomeArquivo) {
		this.nomeArquivo = nomeArquivo;
	}

	public String getChaveMdfe() {
		return chaveMdfe;
	}

	public void setChaveMdfe(String chaveMdfe) {
		this.chaveMdfe = chaveMdfe;
	}

	public String getCodigoCidade() {
		return codigoCidade;
	}

	public void setCodigoCidade(String codigoCidade) {
		this.codigoCidade = codigoCidade;
	}
}
