/*
 * Command-line generator that writes two XML dependency descriptors, one for WTA web services and
 * one for Winthor routines, into the project's src directory. main first turns the relative
 * directory into an absolute one, then runs the web builder and the Winthor builder. Each builder
 * walks a version enum, looks up the description enum constant of the same name, and collects one
 * JAXB-bound record per dependency. The shared converterParaTexto marshals the root object to
 * text, and salvarXML writes it under the shared static diretorio. That field must be resolved by
 * main before either builder runs, or files go to the bare relative path.
 */
package br.com.miletix.docfiscal.domain.compatibilidade;

import br.com.miletix.docfiscal.domain.compatibilidade.DependenciaWeb.Dependencia;
import br.com.miletix.docfiscal.domain.compatibilidade.DependenciaWinthor.DadosDependencia;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.docfiscal.framework.util.XmlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.aspectj.util.FileUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.xml.transform.StringResult;

public class DependenciaUtil {

	/**
	 * Used only to report a JAXB marshalling failure in converterParaTexto.
	 */
	private static Logger logger = LoggerFactory.getLogger(DependenciaUtil.class);

	/**
	 * Keys into the map returned by each version constant's getVersoes(); both keys are looked up
	 * for every constant.
	 */
	final static String versao28 = "28";
	final static String versao29 = "29";
	/**
	 * Routine identifiers written into each Winthor record's rotinaDep field, one per version
	 * enum.
	 */
	final static String rotina1460 = "PCSIS1460.PC";
	final static String rotina560 = "PCINFTAB.PC";
	final static String rotina500 = "PCSIS500.PC";
	/**
	 * Relative path with Windows separators; main prefixes it with user.dir, e.g. "C:\proj"
	 * becomes "C:\proj\src\".
	 */
	static String diretorio = "\\src\\";
	
	/**
	 * Output file names, resolved against diretorio by salvarXML.
	 */
	final static String nomeXMLDepWinthor = "Docfiscal.Dependencias.xml";
	final static String nomeXMLDepWta = "Docfiscal.DependenciasWeb.xml";
	
	/**
	 * Resolving diretorio must come first, because both builders read the static field when they
	 * save.
	 */
	public static void main(String[] args) {
		diretorio = System.getProperty("user.dir").concat(diretorio);
		DependenciaUtil.montarDependenciaWeb();
		DependenciaUtil.montarDependenciaWinthor();
	}

	/**
	 * Builds one record per VersoesServicosWta constant, with product fixed to "WTA". The
	 * description comes from the DescricoesWta constant of the same name; valueOf throws
	 * IllegalArgumentException when no such name exists, so each new service constant needs a
	 * matching description constant.
	 */
	static void montarDependenciaWeb() {

		List<Dependencia> listaWeb = new ArrayList<>();
		DependenciaWeb dependenciaWeb = new DependenciaWeb();

		for (VersoesServicosWta dependencia : VersoesServicosWta.values()) {

			Dependencia dadosDependencia = new Dependencia();
			String descricaoTabela = DescricoesWta.valueOf(dependencia.name()).getDescricao();
			dadosDependencia.setDescricao(descricaoTabela);
			dadosDependencia.setProduto("WTA");
			dadosDependencia.setServico(dependencia.getNome());
			dadosDependencia.setVersao(dependencia.getVersao());
			listaWeb.add(dadosDependencia);

		}

		dependenciaWeb.setDependencia(listaWeb);
		String xml = converterParaTexto(dependenciaWeb);
		salvarXML(diretorio, nomeXMLDepWta, xml);
	}

	static void montarDependenciaWinthor() {

		List<DadosDependencia> listaWinthor = new ArrayList<>();
		DependenciaWinthor dependenciaWinthor = new DependenciaWinthor();

		montarDependencia1460(listaWinthor);
		montarDependencia560(listaWinthor);
		montarDependencia500(listaWinthor);

		dependenciaWinthor.setDadosDependencia(listaWinthor);
		dependenciaWinthor.setRotina("DocFiscal");
		dependenciaWinthor.setVersao("1.3.187".concat(".999"));
		String xml = converterParaTexto(dependenciaWinthor);
		salvarXML(diretorio, nomeXMLDepWinthor, xml);
	}

