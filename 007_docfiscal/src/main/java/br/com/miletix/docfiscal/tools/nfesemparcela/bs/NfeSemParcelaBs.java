package br.com.miletix.docfiscal.tools.nfesemparcela.bs;

import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.nf.consrec.ObjectFactory;
import br.com.miletix.docfiscal.domain.nf.consrec.TNFe;
import br.com.miletix.docfiscal.domain.nfe.bs.NfeBs;
import br.com.miletix.docfiscal.framework.util.NumberUtilsCustom;
import br.com.miletix.docfiscal.framework.util.XmlUtils;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.xml.transform.StringSource;

@Component
public class NfeSemParcelaBs extends BusinessService {

	private static final Logger logger = LoggerFactory.getLogger(NfeSemParcelaBs.class);

	@Autowired
	private NfeBs nfeBs;

	private JAXBContext context;

	private ObjectFactory factory;

	public NfeSemParcelaBs() {
		try {
			this.factory = new ObjectFactory();
			// If this fails, the error is logged and bean creation fails.
			this.context = JAXBContext.newInstance(this.factory.getClass().getPackage().getName());
		} catch (JAXBException e) {
			logger.error(e.getMessage(), e);
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Método para obter as notas para gerar as parcelas
	 * 
	 * @param params- Parâmetros
	 * @return List de Model
	 */
	public ListModel obterNotasParaGerarAsParcelas(Model params) {

		logger.debug("Data Inicial : " + params.getDate("dataInicial"));

		logger.debug("Data Final : " + params.getDate("dataFinal"));

		return listOracle("consultar-notas-sem-parcelanfe.sql", params);
	}

	/**
	 * Método para obter o Xml da nota
	 * 
	 * @param numTransacao- Número da transação
	 * @param movimento- Movimento
	 * @return um Model
	 */
	public Model obterXmlNota(Long numTransacao, String movimento) {

		Model params = new Model();

		params.add("numTransacao", numTransacao);

		params.add("movimento", movimento);

		return findOracle("obter-xml-assinado-nfe.sql", params);
	}

	/**
	 * Método para processar a requisição para buscar notas sem parcelas e
	 * inserir o conteúdo na PCPARCELANFE
	 */
	public void processar() {

		logger.debug("Iniciando processamento automático para inserir as parcelas das notas");

		Calendar dataIncial = GregorianCalendar.getInstance();

		// Calendar months start at 0, so 6 is the seventh month. Hour, minute and second keep the
		// current time.
		dataIncial.set(2019, 6, 1);

		Date dataInicial = dataIncial.getTime();

		Date dataFinal = ultimoDiaDoMes(dataInicial);

		Date dataAtual = new Date();

		Model params = new Model();

		params.add("dataInicial", dataInicial);

		params.add("dataFinal", dataFinal);

		ListModel notas = obterNotasParaGerarAsParcelas(params);

		logger.debug("Passou pela consulta: " + notas.size());

		// Without a returned list, nothing is processed. An empty month moves on to the next one.
		if (ValidatorUtils.isNull(notas)) {
			return;
		} else {

			int contador = 0;

			Set<String> notasTentadas = new HashSet<String>();

			// At most 50 passes a month. The loop also stops once the month's last day is no longer
			// before now.
			while (dataFinal.before(dataAtual) && contador < 50) {
				contador++;
				logger.debug("Contador: " + contador);

				boolean semNotasNovas = true;
				for (Model nota : notas) {
					if (notasTentadas.add(nota.getLong("transacao") + "-" + nota.getStr("tipomov"))) {
						semNotasNovas = false;
					}
				}

				processarNotas(notas);

				if (semNotasNovas) {
					contador = 0;
					notasTentadas.clear();
					dataInicial = adicionarMesAData(dataInicial);
					dataFinal = ultimoDiaDoMes(dataInicial);
					params = new Model();
					params.add("dataInicial", dataInicial);
					params.add("dataFinal", dataFinal);
				}

				notas = obterNotasParaGerarAsParcelas(params);
			}
		}

	}

	/**
	 * Método para processar cada nota para gerar as parcelas
	 * 
	 * @param um List notas-as notas
	 */
	private void processarNotas(ListModel notas) {
		TNFe nfe;

		if (!CollectionUtils.isEmpty(notas)) {
			logger.debug("Quantidade de notas: " + notas.size());
			for (Model nota : notas) {

				Long numTransacao = nota.getLong("transacao");
				// Any value other than "ENTRADA", including null, maps to "S".
				String movimento = "ENTRADA".equals(nota.getStr("tipomov")) ? "E" : "S";

				logger.debug("Transação: " + numTransacao);
				logger.debug("Movimento: " + movimento);

				Model retorno = obterXmlNota(numTransacao, movimento);

				if (ValidatorUtils.isNull(retorno)) {
					logger.error("Não existe xml na PCDOCELETRONICO para essa transação e movimento!");
					continue;
				} else {
					nfe = converterStringParaXml(realizarTratamentoXml(retorno.getStr("xmlnfe")));

					if (ValidatorUtils.isNull(nfe)) {
						logger.error("Não foi possível converter o Xml!");
						continue;
					} else {
						logger.debug("Inserindo duplicada pela consulta automatica");
						inserirDuplicata(nfe, numTransacao, movimento);
					}
				}
			}
		}
	}

	/**
	 * Método para inserir as duplicatas na PCPARCELANFE em uma nova thread
	 * 
	 * @param nfe-            a nota fiscal eletrônica
	 * @param numTransacao-   o número da transação
	 * @param movimento- o     movimento
	 */
	private void inserirDuplicata(final TNFe nfe, final Long numTransacao, final String movimento) {
		final String duplicata = nfe.getInfNFe().getIde().getNNF();
		// Each note gets its own thread, so the loop continues without waiting. The inserts still
		// run one at a time because inserir is synchronized on this bean.
		new Thread(new Runnable() {
			public void run() {
				inserir(nfe, duplicata, numTransacao, movimento);
			}
		}).start();
	}

	/**
	 * Método para inserir as parcelas de uma nota na PCPARCELANFE
	 * 
	 * @param nfe-            a nota fiscal eletrônica
	 * @param duplicata- a duplicata
	 * @param numTransacao-   número da transação
	 * @param movimento- o    movimento
	 */
	private synchronized void inserir(final TNFe nfe, final String duplicata, final Long numTransacao,
			final String movimento) {

		// One try covers the whole loop, so a parse or insert error skips the rest of that note's
		// parcels.
		try {
			if (ValidatorUtils.notNull(nfe.getInfNFe().getCobr())
					&& !CollectionUtils.isEmpty(nfe.getInfNFe().getCobr().getDup())) {

				List<TNFe.InfNFe.Cobr.Dup> duplicatas = Collections.synchronizedList(nfe.getInfNFe().getCobr().getDup());
				Iterator<TNFe.InfNFe.Cobr.Dup> itDup = duplicatas.iterator();
				while (itDup.hasNext()) {
					final TNFe.InfNFe.Cobr.Dup dup = itDup.next();
					final String nDup = dup.getNDup();
					// Normalizes the parcel number, for example "001" becomes "1". The same key is
					// used for the duplicate check and the insert.
					final String numPrest = Integer.toString(NumberUtilsCustom.toInt(nDup.trim()));
					final ListModel duplicatadasJaConsolidadas = nfeBs.buscarDuplicatasConsolidadas(numTransacao,
							numPrest, movimento);
					
					// Parcels already stored for this transaction, number and movement are
					// skipped, so reprocessing a note adds nothing twice.
					if(duplicatadasJaConsolidadas.size() == 0) {
						Model dupModel = Models.newModel();

						logger.debug("Lista de duplicatas a serem inseridas");

						dupModel.add("ndup", NumberUtilsCustom.toInt(duplicata.trim()));
						dupModel.add("prest", numPrest);
						dupModel.add("dvenc", new SimpleDateFormat("yyyy-MM-dd").parse(dup.getDVenc()));
						dupModel.add("vdup", Double.parseDouble(dup.getVDup()));
						dupModel.add("movimento", movimento);
						dupModel.add("numtransacao", numTransacao);
						
						logger.debug(dupModel.toString());

						nfeBs.inserirDuplicata(dupModel);
					}
				}
			}
		} catch (Exception e) {
			logger.error("Não foi possivel inserir duplicatas: {}", e);
		}
	}

	/**
	 * Método para converter o Xml em uma String para a classe
	 * 
	 * @param xml-o xml
	 * @return T- um objeto, ou null se não for possível converter
	 */
	@SuppressWarnings("unchecked")
	private <T> T converterStringParaXml(String xml) {
		T elem = null;

		Object unmarshal;

		try {
			unmarshal = context.createUnmarshaller().unmarshal(new StringSource(xml));
			// Unwraps the root element when JAXB returns it wrapped. On a JAXB error the method
			// returns null, and the caller skips the note.
			if (unmarshal instanceof JAXBElement) {
				JAXBElement<T> element = (JAXBElement<T>) unmarshal;
				elem = element.getValue();
			} else {
				elem = (T) unmarshal;
			}
		} catch (JAXBException e) {
			logger.debug("Erro ao converter xml para inserir duplicatas na PCPARCELANFE! " + e);
		}

		return elem;
	}

	/**
	 * Método para realizar o tratamento do Xml
	 * 
	 * @param xml- o xml
	 * @return o xml tratado
	 */
	private String realizarTratamentoXml(String xml) {
		xml = XmlUtils.removeXmlHeader(xml);

		xml = xml.replaceAll("<nfeProc xmlns=\"http://www.portalfiscal.inf.br/nfe\" >", "");

		xml = xml.replaceAll("<nfeProc versao=\"3.10\" xmlns=\"http://www.portalfiscal.inf.br/nfe\" >", "");

		// Adds the namespace so the element binds to the NF-e classes in the JAXB context.
		xml = xml.replaceAll("<NFe>", "<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\">");

		final int tamanho = xml.lastIndexOf("</NFe>");

		// The 6 is the length of "</NFe>". The cut keeps the closing tag and drops everything
		// after it, such as the protocol and the closing nfeProc.
		xml = xml.substring(0, tamanho + 6);

		return xml;
	}

	/**
	 * Método para adicionar um mês a data
	 * 
	 * @param data- A data
	 * @return a data com um mês a mais
	 */
	private Date adicionarMesAData(Date data) {

		Calendar calendar = Calendar.getInstance();

		calendar.setTime(data);

		// Only ever called with day 1, so the month change never clamps the day.
		calendar.add(Calendar.MONTH, 1);

		return calendar.getTime();
	}

	/**
	 * Método para obter o último dia do mês
	 * 
	 * @param data- A data
	 * @return a data no último dia do mês
	 */
	private Date ultimoDiaDoMes(Date data) {

		Calendar calendar = Calendar.getInstance();

		calendar.setTime(data);

		// Keeps the time of day. February in a leap year gives day 29.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

		return calendar.getTime();
	}
}
