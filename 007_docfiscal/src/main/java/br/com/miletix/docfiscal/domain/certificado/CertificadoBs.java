/*
 * Keeps, as a singleton, each branch's certificate in memory and serves lookups, TLS key and trust
 * managers, and XML signing from it. setupKeyStores must run first: it rebuilds the branch-code
 * map from the database, opens the trusted-CA keystore and writes certificate details back to
 * per-branch parameters. Until then the map is empty and repoCacerts is null. Signing goes through
 * an external .NET service when configuration enables it and the certificate is of Windows type,
 * and otherwise runs in-process. Installed Windows certificates are listed from that service or,
 * failing that, from the operating-system keystore.
 */
package br.com.miletix.docfiscal.domain.certificado;

import br.com.miletix.docfiscal.domain.RequestDotNetService;
import br.com.miletix.docfiscal.domain.ServicoDotNetUtils;
import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.nfe.service.ErroCertificadoException;
import br.com.miletix.docfiscal.framework.https.MyX509TrustManager;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.docfiscal.utils.NumberUtils;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.ModelError;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.transform.Result;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.xml.transform.StringResult;

@Component
@Scope("singleton")
public class CertificadoBs extends BusinessService {

	@Autowired
	private ConfiguracaoBs configuracaoBs;
	private String miletixHome = System.getenv("MILETIX_HOME");
	private static Logger logger = LoggerFactory.getLogger(CertificadoBs.class);
	/**
	 * Built once per instance from an environment variable; if the variable is unset,
	 * concatenation yields a path starting with "null".
	 */
	private String cacertsPath = miletixHome + "/produtos/docfiscal/certificado/cacerts.jks";
	private String cacertsPassword = "changeit";
	/**
	 * Serial-to-alias pairs from the last .NET service listing, refilled by
	 * listarCertificadosWindowsDotNet and read by getCachedAlias.
	 */
	private Map<String, String> cacheSerialAliasDotNet = new HashMap<>();

	/**
	 * Branch code to loaded certificate. The map is cleared and refilled in place by
	 * setupKeyStores and handed out as is by listarCertificadosCadastrados.
	 */
	private Map<String, CertificadoFilial> repoCertFiliais = new HashMap<>();
	private RepositorioAC repoCacerts;

	/**
	 * A failure at any step is only logged and skips the remaining steps. The map may then be
	 * partly filled, repoCacerts may keep its previous value, and no parameters are written.
	 */
	public void setupKeyStores() {
		try {
			logger.debug("Resetando e iniciando repositórios de certificados");
			repoCertFiliais.clear();

			ListModel certificadosInstalados = obterTodosCertificados();
			Iterator<Model> iteratorCert = certificadosInstalados.iterator();

			String defaultCertType = getServidorGeralCertificadoTipo();

			while (iteratorCert.hasNext()) {
				Model certData = iteratorCert.next();
				String codFilial = certData.getStr("codfilial");
				Date dataValidade = certData.getDate("validade");
				CertificadoFilial certFilial = new CertificadoFilial(certData, defaultCertType, dataValidade);
				// A later row with the same branch code replaces the earlier one.
				repoCertFiliais.put(codFilial, certFilial);
			}

			logger.debug(repoCertFiliais.toString());
			logger.debug("Repositórios de certificados inicializados com sucesso.");

			logger.debug("Iniciando repositorio de certificados confiaveis (cacerts)");
			repoCacerts = new RepositorioAC(cacertsPath, cacertsPassword);
			logger.debug("Repositórios de certificados confiaveis (cacerts) inicializados com sucesso.");

			atualizarCertificadoWinthor();
		} catch (Exception e) {
			logger.error("Erro ao adicionar Keystore", e);
		}
	}