	/**
	 * For each constant, adds the versions stored under key "28" and then under key "29". The
	 * option number comes from VersoesPCSIS1460.getOpcao, and only the description is taken from
	 * DescricoesPCSIS1460, matched by constant name.
	 */
	static void montarDependencia1460(List<DadosDependencia> lista) {
		for (VersoesPCSIS1460 dependencia : VersoesPCSIS1460.values()) {
			String descricaoTabela = DescricoesPCSIS1460.valueOf(dependencia.name()).getDescricao();
			String[] dependencias = dependencia.getVersoes().get(versao28);
			montarDependenciasWinthor(lista, dependencias, descricaoTabela, rotina1460,
					Integer.toString(dependencia.getOpcao()));
			dependencias = dependencia.getVersoes().get(versao29);
			montarDependenciasWinthor(lista, dependencias, descricaoTabela, rotina1460,
					Integer.toString(dependencia.getOpcao()));
		}
	}

	/**
	 * Same pattern as montarDependencia1460, for the PCINFTAB version and description enums; a
	 * version constant without a same-named description constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	static void montarDependencia560(List<DadosDependencia> lista) {
		for (VersoesPCINFTAB dependencia : VersoesPCINFTAB.values()) {
			String descricaoTabela = DescricoesPCINFTAB.valueOf(dependencia.name()).getDescricao();
			String[] dependencias = dependencia.getVersoes().get(versao28);
			montarDependenciasWinthor(lista, dependencias, descricaoTabela, rotina560,
					Integer.toString(dependencia.getOpcao()));
			dependencias = dependencia.getVersoes().get(versao29);
			montarDependenciasWinthor(lista, dependencias, descricaoTabela, rotina560,
					Integer.toString(dependencia.getOpcao()));
		}
	}

	/**
	 * Same pattern as montarDependencia1460, for the PCSIS500 version and description enums,
	 * tagged with rotina500.
	 */
	static void montarDependencia500(List<DadosDependencia> lista) {
		for (VersoesPCSIS500 dependencia : VersoesPCSIS500.values()) {
			String descricaoTabela = DescricoesPCSIS500.valueOf(dependencia.name()).getDescricao();
			String[] dependencias = dependencia.getVersoes().get(versao28);
			montarDependenciasWinthor(lista, dependencias, descricaoTabela, rotina500,
					Integer.toString(dependencia.getOpcao()));
			dependencias = dependencia.getVersoes().get(versao29);
			montarDependenciasWinthor(lista, dependencias, descricaoTabela, rotina500,
					Integer.toString(dependencia.getOpcao()));
		}
	}

	/**
	 * Turns each version string into one record, adding nothing when StringUtilsCustom.isEmpty
	 * reports the array empty. Any string containing "28.00" is dropped, so "28.00.01" is skipped
	 * while "28.10.02" is kept. versaowinthor is the first five characters, e.g. "29.10.05" gives
	 * "29.10"; a string shorter than five characters makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	static void montarDependenciasWinthor(List<DadosDependencia> lista, String[] dependencias, String descricao,
			String rotina, String opcao) {

		DadosDependencia dadosDependencia = null;

		if (!StringUtilsCustom.isEmpty(dependencias)) {
			for (String versao : dependencias) {
				if (!versao.contains("28.00")) {
					// A new object for each version keeps the records in the list from sharing one
					// instance.
					dadosDependencia = new DadosDependencia();
					dadosDependencia.setDescricao(descricao);
					dadosDependencia.setOpcao(opcao);
					dadosDependencia.setRotinaDep(rotina);
					dadosDependencia.setVersao(versao);
					dadosDependencia.setVersaowinthor(versao.substring(0, 5));
					lista.add(dadosDependencia);
				}
			}
		}
	}

	/**
	 * Builds a JAXBContext from the object's runtime class on every call and marshals into an
	 * in-memory StringResult. The text then passes through XmlUtils.removeXmlHeaderStandalone and
	 * then XmlUtils.addXmlHeader, in that order. On JAXBException the error is logged and null is
	 * returned instead of XML.
	 */
	static String converterParaTexto(Object object) {
		StringResult result = new StringResult();
		JAXBContext contexto = null;
		Marshaller marshaller = null;

		try {
			contexto = JAXBContext.newInstance(object.getClass());
			marshaller = contexto.createMarshaller();
			marshaller.marshal(object, result);
			String xml = result.toString();
			xml = XmlUtils.removeXmlHeaderStandalone(xml);
			xml = XmlUtils.addXmlHeader(xml);
			return xml;
		} catch (JAXBException e) {
			logger.error("Erro ao converter o XML da dependência.", e);
		}
		return null;
	}

