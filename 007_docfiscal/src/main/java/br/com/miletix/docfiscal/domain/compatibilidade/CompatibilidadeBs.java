/*
 * Checks whether the environment meets what the fiscal-document server needs, and keeps the result
 * for later reads. verificarExistenciaDependencia drives a refresh in three steps: it stores the
 * XML folder to test, registers the server's own version in the database, then rebuilds
 * listaDependencias. The rebuild joins the lists from independent checks: installed routine
 * versions read through SQL files, branch rows from two queries, and a write test on the folder.
 * When the pre-billing process is active, it also adds remote service status fetched over HTTP.
 * listarIncompatibilidades and existeDependencia only read what the last refresh stored.
 */
package br.com.miletix.docfiscal.domain.compatibilidade;

import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.nfe.bs.DocumentoFiscalBS;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * A Spring component has singleton scope by default, so the cached list, flag and folder are
 * shared by every caller of this bean.
 */
@Component
public class CompatibilidadeBs extends BusinessService {

    /**
     * Set only by verificarExistenciaDependencia; it stays false until the first refresh, so
     * existeDependencia reports nothing before then.
     */
    private boolean existeDependencia = false;

    private static Logger logger = LoggerFactory.getLogger(CompatibilidadeBs.class);

    /**
     * A new list replaces this one at the start of each rebuild instead of the old one being
     * cleared, so a list handed out earlier is not changed afterwards; the synchronized methods
     * keep readers from getting it half filled.
     */
    private ListModel listaDependencias = Models.newListModel();
    /**
     * Folder whose write access listarIncompatibilidadeConfiguracoesLocais tests; it must be set
     * from the request before the list is rebuilt.
     */
    private String pastaPadraoXml = "";

	@Autowired
	private ConfiguracaoBs configuracao;
	@Autowired
	private DocumentoFiscalBS documentoFiscalBs;
	/**
	 * Not injected; getRestTemplate creates it on first use.
	 */
	private RestTemplate restTemplate;

    /**
     * Returns the list built by the last refresh as it is, or the empty initial list if no refresh
     * has run yet.
     */
    public synchronized ListModel listarIncompatibilidades() {
        return listaDependencias;
    }

    /**
	 * Atualiza a lista de incompatibilidades de acordo com as dependencias de
	 * rotinas
	 */
    private ListModel atualizarListaDependencias() {
        // The field is replaced before the checks run, so whatever an earlier refresh found is
        // discarded.
        listaDependencias = Models.newListModel();

        // The checks run in this order but are appended below in a different order, and the append
        // order is the order in which entries are returned.
        ListModel pcinftab = listarIncompatibilidadePCINFTAB();
        ListModel pc1460 = listarIncompatibilidade1460();
        ListModel pc1452 = listarIncompatibilidade1452();
        ListModel pc500  = listarIncompatibilidade500();
        ListModel pc1068  = listarIncompatibilidade1068();
        ListModel controleNfeSerie = listarIncompatibilidadeControleSerie();
        ListModel configuracoesLocais = listarIncompatibilidadeConfiguracoesLocais();
        ListModel param2332 = listarIncompatibilidadeDtUtilizaNfe();

        listaDependencias.addAll(pc1460);
        listaDependencias.addAll(pc1452);
        listaDependencias.addAll(pc500);
        listaDependencias.addAll(pc1068);
        listaDependencias.addAll(pcinftab);
        listaDependencias.addAll(controleNfeSerie);
        listaDependencias.addAll(configuracoesLocais);
        listaDependencias.addAll(param2332);


		// Remote checks run only while the pre-billing process is active; Jackson's convertValue
		// turns the list of Incompatibilidade objects into a ListModel so it can be appended like
		// the others.
		if (configuracao.isProcessoPrefatAtivo()) {
			listaDependencias.addAll(new ObjectMapper().convertValue(listarIncompatibilidadeWta(), ListModel.class));
		}

        if(listaDependencias.size() > 0) {
            logger.debug("Incompatibilidades: {}", listaDependencias);
        }

        return listaDependencias;
	}

