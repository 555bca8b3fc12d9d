/*
 * Carries one taxpayer-registry lookup request. extrair reads the lookup parameter type and the
 * client code from a split data array. executar then hands the populated object to
 * ConsultaCadastroContribuinteService.consultar and returns its string. Prototype scope gives each
 * lookup its own instance, so the parsed fields are not shared between requests.
 */
package br.com.miletix.docfiscal.domain.nfe.consultacadastro;

import br.com.miletix.docfiscal.domain.nfe.service.ServiceInfo;
import br.com.miletix.docfiscal.domain.nfe.socket.TiposServico;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class ConsultaCadastroContribuinteInfo extends ServiceInfo {

	private static final Logger log = LoggerFactory.getLogger(ConsultaCadastroContribuinteInfo.class);

	private DocfiscalEnums.TipoServico servico = DocfiscalEnums.TipoServico.NFE;

	private DocfiscalEnums.TipoParamConsultaCadastro tipoParamConsultaCadastro;

	private String codigoCliente;

	@Autowired
	private ConsultaCadastroContribuinteService service;

	public DocfiscalEnums.TipoServico getServico() {
		return servico;
	}

	public DocfiscalEnums.TipoParamConsultaCadastro getTipoParamConsultaCadastro() {
		return tipoParamConsultaCadastro;
	}

	public String getCodigoCliente(){
		return this.codigoCliente;
	}

	@Override
	public void extrair(String[] data) {
		super.extrair(data);

		this.tipoParamConsultaCadastro = DocfiscalEnums.TipoParamConsultaCadastro.obterPorCodigo(data[10]);
		// a posicao do codigo do cliente depende do servico solicitado
		if(Integer.parseInt(getCodigoServico()) == TiposServico.CONSULTAR_CONTRIBUINTE_NFE.getCodigo()) {
			this.codigoCliente = data[6];
		} else if(Integer.parseInt(getCodigoServico()) == TiposServico.CONSULTAR_CONTRIBUINTE_NFE2.getCodigo()) {
			this.codigoCliente = data[7];
		}
	}

	@Override
	public String executar() {
		return service.consultar(this);
	}

}