	/**
	 * Writes the text to diretorio/filename; the directory must already exist for the file to be
	 * created there.
	 */
	static void salvarXML(String diretorio, String filename, String xml) {
		FileUtil.writeAsString(new File(new File(diretorio.toString()), filename), xml);
	}

	/**
	 * Descriptions for PCSIS1460 items; constant names must match VersoesPCSIS1460 exactly,
	 * because lookup is by name(). This class reads only the description.
	 */
	static enum DescricoesPCSIS1460 {
		TABELA_CIDADES(1, "Tabela de Cidades"), 
		TABELA_ESTADOS(2, "Tabela de Estados"),
		TABELA_PAISES(3, "Tabela de Países"), 
		TABELA_MENSAGEM(4, "Tabelas de Mensagem"), 
		TABELA_CNAE(5, "Tabela de CNAE"),
		CONTROLE_NUMERO_NFE(6, "Controle de Nº de NFe"), 
		CONTROLE_NUMERO_CTE(7, "Controle de Nº de CTe"), 
		FUNCAO_CTE(8, "Funções de CT-e"),
		FUNCAO_NFE(9, "Funções de NF-e"), 
		FUNCAO_CCE(10, "Funções de CC-e"), 
		CODIGOS_CANCELAMENTO(11, "Códigos de Cancelamentos"),
		FUNCAO_DUPLICACAONOTASVC(16, "Duplicação de nota para o processo SVC (NFE_DUPLICARNOTASVC)"), 
		FUNCAO_CANCELAMENTONOTASVC(17, "Cancelamento de nota para o processo SVC (NFE_CANCELARNUMERACAONOTASVC)");

		private final int opcao;
		private final String descricao;

		DescricoesPCSIS1460(int opcao, String descricao) {
			this.opcao = opcao;
			this.descricao = descricao;
		}

		public int getOpcao() {
			return opcao;
		}

		public String getDescricao() {
			return descricao;
		}

	}