	public List<Incompatibilidade> listarIncompatibilidadeWta() {
		// Entries are compared with contains, which uses equals, so services that produce equal
		// entries are listed once.
		List<Incompatibilidade> incompatibilidades = new ArrayList<>();
		for (VersoesServicosWta versao : VersoesServicosWta.values()) {
			// Null means the service is installed and online, so nothing is recorded for it.
			Incompatibilidade consultarCompatibilidade = consultarCompatibilidade(versao.getNome(), versao.getVersao());
			if (ValidatorUtils.notNull(consultarCompatibilidade) && !incompatibilidades.contains(consultarCompatibilidade)) {
				incompatibilidades.add(consultarCompatibilidade);
			}
		}
		return incompatibilidades;
	}

	/**
	 * Never throws: it returns null when the service is fine and an Incompatibilidade in every
	 * other case, including communication failures.
	 */
	private Incompatibilidade consultarCompatibilidade(String nome, String versao) {
		logger.debug("Inicio consulta serviços de consolidação pré-fat no wta.");
		try {
			String uriCompatibilidadeWta = getURICompatibilidadeWta(nome, versao);
			logger.debug("URI utilizada para chamar serviço wta : " + uriCompatibilidadeWta);
			URI uri = new URI(uriCompatibilidadeWta);
			DependencyWta dependencyWta = documentoFiscalBs.consultarCompatibilidadeWTA(uri);
			logger.debug("Servico do WTa foi chamado");

			return verificaSituacaoServico(nome, versao, dependencyWta);
		} catch (IllegalArgumentException e) {
			logger.error("Falha na comunicação com o WinThor Anywhere (WTA).", e);
			return getDependencyErrorWta("Os parâmetros  2851 e 2849(IPMOBILE e PORTAMOBILE) não foram informados na rotina 132. Informe o IP e Porta da máquina onde o WinThor Anywhere (WTA) foi instalado.");
		} catch(Exception e) {
			logger.error("Falha na comunicação com o WinThor Anywhere (WTA).", e);
			return getDependencyErrorWta("Falha na comunicação com o WinThor Anywhere (WTA). Confira os parâmetros 2851 e 2849(IPMOBILE e PORTAMOBILE) da rotina 132 e verifique as atualizações na rotina 801 do WTA.");
		}
	}

	/**
	 * Used when no single service can be named, so only the system name and the description are
	 * filled.
	 */
	public static Incompatibilidade getDependencyErrorWta(String descricao) {
		return new Incompatibilidade(
				"WinThor Anywhere",
				null,
				null,
				null,
				descricao
		);
	}

	/**
	 * Entry that names the service and version that failed, along with the tool where it is
	 * managed.
	 */
	public static Incompatibilidade getDependencyWta(String nome, String versao, String descricao) {
		return new Incompatibilidade(
				"WinThor Anywhere",
				"801 - Gerenciador de Rotinas e Serviços",
				nome,
				versao,
				descricao
		);
	}

	private Incompatibilidade verificaSituacaoServico(String nome, String versao, DependencyWta dependencyWta) {
		// Installation is tested before running state, so a service that is both missing and
		// stopped is reported only as not installed.
		if (!dependencyWta.isSatisfied()) {
			return getDependencyWta(nome, versao, nome + " não está instalado.");
		} else if (!dependencyWta.isOnline()) {
			return getDependencyWta(nome, versao, nome + " não foi iniciado.");
		}
		// Null signals that the service has no incompatibility.
		return null;
	}

	/**
	 * Unlike consultarCompatibilidade, this checks only isSatisfied and ignores isOnline, so an
	 * installed but stopped service gives true; any exception, including missing host or port,
	 * gives false.
	 */
	public boolean consultarSituacaoServico(String nome, String versao) {
		logger.debug("Inicio consulta serviços do wta: " + nome);
		try {
			String uriCompatibilidadeWta = getURICompatibilidadeWta(nome, versao);
			logger.debug("URI utilizada para chamar serviço wta : " + uriCompatibilidadeWta);
			URI uri = new URI(uriCompatibilidadeWta);
			DependencyWta dependencyWta = documentoFiscalBs.consultarCompatibilidadeWTA(uri);
			logger.debug("Servico do WTa foi chamado");
			return dependencyWta.isSatisfied();
		} catch (IllegalArgumentException e) {
			logger.error("Falha na comunicação com o WinThor Anywhere (WTA).", e);
			return false;
		}  catch(Exception e) {
			logger.error("Falha na comunicação com o WinThor Anywhere (WTA).", e);
			return false;
		}
	}