	/**
	 * For each branch, writes the issuer, the serial and, when present, the end of validity as
	 * dd/MM/yyyy, each through the same SQL with a different chave. Each branch has its own try,
	 * so one failure is logged and the others still run. Empty branch codes are skipped.
	 */
	private void atualizarCertificadoWinthor() {
		for (Map.Entry<String, CertificadoFilial> entry : repoCertFiliais.entrySet()) {
			try {
				logger.debug("Atualizando dados do certificado na PCPARAMFILIAL");
				CertificadoFilial certFilial = entry.getValue();

				String codfilial = entry.getKey();
				if(StringUtilsCustom.isEmpty(codfilial)){
					continue;
				}

				Model paramsProvider = Models.newModel();
				paramsProvider.add("chave", "PROVIDERCERTIFICADOA3");
				paramsProvider.add("valor", certFilial.getIssuerDN());
				paramsProvider.add("codfilial", codfilial);
				changeAllOracle("atualizar-detalhes-certificado-filial.sql", paramsProvider);

				Model paramsSerial = Models.newModel();
				paramsSerial.add("chave", "SERIALCERTIFICADO");
				paramsSerial.add("valor", certFilial.getSerial());
				paramsSerial.add("codfilial", codfilial);
				changeAllOracle("atualizar-detalhes-certificado-filial.sql", paramsSerial);

				Date validadeFinal = certFilial.getValidadeFinal();
				if (validadeFinal != null) {
					SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
					Model paramsDataVenc = Models.newModel();
					paramsDataVenc.add("chave", "DATAVENCCERTIFICADODIGITALNFE");
					paramsDataVenc.add("valor", format.format(validadeFinal));
					paramsDataVenc.add("codfilial", codfilial);
					changeAllOracle("atualizar-detalhes-certificado-filial.sql", paramsDataVenc);
				}
			}
			catch (Exception e) {
				logger.debug("Erro ao atualizar detalhes do certificado na PCPARAMFILIAL", e);
				logger.debug(entry.getKey() + " => " + entry.getValue());
			}
		}

	}

	/**
	 * Consulta todos os certificados{@link Model} do banco de dados da consulta
	 * por filial
	 * 
	 * @return {@link ListModel}
	 */
	public ListModel obterTodosCertificados() {
		return list("obter-todos-certificados.sql");
	}

	/**
	 * Consulta um certificado{@link Model} do banco de dados da consulta por
	 * filial
	 * 
	 * @param model
	 * @return
	 */
	@Deprecated
	public Model consultarCertificadoPorFilial(Model model) {
		return find("consultar-certificado-por-filial.sql", model);
	}

	/**
	 * @return X509TrustManager with repoCacerts content
	 */
	@Deprecated
	public X509TrustManager getX509TrustManager() {
		// On a keystore or certificate error this logs and returns null.
		try {
			return new MyX509TrustManager(repoCacerts.getKeystore());
		} catch (NoSuchAlgorithmException | CertificateException | KeyStoreException | IOException e) {
			logger.error("Erro ao tentar obter o X509TrustManager", e);
		}
		return null;
	}

	public boolean filialTemCertificado(String codFilial) {
		if (repoCertFiliais.containsKey(codFilial))
			return true;
		return false;
	}

	/**
	 * Returns whichever key the HashMap iterates first, which does not follow insertion order, or
	 * null when nothing is loaded.
	 */
	public String getFilialComCertificado() {

		Set<String> keySet = repoCertFiliais.keySet();
		Iterator<String> it = keySet.iterator();
		if (it.hasNext())
			return it.next();
		return null;

	}