	/**
	 * Descriptions for PCINFTAB tables; constant names must match VersoesPCINFTAB for the valueOf
	 * lookup, and only getDescricao is read here.
	 */
	static enum DescricoesPCINFTAB {
		PCCARTACORRECAOC(92, "(PCCARTACORRECAOC) - Tabela Cabeçalho das Cartas de Correções"),
		PCFILIAL(341, "(PCFILIAL) - Tabela de Filiais "),
		PCMANIFDESTINATARIO(1088, "(PCMANIFDESTINATARIO) - Tabela de Manisfestação do destinatário "),
		XML_ENTRADA_MERCADORIA(1096, "(PCNFENTXML) - Tabela Gravação XML Entrada Mercadoria"),
		PCNFENT(659, "(PCNFENT) - Tabela Notas Fiscais de Entrada "),
		PCMANIFESTOELETRONICOC(1176, "(PCMANIFESTOELETRONICOC) - Tab.cabeçalho do manifesto eletrônico "),
		PCMANIFESTOELETRONICOUF(1178, "(PCMANIFESTOELETRONICOUF) - Tabela de UF do manifesto eletrônico "),
		PCMENSAGEMMDFE(1179, "(PCMENSAGEMMDFE) - Tabela de mensagens do manifesto eletrônico ="),
		PCERROMDFE(1180, "(PCERROMDFE) - Tabela de erros do manifesto eletrônico ="),
		PCLOGPROCESSAMENTOMDFE(1194, "(PCLOGPROCESSAMENTOMDFE) - Tabela de logs de processo MDF-e  "),
		PCDOCELETRONICO(266, "(PCDOCELETRONICO) - Tabela armazena XML NFe / CTe "),
		PCXMLINUTILIZADAS(1211, "(PCXMLINUTILIZADAS) - Tabela de XML de notas inutilizadas "),
		PCCLIENT(114, "(PCCLIENT) - Tabela de Clientes "),
		INDICE_PCCLIENT(1235, "(PCCLIENT) - ÍNDICE - Tabela de Clientes "),
		PCEMAILNFE(1314, "(PCEMAILNFE) - Tabela de fila de e-mails NF-e "),
		PCNFSAID(663, "(PCNFSAID) - Tabela Notas Fiscais de Saída "),
		PCPEDC(716, "(PCPEDC) - Tabela de Ped. Venda Cabeçalho "),
		PCPEDCFV(721, "(PCPEDCFV) - Tabela Temporária para Catrastro de Pedidos de Venda para Integradoras "),
		PCPEDCTEMP(723, "(PCPEDCTEMP) - Tabela de Imp. Pedidos Temporários - Cab. "),
		PCPEDCFVMANIF(722, "(PCPEDCFVMANIF) - Tabela de Cabeçalho da nota fiscal de manifesto \"Força de Vendas\" "),
		PCNFSAID_INDICE(2663, "(PCNFSAID) - ÍNDICE - Tabela Notas Fiscais de Saída "),
		PCTRIBUT(964, "(PCTRIBUT) - Tabela de Tributação "),
		PCNFENT_INDICE(2747, "(PCNFENT) - ÍNDICE - Tabela de Notas Fiscais de Entrada "),
		PCMANIFESTOELETRONICOI(1177, "(PCMANIFESTOELETRONICOI) - Tabela de itens do manifesto eletrônico "),
		PCINUTILIZARCTE_22(1452, "(PCINUTILIZARCTE) - Tabela utilizada para gravar CTEs sem retorno SEFAZ"),
		PCPARCELANFE(1412,
				"(PCPARCELANFE) - Tabela de gravação das parcelas enviadas no xml e no DANFe da Nfe"),
		PCMENSAGEMADICIONAL(1639, "(PCMENSAGEMADICIONAL) - Tabela de Mensagens a ser Imp DANF-e "),
		PCDICIONARIO_DADOS(9002, "Dicionário de Dados"),
		PCFWREPOSITORIO(1598, "(PCFWREPOSITORIO) - Tabela repositório de scripts do framework"),
		PCFWLOGDEBUG(1608, "(PCFWLOGDEBUG) - Tabela de log debug dos serviços do Framework PC"),
		PCCEST(1622, "(PCCEST) - Tabela de cadastro CEST "),
		PCCESTEXCECAO(2770, "(PCCESTEXCECAO) - Tabela cadastro de exceções do CEST"),
		PCCESTCST(2771, "(PCCESTCST) - Tabela cadastro de ST que exige código CEST"),
		PCCESTPRODUTO(2769, "(PCCESTPRODUTO) - Tabela de vínculo entre o cadastro do CEST e os produtos"),
		PCMOVCIAP(626, "(PCMOVCIAP) - Tabela de Movimento do controle de Consumo e Imobilizado "),
		PCMOVCOMPLE(627, "(PCMOVCOMPLE) - Tabela de complemento da movimentação de registros "),
		PCPARAMFILIAL(537, "(PCPARAMFILIAL) - Tabela de parâmetros por filial - 132 "),
		PCHISTPROCESSAMENTONFE(2787,
				"(PCHISTPROCESSAMENTONFE) - Grava o histórico de processamento do documento eletronico pelo servidor nfe"),
		PCAUTORPENDENTE(2820, "(PCAUTORPENDENTE) - Tabela de autorizações de notas pendentes"),
		PCAUTORCLIENTE(2819, "(PCAUTORCLIENTE) - Tabela de autorização de clientes"),
		PCEXCECAOITEM(2807, "(PCEXCECAOITEM) - Tabela de itens de exceções cadastradas"),
		PCEXCECAOTIPO(2806, "(PCEXCECAOTIPO) - Tabela de tipos de exceções cadastradas"),
		PCEXCECAODOCFISCAL(2805, "(PCEXCECAODOCFISCAL) - Tabela de cabeçalho de exceções cadastradas"),
		PCEXCECAOCATEGORIZACAO(2808,
				"(PCEXCECAOCATEGORIZACAO) - Tabela que grava as categorias de exeções disponíveis"),
		PCVIATRANSPORTE(2870, "(PCVIATRANSPORTE) - Tabela de Vias de Transporte "),
		PCRETCONSMANIFDEST(2985, "(PCRETCONSMANIFDEST) - Tabela de Retorno das notas a serem manifestadas "),
		PCDIRETORIOESTRUTURADO(3050,
				"(PCDIRETORIOESTRUTURADO) - Tabela para gravacao do diretorio estruturado do danfe "),
		PCLOGENVIOEMAILSERVIDOR(3051,
				"(PCLOGENVIOEMAILSERVIDOR) - Tabela para gravacao do email enviado pelo servidor nfe "),
		PCCOB(122, "(PCCOB) - Tabela de Cobrança "),
		PCCOBSEFAZ(2963, "(PCCOBSEFAZ) - Tabela de Cobrança da SEFAZ "),
		PCMOVPREFAT(3118, "(PCMOVPREFAT) - Tabela de itens da nota "),
		PCMOVCOMPLEPREFAT(3116, "(PCMOVCOMPLEPREFAT) - Tabela dos itens da nota do Pré-Faturamento "),
		PCPRESTPREFAT(3122, "(PCPRESTPREFAT) - Tabela do contas a receber da Pré-Faturamento "),
		PCNFSAIDPREFAT(3121, "(PCNFSAIDPREFAT) - Tabela do cabeçalho das notas de saída da Pré-Faturamento "),
		PCNFBASEPREFAT(3120,
				"(PCNFBASEPREFAT) - Tabela de consolidação dos valores CST, FCP e Aliquotas da Pré-Faturamento "),
		PCMOVROLOPREFAT(3119,
				"(PCMOVROLOPREFAT) - Tabela de movimentação de estoque de produtos que são do tipo rolo do Pré-Faturamento "),
		PCMOVESTCLIPREFAT(3117, "(PCMOVESTCLIPREFAT) - Tabela de estoque consignado do Pré-Faturamento "),
		PCLANCPREFAT(3115, "(PCLANCPREFAT) - Tabela de Contas a Pagar do Pré-Faturamento "),
		PCEST(1221, "(PCEST) - Tabela de Estoque "),
		PCMSGERROWTA(3373, "(PCMSGERROWTA) - Registro de mensagens de erros em processos transacionais no WTA. ");
				