	private String getURICompatibilidadeWta(String nome, String versao) {
		// The parameters are validated before formatting, so an empty host or port fails with
		// IllegalArgumentException instead of building a broken URI.
		Model parametros = configuracao.obterParametroIpPortaWta();
		validarParametrosWta(parametros);
		// Example: with ipmobile "host", portamobile "9000", nome "svc" and versao "2", the result
		// ends in /info/svc/service?version=2; the values are inserted without encoding.
		return String.format("http://%s:%s/winthor/ferramenta/servidor/v1/info/%s/service?version=%s", parametros.getStr("ipmobile"), parametros.getStr("portamobile"), nome, versao);
	}

	private void validarParametrosWta(Model parametros) {
		// Both ipmobile and portamobile must be non-empty; otherwise an IllegalArgumentException
		// with no message is thrown, and callers catch that type.
		if (ValidatorUtils.notEmpty(parametros.getStr("ipmobile")) && ValidatorUtils.notEmpty(parametros.getStr("portamobile"))) {
			return;
		}
		throw new IllegalArgumentException();
	}

    /**
     * The order matters: the folder is stored first because the rebuild reads it, and the server
     * version is registered before the checks run; being synchronized, readers of the list wait
     * until the rebuild ends.
     */
    public synchronized Model verificarExistenciaDependencia(final Model info) {
        pastaPadraoXml = info.getStr("pastaPadrao");

        atualizarVersaoServidor();

        // The flag is true when at least one check produced an entry.
        existeDependencia = !atualizarListaDependencias().isEmpty();

        return Models.newModel().add("existe", existeDependencia);
    }

    /**
     * Reports the flag from the last refresh without starting a new one.
     */
    public Model existeDependencia() {
        final Model retorno = Models.newModel();
        retorno.add("existe", existeDependencia);
        return retorno;
    }


    /**
     * 
     * @return Retorna as incompatibilidades (filiais) listadas pela consulta
     *         "obter-filias-controle-nota-serie-incompativel.sql".
     */
    public ListModel listarIncompatibilidadeControleSerie() {
        try {

            // Each row must carry codigo and razaosocial, which go into the message.
            ListModel filiaisControleNfeIncompativelBD = obterFiliaisIncompativeis();
            Iterator<Model> iterator = filiaisControleNfeIncompativelBD.iterator();
            ListModel filiaisControleNfeIncompativel = Models.newListModel();

            while (iterator.hasNext()) {
              Model it = iterator.next();
              Model filial = Models.newModel();
              // One entry is built per branch row, pointing the user to the series-control option
              // of routine 535.
              String descricao = "O modelo de contingência SVC da NF-e 3.1 exige ativação. Filial " + it.getStr("codigo") + " - " + it.getStr("razaosocial");
                
              filial
                .add("rotina", "535")
                .add("opcao", "Emissão de NFs > Controlar NF-e por série")
                .add("versao", "--")
                .add("descricao", descricao);

              filiaisControleNfeIncompativel.add(filial);
            }

            if (ValidatorUtils.notEmpty(filiaisControleNfeIncompativel)) {
                // Log apenas na presença desta informação.
                logger.debug("Filiais com controle de número de série incompatível com a versão 3.10: {}", filiaisControleNfeIncompativel);
            }

            // Retornando lista de filiais transformadas em uma ListModel.
            return filiaisControleNfeIncompativel;
        } catch (Exception e) {
            // Any failure, the query included, returns an empty list, so this check reports
            // nothing instead of stopping the other checks; the error is only logged at debug
            // level.
            logger.debug("Erro ao tentar obter incompatibilidades no controle de numero de série", e);
            return Models.newListModel();
        }
    }

    /**
     * Writes the current date to teste.file inside the folder, checks that it exists, then deletes
     * it. Returns true only when both the write and the check succeed. Any exception, such as
     * missing permission, gives false. A null folder becomes the relative path "null/teste.file"
     * through string concatenation.
     */
    public boolean testarGravacaoPasta(final String pasta) {
        try {
            final File file = new File(pasta + "/teste.file");
            FileUtils.writeStringToFile(file, new Date().toString());
            if (!file.exists()) {
                return false;
            }
            FileUtils.deleteQuietly(file);
            return true;
        } catch (final Exception ignore) {
            return false;
        }
    }