	/**
	 * Referente certificado digital de uma filial
	 * 
	 * @param filial
	 * @return
	 * @throws Exception
	 */
	public X509Certificate getCertificado(String filial) throws Exception {
		// Keystore read errors become PCFException, while an unknown branch gets a plain
		// Exception.
		if (repoCertFiliais.containsKey(filial)) {
			CertificadoFilial certFilial = repoCertFiliais.get(filial);

			try {
				return certFilial.getEntradaCertificado();
			} catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | NoSuchProviderException
					| IOException e) {
				logger.debug("Erro ao tentar buscar a entrada de certificado para a filial {} {}", filial, e);
				throw new PCFException(ModelError.ILLEGAL_ARGUMENT, e.getMessage());
			}
		}
		throw new Exception("Nenhuma entrada de certificado achada para o keystore da filial " + filial);
	}

	/**
	 * Referente ao armazenamento do certificado digital de uma filial
	 * 
	 * @param filial
	 * @return
	 * @throws Exception
	 */
	@Deprecated
	public KeyStore getFilialKeyManager(String filial) throws Exception {
		if (repoCertFiliais.containsKey(filial)) {
			CertificadoFilial certFilial = repoCertFiliais.get(filial);

			try {
				return certFilial.getKeyStore();
			} catch (Exception e) {
				throw new PCFException(ModelError.ILLEGAL_ARGUMENT, e.getMessage());
			}
		}

		logger.debug("Não existe certificado para a filial {}", filial);
		throw new Exception("Não existe certificado para a filial " + filial);
	}

	public Map<String, CertificadoFilial> listarCertificadosCadastrados() {
		// The field itself is returned, so changes made by a caller affect every later lookup.
		return repoCertFiliais;
	}

	public CertificadoFilial getCertificadoFilial(String filial) throws Exception {
		if (repoCertFiliais.containsKey(filial)) {

			// Scans every entry but throws only for the requested branch when its end of validity
			// is before now. Entries with no date are skipped, so a certificate without one is
			// returned unchecked.
			for (Map.Entry<String, CertificadoFilial> cert : repoCertFiliais.entrySet()) {
				if ((ValidatorUtils.notNull(cert.getValue())) && ValidatorUtils.notNull(cert.getValue().getValidadeFinal())) {
					logger.info(cert.getValue().getValidadeFinal().toString());
					Date date = new Date();
					logger.info(date.toString());
					if (filial.equals(cert.getKey()) && cert.getValue().getValidadeFinal().before(date)) {
						throw new ErroCertificadoException(" Filial {" + cert.getKey() + "} está com certificado com a data de validade expirada!");
					}
				}
			}


			try {
				CertificadoFilial certFilial = repoCertFiliais.get(filial);
				return certFilial;
			} catch (Exception e) {
				throw new PCFException(ModelError.ILLEGAL_ARGUMENT, e.getMessage());
			}
		}

		logger.debug("Não existe certificado para a filial {}", filial);
		throw new ErroCertificadoException("Não existe certificado para a filial " + filial);
	}

	/**
	 * Referente ao gerenciador de chaves do certificado digital de uma filial,
	 * com as certificadoras raízes adicionadas
	 * 
	 * @param filial
	 * @return
	 */
	public KeyManager[] getKeyManagers(String filial) {
		if (repoCertFiliais.containsKey(filial)) {

			try {
				CertificadoFilial certFilial = repoCertFiliais.get(filial);
				logger.debug("Recuperando certificado para filial {} : {}", filial, certFilial);
				// The trusted-CA repository is attached before getKeyManager runs so the managers
				// include the root authorities. Any failure reaches the caller as
				// ErroCertificadoException.
				certFilial.setRepoCacerts(repoCacerts);
				return certFilial.getKeyManager();
			} catch (Exception e) {
				logger.debug("Incapaz de recuperar os gerenciadores de repositório de chave.", e);
				throw new ErroCertificadoException(e);
			}
		}

		logger.debug("Sem certificado para a filial {}", filial);
		throw new ErroCertificadoException("Não existe certificado para a filial " + filial);
	}

	public ListModel listarCertificadosWindowsInstalados() {
		try {
			// A non-empty list from the .NET service is returned as is. An exception or an empty
			// list falls through to the operating-system keystore.
			ListModel listModel = listarCertificadosWindowsDotNet();
			if (listModel != null && !listModel.isEmpty()) {
				return listModel;
			}
		}
		catch (Exception e) {
			logger.warn("Erro ao listar serviços .net. Verifique se o serviço está em execução");
		}
		ListModel models = Models.newListModel();
		try {
			KeyStore windowsKeyStore = CertificateUtils.loadWindowsKeyStore();
			Enumeration<String> al = windowsKeyStore.aliases();
			while (al.hasMoreElements()) {
				Model model = Models.newModel();
				String alias = al.nextElement();
				X509Certificate certificado = (X509Certificate) windowsKeyStore.getCertificate(alias);
				CertificateUtils.CertInfo(certificado, model);
				try {
					// Expired or not-yet-valid certificates make checkValidity throw and are left
					// out.
					certificado.checkValidity();
				} catch (Exception e) {
					continue;
				}
				String cnpj = model.getStr("cnpj");
				if (!StringUtilsCustom.hasText(cnpj)) {
					logger.debug("Certificado do SO nao listado por nao ter cnpj {}", model);
					continue;
				}
				String validade = model.getStr("validadeFinal");
				model.add("certificadoInfo", CertificateUtils.mountCertificateInfo("WIN", alias, cnpj, validade));


				String serial = model.getStr("serial");
				// A decimal serial is rewritten in uppercase hexadecimal before going into the
				// JSON value; for example, 255 becomes FF. A non-numeric serial is kept as it is.
				if (NumberUtils.isNumber(serial)) {
					model.add("serial", new BigInteger(serial).toString(16).toUpperCase());
				}
				JSONObject selectValue = CertificateUtils.mapCertificateData(alias, model.getStr("serial"), cnpj, validade);
				model.add("certificado", selectValue.toString());

				models.add(model);
			}
		}
		catch (Exception e) {
			// Any error here ends the scan, and the certificates gathered so far are still
			// returned.
			logger.error("Não foi possível listar os certificados do Windows.", e.getMessage());
		}
		return models;
	}

	/**
	 * Stays empty until a listing has run with the .NET service active, and yields null for an
	 * unknown serial.
	 */
	public String getCachedAlias(String serial) {
		return cacheSerialAliasDotNet.get(serial);
	}

	private void sign(InputStream xml, String tagToList, String tagToSign, Result result, String filial, ElementXmlSavior xmlSavior) {
		try {
			// Security exceptions become ErroCertificadoException. Any other exception is logged
			// and wrapped in RuntimeException.
			XmlSigner.signAll(xml, tagToList, tagToSign, getPrivateKey(filial), getCertificado(filial), result, xmlSavior);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new ErroCertificadoException(e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new ErroCertificadoException(e);
		} catch (KeyException e) {
			throw new ErroCertificadoException(e);
		} catch (XMLSecurityException e) {
			throw new ErroCertificadoException(e);
		} catch (javax.xml.crypto.dsig.XMLSignatureException e) {
			throw new ErroCertificadoException(e);
		} catch (GeneralSecurityException e) {
			throw new ErroCertificadoException(e);
		}
		catch (Exception e) {
			logger.error("Erro ao assinar documento:", e);
			throw new RuntimeException(e);
		}
	}

	private ListModel listarCertificadosWindowsDotNet() {
		// With the service off, the cache keeps its previous contents.
		if (!configuracaoBs.isServicoDotNetAtivo()) {
			return Models.newListModel();
		}
		ListModel certificadosDotNet = ServicoDotNetUtils.buscarCertificadosServicoDotNet(true);

		cacheSerialAliasDotNet.clear();
		Iterator<Model> it = certificadosDotNet.iterator();
		while (it.hasNext()) {
			Model certDotNet = it.next();
			// Only entries with both keys are cached, and a repeated serial keeps the last alias.
			if (certDotNet.containsKey("alias") && certDotNet.containsKey("serial")) {
				cacheSerialAliasDotNet.put(certDotNet.getStr("serial"), certDotNet.getStr("alias"));
			}
		}

		return certificadosDotNet;
	}

	public void sign(String xml, String tagToList, String tagToSign, Result result, String filial, ElementXmlSavior xmlSavior) {
		try {

			// With this flag on, getCertificadoFilial runs first, so a missing or expired
			// certificate stops signing even when the in-process path ends up being used.
			if (configuracaoBs.isCarregarCertificadoDotNet()) {
				CertificadoFilial certificado = getCertificadoFilial(filial);

				if (certificado != null && certificado.getTipoCertificado().equals(TipoCertificado.WINDOWS)) {

					// Caminho pelo serviço dot.net
					RequestDotNetService requestDotNet = new RequestDotNetService();

					if (requestDotNet.conectar()) {
						logger.debug("Enviar dados pelo serviço DotNet");
						try {

							// The connection is closed in finally whatever happens. Only a true
							// result skips in-process signing.
							if (processarServicoAssinarDotNet(requestDotNet, certificado, xml, tagToList, tagToSign, result, filial, xmlSavior)) {
								logger.debug("Serviço DotNet processado");
								return;
							}
						} finally {
							requestDotNet.fechar();
						}
					}

				}
			}

			// Caminho de assinatura interna
			InputStream st = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			// Reached when the flag is off, the certificate is not of Windows type, the connection
			// fails or the service returns false.
			sign(st, tagToList, tagToSign, result, filial, xmlSavior);

		} catch (ErroCertificadoException e) {
			// Certificate errors stay ErroCertificadoException, and every other failure becomes
			// RuntimeException.
			throw new ErroCertificadoException(e);

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns false only when the service call itself throws, which lets the caller fall back to
	 * in-process signing.
	 */
	private boolean processarServicoAssinarDotNet(RequestDotNetService requestDotNet, CertificadoFilial certificado, String xml, String tagToList,
			String tagToSign, Result result, String filial, ElementXmlSavior xmlSavior) {
		String retorno = "";
		try {
			retorno = requestDotNet.assinar(xml, tagToList, tagToSign, certificado);
		} catch (Exception e) {
			logger.debug("Não foi possível conectar no serviço DotNet. Continuar usando serviço padrão.");
			return false;
		}
		// A reply starting with ERRO_CERT: becomes a certificate error and one starting with ERRO:
		// a generic error, each with the prefix stripped. Any other reply is taken as signed XML
		// and saved through XmlSigner.salvarLote.
		if (retorno.startsWith("ERRO_CERT:")) {
			retorno = retorno.replace("ERRO_CERT:", "").trim();
			logger.error("Erro ao assinar lote com serviço DotNet: {}", retorno);
			throw new ErroCertificadoException(retorno);
		}
		if (retorno.startsWith("ERRO:")) {
			retorno = retorno.replace("ERRO:", "").trim();
			logger.error("Erro ao assinar lote com serviço DotNet: {}", retorno);
			throw new RuntimeException(retorno);
		}
		try {
			InputStream st = new ByteArrayInputStream(retorno.getBytes("UTF-8"));
			XmlSigner.salvarLote(st, tagToList, tagToSign, result, xmlSavior);
			result = new StringResult();
			((StringResult) result).getWriter().write(retorno);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return true;
	}

	public PrivateKey getPrivateKey(String filial) throws IOException, GeneralSecurityException {
			PrivateKey key = null;
			// Reads the branch entry loaded by setupKeyStores directly from the map.
			CertificadoFilial certFilial = repoCertFiliais.get(filial);
			logger.debug("Recuperando chave privada para filial {}", filial);
			key = certFilial.getPrivateKey();
			return key;
	}

	@Deprecated
	public Model getInformacoesCertificado(String filial) {

		// Returns a new empty Model whether or not the branch has a certificate.
		if (!repoCertFiliais.containsKey(filial))
			return Models.newModel();

		return Models.newModel();
	}

	public TrustManager[] getCacertsTrustManagers() {
			try {
				// Any failure, including a null repoCacerts before setupKeyStores, is logged and
				// gives null, so callers must check for it.
				return repoCacerts.getTrustManagers();
			}
			catch (Exception e) {
				logger.error("Um erro ocorreu ao carregar a cadeia de confianca.", e);
			}
			return null;
	}

	public String getCacertsPath() {
		return cacertsPath;
	}

	public Model getCertificateFileData(String absolutePath, String senha) {
		return CertificateUtils.getCertificateFileData(absolutePath, senha);
	}
}