		private final int opcao;
		private final String descricao;

		DescricoesPCINFTAB(int opcao, String descricao) {
			this.opcao = opcao;
			this.descricao = descricao;
		}

		public int getOpcao() {
			return opcao;
		}

		public String getDescricao() {
			return descricao;
		}

	}

	/**
	 * Descriptions for PCSIS500 items, matched to VersoesPCSIS500 by constant name; the
	 * description is the only value read here.
	 */
	static enum DescricoesPCSIS500 {
		ATUALIZAR_PACOTE_REGRAS_FISCAIS(28, "Pacote de regras fiscais (FISCAL)"),
		ATUALIZAR_PACOTE_FRAMEWORK_PC(116, "Pacote de interface Framework PC (PKG_FWPC)"),
		TRIGGERS_GRAVACAO_HISTORICO_INFORMACOES_FISCAIS(37,
				"Triggers para gravação do histórico de informações fiscais (PCNFSAID/PCNFENT/PCMOV/PCHISTEST/PCDEVCONSUM/PCMOVCOMPLE)"),
		LOG_PCNFENT_TRG_PCNFENT_DADOS_INICIAIS(70, "Trigger LOG_PCNFENT/ TRG_PCNFENT_DADOS_INICIAIS"),
		LOG_PCNFSAID_TRG_PCNFSAID_DADOS_INICIAIS(71, "Trigger LOG_PCNFSAID/ TRG_PCNFSAID_DADOS_INICIAIS"),
		TRG_X_DELETE(117, "Triggers TRG_X_DELETE"), 
		ALTERA_DATA_VENCIMENTO_TITULOS(152, "Função altera data vencimento títulos");

		private final int opcao;
		private final String descricao;

		DescricoesPCSIS500(int opcao, String descricao) {
			this.opcao = opcao;
			this.descricao = descricao;
		}

		public int getOpcao() {
			return opcao;
		}

		public String getDescricao() {
			return descricao;
		}

	}

	/**
	 * Descriptions for WTA services, matched to VersoesServicosWta by constant name; the service
	 * name written to the XML comes from the version enum's getNome, and only the description is
	 * read from here.
	 */
	static enum DescricoesWta {
		WINTHOR_FISCAL("winthor-fiscal", "Serviço de consolidação de documentos eletrônicos"),
		WINTHOR_VENDAS("winthor-venda", "Serviços das regras do pedido de venda"), 
		WINTHOR_PRODUTO("winthor-produto", "Serviços de produtos do winthor"),
		WINTHOR_FERRAMENTA_SERVIDOR("winthor-ferramenta-servidor",
				"Serviços de atualização, configuração e parametrização do WTA");

		private final String opcao;
		private final String descricao;

		DescricoesWta(String opcao, String descricao) {
			this.opcao = opcao;
			this.descricao = descricao;
		}

		public String getOpcao() {
			return opcao;
		}

		public String getDescricao() {
			return descricao;
		}

	}

}