    private ListModel listarIncompatibilidadeConfiguracoesLocais() {
        // Produces at most one entry, when the folder stored by verificarExistenciaDependencia
        // cannot be written.
        final boolean canUseFolder = testarGravacaoPasta(pastaPadraoXml);
        final ListModel incompatibilidades = Models.newListModel();
        if(!canUseFolder) {
            final Model incompatibilidadeGravacaoPasta = Models.newModel();
            incompatibilidadeGravacaoPasta
                .add("rotina", "Servidor Nfe - Configurações gerais")
                .add("opcao", "Diretório de gravação")
                .add("versao", "--")
                .add("descricao", "A pasta escolhida para gravação do XML não pode ser usada. Escolha um local com permissão de gravação.");
            incompatibilidades.add(incompatibilidadeGravacaoPasta);
        }
        return incompatibilidades;
    }

    /**
     * Registra a versão do Servidor de Nota Fiscal Eletronica como rotina dependente.
     */
    private void atualizarVersaoServidor() {
       // The version set here and the literal compared in
       // atualizarRegistroDeDependenciaVersaoServidor hold the same value and must be changed
       // together.
       final Model model = Models.newModel();

       model.add("rotina", "ServidorNFe310");
       model.add("descricao", "Atualizar Servidor de Nota Fiscal Eletrônica");
       model.add("versao", "1.3.187");
       model.add("opcao", 1);
       atualizarRegistroDeDependenciaVersaoServidor(model);
    }

	private void atualizarRegistroDeDependenciaVersaoServidor(final Model model) {
		// When a record exists, it is updated only if the lookup by rotina and opcao returns a row
		// whose versao differs; if that lookup returns no row, nothing is written. With no record,
		// one is inserted.
		if (existeRegistroDeDependenciaVersaoServidor()) {
			final Model rotina = consultarVersaoRotinaCompativel(model);

			if (ValidatorUtils.notNull(rotina) && !"1.3.187".equals(rotina.getStr("versao"))) {
				atualizaRegistroDeDependenciaVersaoServidor(model);
			}
		} else {
			insereRegistroDeDependenciaVersaoServidor(model);
		}
    }
    
    private boolean existeRegistroDeDependenciaVersaoServidor() {
        // The query returns a count in column total; any positive count means the record exists.
        return findOracle("verifica-registro-de-dependencia-versao-servidor.sql").getInt("total") > 0;
    }
    
    private void atualizaRegistroDeDependenciaVersaoServidor(final Model model){
        changeAllOracle("atualiza-registro-de-dependencia-versao-servidor.sql", model);
    }

    private void insereRegistroDeDependenciaVersaoServidor(final Model model){
        addOracle("insere-registro-de-dependencia-versao-servidor.sql", model);
    }

    

    /**
	 * Verificar versões compatíveis da rotina PCINFTAB.PC
	 */
    private ListModel listarIncompatibilidadePCINFTAB() {
        // Each VersoesPCINFTAB constant leads to one lookup keyed by its opcao and the routine
        // name, and may add one entry.
        final ListModel retorno = Models.newListModel();

        for (VersoesPCINFTAB versao : VersoesPCINFTAB.values()) {

            final Model params = Models.newModel().add("opcao", versao.getOpcao()).add("rotina", "PCINFTAB.PC");

            final Model dadosExistente = consultarVersaoRotinaCompativel(params);

            String versaoCompativel = null;
            // Caso rotina já esteja instalada
            if (ValidatorUtils.notNull(dadosExistente) && ValidatorUtils.notEmpty(dadosExistente.getStr("versao"))) {
                // Verificando se a versao da rotina instalada é maior que a versao
                // compativel armazenada no enum
                String versaoBanco = dadosExistente.getStr("versao");

                // obterVersao maps the installed version and option to a minimum version; when
                // that gives null, the fixed keys 28.00 and then 29.00 are tried before giving up.
                versaoCompativel = versao.obterVersao(versaoBanco, versao.getOpcao());
                if (ValidatorUtils.isNull(versaoCompativel)) {
                    versaoCompativel = versao.obterVersao("28.00", versao.getOpcao());
                }
                if (ValidatorUtils.isNull(versaoCompativel)) {
                    versaoCompativel = versao.obterVersao("29.00", versao.getOpcao());
                }

                // When no minimum is found, the database row itself is reported, with versaoMinima
                // asking for the latest release of the routine.
                if (ValidatorUtils.isNull(versaoCompativel)) {
                    dadosExistente.add("sistema", "WinThor");
                    dadosExistente.add("versaoMinima", "Atualizar para a última versão disponível da rotina, na versão corrente do Winthor.");
                    retorno.add(dadosExistente);
                } else if (maiorQue(versaoBanco, versaoCompativel)) {
                    dadosExistente.add("sistema", "WinThor");
                    dadosExistente.add("versaoMinima", versaoCompativel);
                    retorno.add(dadosExistente);
                }

            } else {

                // Reached when no row exists or its versao is empty; versaoCompativel is still
                // null here, so the minimum always comes from the 28.00 key and the option is
                // always reported.
                final Model model = Models.newModel();
                model.add("sistema", "WinThor");
                model.add("rotina", params.getStr("rotina"));
                model.add("opcao", params.getStr("opcao"));
				model.add("versaoMinima", versaoCompativel == null ? versao.obterVersao("28.00", versao.getOpcao()) : versaoCompativel);
                model.add("descricao", versao.toString());
                retorno.add(model);
            }
        }

        return retorno;
	}

	/**
	 * Verificar versões compatíveis da rotina PCSIS1460.PC
	 */
    private ListModel listarIncompatibilidade1460() {
        // Same steps as listarIncompatibilidadePCINFTAB, but for PCSIS1460.PC and with only the
        // 28.00 fallback key.
        final ListModel retorno = Models.newListModel();

        for (VersoesPCSIS1460 versao : VersoesPCSIS1460.values()) {

            final Model params = Models.newModel().add("opcao", versao.getOpcao()).add("rotina", "PCSIS1460.PC");

            final Model dadosExistente = consultarVersaoRotinaCompativel(params);

            String versaoCompativel = null;
            logger.debug("Registro opcao 1460 " + dadosExistente);

            // Caso rotina já esteja instalada
            if (ValidatorUtils.notNull(dadosExistente) && ValidatorUtils.notEmpty(dadosExistente.getStr("versao"))) {
                // Verificando se a versao da rotina instalada é maior que a versao
                // compativel armazenada no enum
                String versaoBanco = dadosExistente.getStr("versao");

                versaoCompativel = versao.obterVersao(versaoBanco, versao.getOpcao());
                if (ValidatorUtils.isNull(versaoCompativel)) {
                    versaoCompativel = versao.obterVersao("28.00", versao.getOpcao());
                }

                logger.debug("Opcao verificada " + versao.getOpcao());

                logger.debug("Registro opcao 1460 " + versaoBanco + " " + versaoCompativel);
                if (ValidatorUtils.isNull(versaoCompativel)) {
                    dadosExistente.add("sistema", "WinThor");
                    dadosExistente.add("versaoMinima", "Atualizar para a última versão disponível da rotina, na versão corrente do Winthor.");
                    retorno.add(dadosExistente);
                } else if (maiorQue(versaoBanco, versaoCompativel)) {
                    dadosExistente.add("sistema", "WinThor");
                    dadosExistente.add("versaoMinima", versaoCompativel);
                    retorno.add(dadosExistente);
                }

            } else {

                final Model model = Models.newModel();
                model.add("sistema", "WinThor");
                model.add("rotina", params.getStr("rotina"));
                model.add("opcao", params.getStr("opcao"));
				model.add("versaoMinima", versaoCompativel == null ? versao.obterVersao("28.00", versao.getOpcao()) : versaoCompativel);
                model.add("descricao", versao.toString());
                retorno.add(model);
            }
        }
        return retorno;
	}

	/**
	 * Verificar versões compatíveis da rotina PCSIS1452.PC
	 */
    private ListModel listarIncompatibilidade1452() {
        final ListModel retorno = Models.newListModel();
        // Reassigned on every pass, so after the loop it reflects only the last VersoesPCSIS1452
        // constant: true when that lookup returned no row. A row with an empty versao leaves it
        // false.
        boolean semDependencia = false;

        for (VersoesPCSIS1452 versao : VersoesPCSIS1452.values()) {

            final Model params = Models.newModel().add("opcao", versao.getOpcao()).add("rotina", "PCSIS1452.PC");

            final Model dadosExistente = consultarVersaoRotinaCompativel(params);
            semDependencia = (dadosExistente == null);
            String versaoCompativel = null;

            // Caso rotina já esteja instalada
            if (ValidatorUtils.notNull(dadosExistente) && ValidatorUtils.notEmpty(dadosExistente.getStr("versao"))) {
                // Verificando se a versao da rotina instalada é maior que a versao
                // compativel armazenada no enum
                final String versaoBanco = dadosExistente.getStr("versao");

                versaoCompativel = versao.obterVersao(versaoBanco, versao.getOpcao());
                if (ValidatorUtils.isNull(versaoCompativel)) {
                    versaoCompativel = versao.obterVersao("28.00", versao.getOpcao());
                }

                if (ValidatorUtils.isNull(versaoCompativel)) {
                    dadosExistente.add("sistema", "WinThor");
                    dadosExistente.add("versaoMinima", "Atualizar para a última versão disponível da rotina, na versão corrente do Winthor.");
                    retorno.add(dadosExistente);
                } else if (maiorQue(versaoBanco, versaoCompativel)) {
                    dadosExistente.add("sistema", "WinThor");
                    dadosExistente.add("versaoMinima", versaoCompativel);
                    retorno.add(dadosExistente);
                }

            } else {

                final Model model = Models.newModel();
                model.add("sistema", "WinThor");
                model.add("rotina", params.getStr("rotina"));
                model.add("opcao", params.getStr("opcao"));
				model.add("versaoMinima", versaoCompativel == null ? versao.obterVersao("28.00", versao.getOpcao()) : versaoCompativel);
                model.add("descricao", versao.toString());
                retorno.add(model);
            }
        }

        // Adds a generic entry asking to update routine 1452 and open it once, in addition to the
        // entry the loop already added for that missing option.
        if (semDependencia) {
            final Model dadosExistente = Models.newModel();
            dadosExistente.add("sistema", "WinThor");
            dadosExistente.add("rotina", "PCSIS1452.PC");
            dadosExistente.add("opcao", 1);
            dadosExistente.add("versaoMinima", "28.00.00.00");
            dadosExistente.add("descricao", "Atualizar a rotina 1452 e acessar pelo Winthor ao menos uma vez");
            retorno.add(dadosExistente);
        }
        return retorno;
    }

    /**
	 * Verificar versões compatíveis da rotina PCSIS500.PC
	 */
    private ListModel listarIncompatibilidade500() {
        // Same steps as listarIncompatibilidade1460, applied to PCSIS500.PC.
        final ListModel retorno = Models.newListModel();
        
        for (VersoesPCSIS500 versao : VersoesPCSIS500.values()) {
            final Model params = Models.newModel().add("opcao", versao.getOpcao()).add("rotina", "PCSIS500.PC");
            final Model dadosExistente = consultarVersaoRotinaCompativel(params);

            String versaoCompativel = null;
            // Caso rotina já esteja instalada
            if (ValidatorUtils.notNull(dadosExistente) && ValidatorUtils.notEmpty(dadosExistente.getStr("versao"))) {

                // Verificando se a versao da rotina instalada é maior que a versao
                // compativel armazenada no enum
                final String versaoBanco = dadosExistente.getStr("versao");

                versaoCompativel = versao.obterVersao(versaoBanco, versao.getOpcao());
                if (ValidatorUtils.isNull(versaoCompativel)) {
                    versaoCompativel = versao.obterVersao("28.00", versao.getOpcao());
                }

                if (ValidatorUtils.isNull(versaoCompativel)) {
                    dadosExistente.add("sistema", "WinThor");
                    dadosExistente.add("versaoMinima", "Atualizar para a última versão disponível da rotina, na versão corrente do Winthor.");
                    retorno.add(dadosExistente);
                } else if (maiorQue(versaoBanco, versaoCompativel)) {
                    dadosExistente.add("sistema", "WinThor");
                    dadosExistente.add("versaoMinima", versaoCompativel);
                    retorno.add(dadosExistente);
                }

            } else {
                final Model model = Models.newModel();
                model.add("sistema", "WinThor");
                model.add("rotina", params.getStr("rotina"));
                model.add("opcao", params.getStr("opcao"));
				model.add("versaoMinima", versaoCompativel == null ? versao.obterVersao("28.00", versao.getOpcao()) : versaoCompativel);
                model.add("descricao", versao.toString());
                retorno.add(model);
            }
        }

        return retorno;
    }

    /**
     *
     * @return Obtem filiais que não estão usando SVC
     */
    private ListModel obterFiliaisIncompativeis() {
        // Rows must carry codigo and razaosocial for the messages built in
        // listarIncompatibilidadeControleSerie.
        final ListModel filiaisIncompativeis = listOracle("obter-filias-controle-nota-serie-incompativel.sql");
        return filiaisIncompativeis;
    }


	/**
	 * Looks up the installed version row for the rotina and opcao in params; callers treat a null
	 * result as the routine not being registered.
	 */
	public Model consultarVersaoRotinaCompativel(final Model params) {
        return findOracle("consultar-versao-rotina-compativel.sql", params);
    }

    /**
     * Aplica preenchimento de zeros à esquerda até 3 caracteres em cada parte
     * da versão e concatena o resultado.
     * 
     * Ex.: {"5", "27", "223", "2"} resulta em "005027223002"
     * 
     * @param versaoExistente partes da versão
     * @return String com as partes da versão preenchidas e concatenadas.
     */
	String aplicarMascaraVersao(String versaoExistente[]) {

        StringBuilder valorFinal = new StringBuilder();

        // Each part is padded separately and the parts are joined without separators; an empty
        // array gives an empty string.
        for (int i = 0; i < versaoExistente.length; i++) {
            valorFinal.append(StringUtilsCustom.lpadTo(versaoExistente[i], 3, '0'));
        }

        return valorFinal.toString();
    }

    /**
     * 
     * @param versaoBanco : vs existente no banco de dados
     * @param versaoMinima : vs necessária para funcionalidade
     * @return boolean: se vs minima para funcionalidade é maior que vs existente no banco de dados
     */
	boolean maiorQue(String versaoBanco, String versaoMinima) {

        BigDecimal vlCompativelBig, vlExistenteBig;
        String[] versaoCompativel = versaoMinima.split("\\.");
        String[] versaoExistente = versaoBanco.split("\\.");

        String ultimosCharactersVersaoCompativel = versaoCompativel[versaoCompativel.length - 1];
        String ultimosCharactersVersaoExistente = versaoExistente[versaoExistente.length - 1];

        String versaoComp = aplicarMascaraVersao(versaoMinima.split("\\."));
        String versaoExiste = aplicarMascaraVersao(versaoBanco.split("\\."));

        // A two-character last part is padded again to three and placed after the first nine
        // characters, which assumes four dot-separated parts.
        if (ultimosCharactersVersaoCompativel.length() == 2) {
            ultimosCharactersVersaoCompativel = "0" + ultimosCharactersVersaoCompativel;
            versaoComp = versaoComp.subSequence(0, 9) + ultimosCharactersVersaoCompativel;
        }
        if (ultimosCharactersVersaoExistente.length() == 2) {
            ultimosCharactersVersaoExistente = "0" + ultimosCharactersVersaoExistente;
            versaoExiste = versaoExiste.subSequence(0, 9) + ultimosCharactersVersaoExistente;
        }

        // Every part must be made of digits; any other character makes the BigDecimal constructor
        // throw NumberFormatException, which reaches the caller.
        vlCompativelBig = new BigDecimal(versaoComp);
        vlExistenteBig = new BigDecimal(versaoExiste);

        // BigDecimal.compareTo returns -1, 0 or 1, so the result is true only for a strictly
        // greater minimum.
        if (vlCompativelBig.compareTo(vlExistenteBig) == 1) {
            return true;
        } else {
            return false;
        }
    }


    private RestTemplate getRestTemplate() {
      // Creates the template on first use and reuses it on later calls.
      if (restTemplate == null) {
        restTemplate = new RestTemplate();
      }

      return restTemplate;
    }

	/**
	 * Same steps as listarIncompatibilidade1460, applied to PCSIS1068.PC.
	 */
	private ListModel listarIncompatibilidade1068() {
        final ListModel retorno = Models.newListModel();
        boolean semDependencia = false;

        for (VersoesPCSIS1068 versao : VersoesPCSIS1068.values()) {

            final Model params = Models.newModel().add("opcao", versao.getOpcao()).add("rotina", "PCSIS1068.PC");

            final Model dadosExistente = consultarVersaoRotinaCompativel(params);
            semDependencia = (dadosExistente == null);
            String versaoCompativel = null;

            // Caso rotina já esteja instalada
            if (ValidatorUtils.notNull(dadosExistente) && ValidatorUtils.notEmpty(dadosExistente.getStr("versao"))) {
                // Verificando se a versao da rotina instalada é maior que a versao
                // compativel armazenada no enum
                String versaoBanco = dadosExistente.getStr("versao");

                versaoCompativel = versao.obterVersao(versaoBanco, versao.getOpcao());
                if (ValidatorUtils.isNull(versaoCompativel)) {
                    versaoCompativel = versao.obterVersao("28.00", versao.getOpcao());
                }

                if (ValidatorUtils.isNull(versaoCompativel)) {
                    dadosExistente.add("sistema", "WinThor");
                    dadosExistente.add("versaoMinima", "Atualizar para a última versão disponível da rotina, na versão corrente do Winthor.");
                    retorno.add(dadosExistente);
                } else if (maiorQue(versaoBanco, versaoCompativel)) {
                    dadosExistente.add("sistema", "WinThor");
                    dadosExistente.add("versaoMinima", versaoCompativel);
                    retorno.add(dadosExistente);
                }

            } else {
                final Model model = Models.newModel();
                model.add("sistema", "WinThor");
                model.add("rotina", params.getStr("rotina"));
                model.add("opcao", params.getStr("opcao"));
				model.add("versaoMinima", versaoCompativel == null ? versao.obterVersao("28.00", versao.getOpcao()) : versaoCompativel);
                model.add("descricao", versao.toString());
                retorno.add(model);
            }
        }

        return retorno;
    }

    /**
	 * Lista as filiais que utilizam NF-e sem o parâmetro 2332 preenchido.
	 */
    public ListModel listarIncompatibilidadeDtUtilizaNfe() {
        try {

            // Same pattern as listarIncompatibilidadeControleSerie: one entry per branch row, here
            // pointing to the parameter of routine 132, and an empty list on any error.
            ListModel filiaisControleNfeIncompativelBD = obterFiliaisIncompativeisDtUtilizanfe();
            Iterator<Model> iterator = filiaisControleNfeIncompativelBD.iterator();
            ListModel filiaisControleNfeIncompativel = Models.newListModel();
            logger.debug("Entrou na validação 2332");

            while (iterator.hasNext()) {
              Model it = iterator.next();
              Model filial = Models.newModel();
              String descricao = "Filiais que utilizam nota fiscal eletrônica, devem prencher o parâmetro 2332. Filial " + it.getStr("codigo") + " - " + it.getStr("razaosocial");
                
              filial
                .add("rotina", "132")
                .add("opcao", "Parâmetro: \"2332 - Data e hora de início do uso da NF-e\"")
                .add("versao", "--")
                .add("descricao", descricao);

              filiaisControleNfeIncompativel.add(filial);
            }

            if (ValidatorUtils.notEmpty(filiaisControleNfeIncompativel)) {
                // Log apenas na presença desta informação.
                logger.debug("Filiais que utilizam nota fiscal eletrônica, devem prencher o parâmetro 2332 (\"Data e hora de início do uso da NF-e\"): {}", filiaisControleNfeIncompativel);
            }
            // Retornando lista de filiais transformadas em uma ListModel.
            return filiaisControleNfeIncompativel;
        } catch (Exception e) {
            logger.debug("Erro ao tentar obter incompatibilidades no parametro 2332", e);

            return Models.newListModel();
        }
    }

    private ListModel obterFiliaisIncompativeisDtUtilizanfe() {
        // Rows must carry codigo and razaosocial for the messages built in
        // listarIncompatibilidadeDtUtilizaNfe.
        final ListModel filiaisIncompativeis = listOracle("obter-filias-dependencia-dtutilizanfe.sql");
        return filiaisIncompativeis;
    }

}
