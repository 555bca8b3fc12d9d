/*
 * Turns a generic key-value Model into a JAXB TMDFe for an MDF-e of model 58. convert delegates to
 * getInfMDFe, which fills emitter, ide, additional info and technical contact first, then the road
 * modal, the documents grouped by unloading municipality with totals, insurance, predominant
 * product and transporter type, and finally the access key. The order matters: getInfDoc
 * overwrites the tpEmit that getIde set and creates tot, both read afterwards, and generateId
 * needs emit and ide already filled. The road modal is marshalled through one static JAXBContext
 * into a DOM element. The caller's modal and totais models are modified in place.
 */
package br.com.miletix.docfiscal.domain.manifestacaodocumento.converter;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.certificado.DocumentUtils;
import br.com.miletix.docfiscal.domain.configuracao.timezone.ConfiguracaoTimeZone;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.enuns.TipoDocumento;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.enuns.TipoEmissao;
import br.com.miletix.docfiscal.domain.mdf.envi.ObjectFactory;
import br.com.miletix.docfiscal.domain.mdf.envi.Rodo;
import br.com.miletix.docfiscal.domain.mdf.envi.TEndeEmi;
import br.com.miletix.docfiscal.domain.mdf.envi.TMDFe;
import br.com.miletix.docfiscal.domain.mdf.envi.TRespTec;
import br.com.miletix.docfiscal.domain.nfe.util.NfeUtils;
import br.com.miletix.docfiscal.domain.responsaveltecnico.ResponsavelTecnico;
import br.com.miletix.docfiscal.framework.util.ChaveUtils;
import br.com.miletix.docfiscal.framework.util.DateUtils;
import br.com.miletix.docfiscal.framework.util.FormatUtils;
import br.com.miletix.docfiscal.framework.util.ModelWrapper;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.ModelError;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.xml.transform.StringResult;
import org.w3c.dom.Document;

/**
 * Must be obtained from the Spring container, since getIde calls the injected configTimeZone and a
 * plain new instance would hit a NullPointerException there.
 */
@Component
public class ManifestacaoDocumentoConverter {

	@Autowired
	private ConfiguracaoTimeZone configTimeZone;

	/**
	 * Built once per class load from the ObjectFactory's package and shared by every instance;
	 * JAXBContext is thread-safe, but marshallers are not, which is why getRodoviario creates a
	 * new Marshaller on each call.
	 */
	private static JAXBContext context;

	private static final Logger logger = LoggerFactory.getLogger(ManifestacaoDocumentoConverter.class);

	static {
		// A JAXBException here is rethrown as IllegalStateException, which during static
		// initialisation surfaces as ExceptionInInitializerError and leaves the class unusable.
		ObjectFactory factory = new ObjectFactory();

		try {
			context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
		} catch (JAXBException e) {
			logger.error(e.getMessage(), e);
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The debug message is concatenated before the logger checks its level, so model must be
	 * non-null even when debug logging is off; only infMDFe is set on the returned root.
	 */
	public TMDFe convert(Model model) {
		TMDFe mdf = new TMDFe();

		logger.debug("Convertendo model em MDFe" + model.toString());
		
		mdf.setInfMDFe(getInfMDFe(model));

		return mdf;
	}

	/**
	 * Appends straight into the live seg list of infMDFe, one Seg per row, and each Seg carries
	 * exactly one averbação number taken from numeroaverbacao.
	 */
	private void getSeg(ListModel documentos, List<TMDFe.InfMDFe.Seg> listaSeg) {

		for (Model model : documentos) {

			TMDFe.InfMDFe.Seg seg = new TMDFe.InfMDFe.Seg();
			TMDFe.InfMDFe.Seg.InfResp infResp = new TMDFe.InfMDFe.Seg.InfResp();
			TMDFe.InfMDFe.Seg.InfSeg infSeg = new TMDFe.InfMDFe.Seg.InfSeg();

			infResp.setRespSeg(Integer.toString(model.getInt("responsavelseguro")));
			infResp.setCNPJ(model.getStr("cgc"));

			infSeg.setXSeg(StringUtilsCustom.trim(model.getStr("nomeseguradora")));
			infSeg.setCNPJ(model.getStr("cnpjseguradora"));

			seg.setInfResp(infResp);
			seg.setInfSeg(infSeg);
			seg.setNApol(model.getStr("numeroapolice"));
			seg.getNAver().add(model.getStr("numeroaverbacao"));

			listaSeg.add(seg);

		}

	}

	private TMDFe.InfMDFe getInfMDFe(Model model) {
		TMDFe.InfMDFe infMDFe = new TMDFe.InfMDFe();

		// Layout version "3.00", the same value used for verProc and versaoModal.
		infMDFe.setVersao("3.00");
		infMDFe.setEmit(getEmit(model));
		infMDFe.setIde(getIde(model));
		infMDFe.setInfAdic(getInfAdic(model));
		infMDFe.setInfRespTec(getRespTec());

		// The trailer, driver, seal and toll lists live on the root model, so they are copied onto
		// the modal model here, mutating it, because getRodoviario only receives modal.
		Model modal = model.getModel("modal");
		
		if (ValidatorUtils.notNull(modal)) {
			modal.add("reboque", model.getListModel("reboque"));
			modal.add("motoristas", model.getListModel("motoristas"));
			modal.add("lacres", model.getListModel("lacres"));
			modal.add("pedagio", model.getListModel("pedagio"));
		}
		
		
		// getInfModal returns null when the modal model is absent.
		infMDFe.setInfModal(getInfModal(modal));

		// Must run before the tpEmit check below: getInfDoc sets tpEmit from the document types
		// and creates tot, whose qCTe is parsed next.
		getInfDoc(model.getListModel("manifestacaoDocumento"), model.getModel("totais"), infMDFe);

		getSeg(model.getListModel("seguro"), infMDFe.getSeg());

		// tpEmit is "1" only when the last typed document was a CT-e; qCTe is the decimal string
		// of the CT-e count, so parseInt succeeds.
		if ("1".equals(infMDFe.getIde().getTpEmit())) {
			int qtdCte = Integer.parseInt(infMDFe.getTot().getQCTe());
			infMDFe.setProdPred(getProdPredominante(model.getModel("prodpred"), qtdCte));
		}

		// Informa o tipo de transportador (tpTransp) conforme o proprietario do veiculo
		if ("1".equals(infMDFe.getIde().getModal()) && ValidatorUtils.notNull(modal)) {
			
			// Both documents are reduced to digits so a formatted and an unformatted CNPJ still
			// compare equal.
			String cnpjProprietario = StringUtilsCustom.removeNonNumber(modal.getStr("cgcCpfProprietario"));
			String cnpjEmitente = StringUtilsCustom.removeNonNumber(model.getStr("cgc"));
			String tipoEmitente = infMDFe.getIde().getTpEmit();
			boolean veiculoProprio = "S".equals(modal.getStr("proprio"));
			
			montarTpTransp(infMDFe, cnpjProprietario, cnpjEmitente, tipoEmitente, veiculoProprio);

		}

		// The key is built without a check digit, the digit is computed over it, and the Id
		// becomes "MDFe" + key + digit; the same digit replaces the dv value getIde copied from
		// the model.
		String chave = generateId(infMDFe);
		String cdv = String.valueOf(NfeUtils.getDigitoVerificador(chave));
		String prefix = "MDFe";

		infMDFe.setId(prefix + chave + cdv);

		infMDFe.getIde().setCDV(cdv);

		return infMDFe;
	}

	/**
	 * Decision table: tpEmit "1" gives 1 for an own vehicle, for an owner equal to the emitter or
	 * when no owner is given, and 3 for a different owner with more than 11 digits (a CNPJ);
	 * tpEmit "2" gives 2 only for that last case and returns early for an own vehicle. Example:
	 * emitter of 14 digits, owner CPF of 11 digits and tpEmit "1" leaves tpTransp unset.
	 */
	private void montarTpTransp(TMDFe.InfMDFe infMDFe, String cnpjProprietario, String cnpjEmitente, String tipoEmitente, boolean veiculoProprio){
		
		if ("1".equals(tipoEmitente)) {
			if (veiculoProprio) {
				infMDFe.getIde().setTpTransp("1");
			} else if(!StringUtilsCustom.isEmpty(cnpjProprietario)) {
				if(!StringUtilsCustom.isEmpty(cnpjEmitente) && cnpjProprietario.equals(cnpjEmitente)) {
					infMDFe.getIde().setTpTransp("1");
				} else if(!StringUtilsCustom.isEmpty(cnpjEmitente) && !cnpjProprietario.equals(cnpjEmitente) && cnpjProprietario.length() > 11) {
					infMDFe.getIde().setTpTransp("3");
				}
			// Proprietário não informado
			} else {
				infMDFe.getIde().setTpTransp("1");
			}
		}
		
		if("2".equals(tipoEmitente)) {
			
			if (veiculoProprio) {
				return;
			}
			
			if(!StringUtilsCustom.isEmpty(cnpjProprietario)&& !StringUtilsCustom.isEmpty(cnpjEmitente) && !cnpjProprietario.equals(cnpjEmitente)&& cnpjProprietario.length() > 11) {
				infMDFe.getIde().setTpTransp("2");
			}
		}
		
	}

	/**
	 * Returns null when both texts are empty so infAdic is left out; otherwise each empty text is
	 * set to null individually.
	 */
	private TMDFe.InfMDFe.InfAdic getInfAdic(Model model) {
		String infCpl = model.getStr("informacoesAdicionais");
		String infAdFisco = model.getStr("informacoesAdicionaisFisco");

		if (StringUtilsCustom.isEmpty(infCpl) && StringUtilsCustom.isEmpty(infAdFisco)) {
			return null;
		}

		TMDFe.InfMDFe.InfAdic infAdic = new TMDFe.InfMDFe.InfAdic();

		infAdic.setInfAdFisco(!StringUtilsCustom.isEmpty(infAdFisco) ? infAdFisco : null);
		infAdic.setInfCpl(!StringUtilsCustom.isEmpty(infCpl) ? infCpl : null);

		return infAdic;
	}

	private TMDFe.InfMDFe.Ide getIde(Model model) {
		TMDFe.InfMDFe.Ide ide = new TMDFe.InfMDFe.Ide();

		// Provisional value; getInfMDFe replaces it with the digit computed from the generated
		// key.
		ide.setCDV(model.getStr("dv"));
		ide.setCMDF(gerarCodigoNumericoChave(model.getStr("codigoNumericoChave")));
		ide.setCUF(TUf.fromValue(model.getStr("siglaUf")).getIbgeCode().toString());

		// A new SimpleDateFormat per call, since that class is not thread-safe; the formatted text
		// is then adjusted to the UF's time zone by configTimeZone.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE);
		String dhEmi = simpleDateFormat.format(model.getDate("dataHoraManifesto"));
		ide.setDhEmi(configTimeZone.getDhEmiTimeZone(dhEmi, model.getStr("siglaUf")));

		ide.setMod("58");
		ide.setModal(model.getStr("modalidadeTransporte"));
		ide.setNMDF(model.getStr("numeroManifesto"));
		ide.setProcEmi("0");
		// Only a null series becomes "0"; an empty string is kept as is.
		ide.setSerie(model.getStr("serie") == null ? "0" : model.getStr("serie"));
		ide.setTpAmb(model.getStr("ambiente"));
		ide.setTpEmis(model.getStr("tipoEmissao"));
		// Provisional; getInfDoc overwrites tpEmit whenever a document is NF-e ("2") or CT-e
		// ("1").
		ide.setTpEmit(TipoEmissao.NORMAL.getCodigoStr());
		ide.setUFFim(TUf.fromValue(model.getStr("ufFim")));
		ide.setUFIni(TUf.fromValue(model.getStr("ufInicio")));
		ide.setVerProc("3.00");

		// Exactly one loading municipality is added, from the municipio sub-model, which must be
		// non-null.
		ide.getInfMunCarrega().add(getMunicipio(model.getModel("municipio")));
		// The trip start reuses the already time-zone-adjusted emission date-time.
		ide.setDhIniViagem(ide.getDhEmi());

		// Only an exact "S" sets the later-loading indicator; any other value leaves it absent.
		if ("S".equals(model.getStr("indcarregaposterior"))) {
			ide.setIndCarregaPosterior("1");
		}

		getPercursos(model.getListModel("percurso"), ide);

		return ide;
	}

	/**
	 * One InfPercurso per row, kept in list order.
	 */
	private void getPercursos(ListModel percursos, TMDFe.InfMDFe.Ide ide) {

		for (Model percurso : percursos) {

			TMDFe.InfMDFe.Ide.InfPercurso infPercurso = new TMDFe.InfMDFe.Ide.InfPercurso();

			infPercurso.setUFPer(TUf.fromValue(percurso.getStr("uf")));

			ide.getInfPercurso().add(infPercurso);

		}

	}

	private TMDFe.InfMDFe.Ide.InfMunCarrega getMunicipio(Model model) {

		TMDFe.InfMDFe.Ide.InfMunCarrega infMunCarrega = new TMDFe.InfMDFe.Ide.InfMunCarrega();
		infMunCarrega.setCMunCarrega(model.getStr("codigoIbge"));
		infMunCarrega.setXMunCarrega(model.getStr("cidade"));

		return infMunCarrega;
	}

	/**
	 * Gera a chave do MDF-e sem o dígito verificador.
	 *
	 * @param infMDFe
	 *            {@link TMDFe.InfMDFe}
	 * @return chave sem o dígito verificador
	 */
	public String generateId(TMDFe.InfMDFe infMDFe) {
		TMDFe.InfMDFe.Emit emit = infMDFe.getEmit();

		TMDFe.InfMDFe.Ide ide = infMDFe.getIde();

		Model model = new Model();
		model.add("codigoUf", ide.getCUF());
		model.add("cnpjEmitente", emit.getCNPJ());
		model.add("modelo", ide.getMod());
		model.add("serie", ide.getSerie());
		model.add("numeroDocumento", ide.getNMDF());
		model.add("tipoEmissao", ide.getTpEmis());
		model.add("codigoNumerico", ide.getCMDF());
		// dhEmi is reformatted to a pattern without zone offset for the key, and digitoVerificador
		// false asks NfeUtils.getId for the key without the check digit.
		model.add("datahoraemissao", FormatUtils.formatDate(ide.getDhEmi(), "yyyy-MM-dd'T'HH:mm:ss"));
		model.add("digitoVerificador", false);

		return NfeUtils.getId(model);

	}

	/**
	 * Strips the "MDFe" prefix so the offsets work for a prefixed Id or a plain key, then takes
	 * characters 6 to 19, the 14 emitter digits; a key shorter than 20 characters after stripping
	 * throws StringIndexOutOfBoundsException.
	 */
	public String getCnpj(String chave) {
		return chave.replace("MDFe", "").substring(6, 20);
	}

	/**
	 * The modal element is held untyped, so the Rodo object is marshalled to a DOM and its root
	 * element is stored as the any content.
	 */
	private TMDFe.InfMDFe.InfModal getInfModal(Model modal) {
		TMDFe.InfMDFe.InfModal infModal = null;

		if (ValidatorUtils.notNull(modal)) {
			infModal = new TMDFe.InfMDFe.InfModal();
			infModal.setVersaoModal("3.00");
			infModal.setAny(getRodoviario(modal).getDocumentElement());
		}

		return infModal;
	}

	private Document getRodoviario(Model model) {
		Rodo rodo = new Rodo();
		Rodo.InfANTT infANTT = new Rodo.InfANTT();
		
		// Set by every block below that adds data, so an infANTT with nothing in it is not
		// attached.
		boolean gerarInfAnTT = false;

		// The emitter's RNTRC is sent only for an own vehicle ("s" or "S") that has a code.
		if(ValidatorUtils.notEmpty(model.getStr("proprio"))){
			if(model.getStr("proprio").toUpperCase().equals("S") && ValidatorUtils.notEmpty(model.getStr("codigoRntrcEmitente"))){
				infANTT.setRNTRC(model.getStr("codigoRntrcEmitente"));
				gerarInfAnTT = true;
			}
		}
		
		ListModel contratantes = model.getListModel("contratante");

		if (ValidatorUtils.notEmpty(contratantes)) {

			for (Model contratante : contratantes) {

				Rodo.InfANTT.InfContratante infContratante = new Rodo.InfANTT.InfContratante();

				// After removing non-digits, 14 digits go to CNPJ and any other non-empty length
				// to CPF; a contractor with no digits is skipped entirely.
				String cnpjCpf = StringUtilsCustom.removeNonNumber(contratante.getStr("cnpjcpfContratante"));
				
				if (!StringUtilsCustom.isEmpty(cnpjCpf)) {
					if (StringUtilsCustom.sizeEquals(cnpjCpf, 14)) {
						infContratante.setCNPJ(cnpjCpf);
					} else {
						infContratante.setCPF(cnpjCpf);
					}
					infANTT.getInfContratante().add(infContratante);
					gerarInfAnTT = true;
				}
			}
		}

		ListModel ciots = model.getListModel("ciot");

		if (ValidatorUtils.notEmpty(ciots)) {
			// Unlike contractors, every CIOT row is added, even one whose document is empty.
			for (Model ciot : ciots) {

				Rodo.InfANTT.InfCIOT infCIOT = new Rodo.InfANTT.InfCIOT();

				String cnpjCpf = StringUtilsCustom.removeNonNumber(ciot.getStr("cpfcnpj"));
				if (!StringUtilsCustom.isEmpty(cnpjCpf)) {
					if (StringUtilsCustom.sizeEquals(cnpjCpf, 14)) {
						infCIOT.setCNPJ(cnpjCpf);
					} else {
						infCIOT.setCPF(cnpjCpf);
					}	
				}
				
				infCIOT.setCIOT(ciot.getStr("numciot"));

				infANTT.getInfCIOT().add(infCIOT);
				gerarInfAnTT = true;

			}
		}

		ListModel peds = model.getListModel("pedagio");

		// A single ValePed is created for all rows, with one Disp per toll row; the supplier CNPJ
		// is copied digits-only without a presence check.
		if (ValidatorUtils.notEmpty(peds)) {

			Rodo.InfANTT.ValePed valePed = new Rodo.InfANTT.ValePed();

			for (Model ped : peds) {
				Rodo.InfANTT.ValePed.Disp disp = new Rodo.InfANTT.ValePed.Disp();

				disp.setCNPJForn(StringUtilsCustom.removeNonNumber(ped.getStr("cnpjfornecpedagio")));

				String cnpjCpfPag = StringUtilsCustom.removeNonNumber(ped.getStr("cnpjresppagpedagio"));
				if (!StringUtilsCustom.isEmpty(cnpjCpfPag)) {
					if (StringUtilsCustom.sizeEquals(cnpjCpfPag, 14)) {
						disp.setCNPJPg(cnpjCpfPag);
					} else {
						disp.setCPFPg(cnpjCpfPag);
					}
				}

				disp.setNCompra(ped.getStr("numcompra"));

				// vlpedagio is passed as text to FormatUtils.formatDouble for the toll value.
				disp.setVValePed(FormatUtils.formatDouble(ped.getStr("vlpedagio")));

				valePed.getDisp().add(disp);
				
				gerarInfAnTT = true;
			}

			infANTT.setValePed(valePed);

		}

		// infANTT is always constructed above, so the flag alone decides whether it is attached.
		if (ValidatorUtils.notNull(infANTT) && gerarInfAnTT) {
			rodo.setInfANTT(infANTT);
		}
		
		// Vehicle, then trailers, then seals are added after infANTT.
		rodo.setVeicTracao(getVeicTracao(model));

		for (Rodo.VeicReboque reboque : getVeicReboque(model)) {
			rodo.getVeicReboque().add(reboque);
		}

		for (Rodo.LacRodo lacres : getLacRodo(model)) {
			rodo.getLacRodo().add(lacres);
		}

		StringResult result = new StringResult();
		Marshaller marshaller = null;
		try {
			marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
			// JAXB_FRAGMENT suppresses the XML declaration, and the JAXBElement gives the root the
			// name rodo in the portalfiscal mdfe namespace.
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			marshaller.marshal(new JAXBElement(new QName("http://www.portalfiscal.inf.br/mdfe", "rodo"), Rodo.class, rodo), result);

		} catch (JAXBException e1) {
			// Marshalling failures are reported as an unexpected-error PCFException carrying the
			// JAXB message.
			throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e1.getMessage());
		}

		String xml = result.toString();
		try {
			// The XML text is re-encoded as UTF-8 bytes and parsed back into a DOM Document, whose
			// root element getInfModal embeds.
			Document doc = DocumentUtils.getDocumentFromInputStream(new ByteArrayInputStream(xml.getBytes("UTF-8")));

			return doc;
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}

	}

	private Rodo.VeicTracao getVeicTracao(Model model) {
		Rodo.VeicTracao veicTracao = new Rodo.VeicTracao();
		veicTracao.setCInt(model.getStr("codigoVeiculo"));
		String placa = model.getStr("placa");
		if (placa != null) {
			// Keeps only uppercase letters and digits, e.g. "ABC-1D23" becomes "ABC1D23".
			placa = placa.replaceAll("[^A-Z0-9]", "");
		}
		veicTracao.setPlaca(placa);
		veicTracao.setRENAVAM(model.getStr("renavam"));
		veicTracao.setTara(model.getStr("tara"));
		veicTracao.setCapKG(model.getStr("kg"));
		veicTracao.setCapM3(model.getStr("m3"));
		veicTracao.setTpCar(model.getStr("tipoCarroceria"));

		String tipoRodado = model.getStr("tipoRodado");
		if (ValidatorUtils.notEmpty(tipoRodado)) {
			// Left-pads to two characters, e.g. "3" becomes "03"; empty values stay unchanged.
			tipoRodado = StringUtilsCustom.lpadTo(tipoRodado, 2, '0');
		}

		veicTracao.setTpRod(tipoRodado);

		String ufPlaca = model.getStr("ufPlacaVeiculo");
		// A blank UF becomes null so the element is omitted instead of calling TUf.fromValue on
		// it.
		veicTracao.setUF(StringUtilsCustom.hasText(ufPlaca) ? TUf.fromValue(ufPlaca) : null);

		veicTracao.setProp(getProprietarioVeiculo(model));

		for (Rodo.VeicTracao.Condutor condutor : getCondutorVeiculo(model)) {
			veicTracao.getCondutor().add(condutor);
		}

		return veicTracao;
	}

	/**
	 * One VeicReboque per trailer row; the tare is reduced to digits ("1.500" becomes "1500") and
	 * the UF is always converted through TUf.fromValue.
	 */
	private List<Rodo.VeicReboque> getVeicReboque(Model model) {
		List<Model> listamodelReboque = model.getListModel("reboque");
		List<Rodo.VeicReboque> listaReboque = new ArrayList<>();

		for (Model item : listamodelReboque) {
			Rodo.VeicReboque veicReboque = new Rodo.VeicReboque();
			veicReboque.setCInt(item.getStr("codigoVeiculo"));
			veicReboque.setPlaca(item.getStr("placa"));
			veicReboque.setRENAVAM(item.getStr("renavam"));
			veicReboque.setTara(StringUtilsCustom.removeNonNumber(item.getStr("tara")));
			veicReboque.setCapKG(item.getStr("kg"));
			veicReboque.setCapM3(item.getStr("m3"));
			veicReboque.setTpCar(item.getStr("tipoCarroceria"));
			veicReboque.setUF(TUf.fromValue(item.getStr("ufPlacaVeiculo")));
			listaReboque.add(veicReboque);
		}

		return listaReboque;
	}

	/**
	 * One LacRodo per seal row, holding only the seal number.
	 */
	private List<Rodo.LacRodo> getLacRodo(Model model) {
		List<Model> listamodelLacres = model.getListModel("lacres");
		List<Rodo.LacRodo> listaLacres = new ArrayList<>();

		for (Model item : listamodelLacres) {
			Rodo.LacRodo lacre = new Rodo.LacRodo();
			lacre.setNLacre(item.getStr("numlacre"));
			listaLacres.add(lacre);

		}
		return listaLacres;
	}

	private Rodo.VeicTracao.Prop getProprietarioVeiculo(Model model) {
		Rodo.VeicTracao.Prop prop = null;

		logger.debug("getProprietarioVeiculo: " + model);

		// A null proprio is treated as "not own", so a Prop is then built.
		String veicProprio = model.getStr("proprio") == null ? "" : model.getStr("proprio");
		boolean veiculoProprio = veicProprio.toUpperCase().equals("S");
		if (!veiculoProprio) {
			prop = new Rodo.VeicTracao.Prop();

			String cpfCnpj = StringUtilsCustom.removeNonNumber(model.getStr("cgcCpfProprietario"));
			// 14 digits become CNPJ; any other result, including empty, is written as CPF.
			if (StringUtilsCustom.sizeEquals(cpfCnpj, 14)) {
				prop.setCNPJ(cpfCnpj);
			} else {
				prop.setCPF(cpfCnpj);
			}

			String ie = model.getStr("ieProprietario");

			// Empty values or values starting with "ISE" in any case, such as "Isento", become
			// "ISENTO"; others are reduced to digits.
			if (StringUtilsCustom.isEmpty(ie) || ie.toUpperCase().startsWith("ISE")) {
				prop.setIE("ISENTO");
			} else {
				prop.setIE(StringUtilsCustom.removeNonNumber(ie));
			}

			prop.setRNTRC(model.getStr("codigoRntrc"));
			prop.setTpProp(Integer.toString(model.getInt("tipoProprietario")));
			String ufProprietario = model.getStr("ufProprietario");
			// A blank owner UF is set to null and omitted.
			prop.setUF(StringUtilsCustom.hasText(ufProprietario) ? TUf.fromValue(ufProprietario) : null);
			prop.setXNome(StringUtilsCustom.removerCaracteresEspeciais(model.getStr("nomeProprietario")));

		}

		return prop;

	}

	/**
	 * One Condutor per driver row, with the CPF reduced to digits and the name stripped of special
	 * characters.
	 */
	private List<Rodo.VeicTracao.Condutor> getCondutorVeiculo(Model model) {

		List<Model> listamodelMotoristas = model.getListModel("motoristas");
		List<Rodo.VeicTracao.Condutor> listaMotoristas = new ArrayList<>();

		for (Model item : listamodelMotoristas) {
			Rodo.VeicTracao.Condutor condutor = new Rodo.VeicTracao.Condutor();
			condutor.setCPF(StringUtilsCustom.removeNonNumber(item.getStr("cpfMotorista")));
			condutor.setXNome(StringUtilsCustom.removerCaracteresEspeciais(item.getStr("motorista")));
			listaMotoristas.add(condutor);
		}

		return listaMotoristas;
	}

	private TMDFe.InfMDFe.Emit getEmit(Model model) {
		TMDFe.InfMDFe.Emit emit = new TMDFe.InfMDFe.Emit();

		// Digits-only CNPJ, which generateId later places into the access key.
		emit.setCNPJ(StringUtilsCustom.removeNonNumber(model.getStr("cgc")));
		emit.setEnderEmit(getTEndeEmi(model));
		emit.setIE(StringUtilsCustom.removeNonNumber(model.getStr("inscricaoEstadual")));
		emit.setXFant(StringUtilsCustom.removerCaracteresEspeciais(model.getStr("fantasia")));
		emit.setXNome(StringUtilsCustom.removerCaracteresEspeciais(model.getStr("razaoSocial")));

		return emit;

	}

	private TEndeEmi getTEndeEmi(Model model) {

		TEndeEmi endeEmi = new TEndeEmi();
		endeEmi.setCEP(StringUtilsCustom.removeNonNumber(model.getStr("cep")));
		// Digits are extracted first, then accents removed from the result.
		endeEmi.setCMun(StringUtilsCustom.removerAcentos(StringUtilsCustom.removeNonNumber(model.getStr("codigoMunicipio"))));
		
		String email = StringUtilsCustom.removerAcentos(StringUtilsCustom.trim(model.getStr("email")));
		// Blank email and phone become null so those optional elements are omitted.
		endeEmi.setEmail(StringUtilsCustom.hasText(email) ? email : null);
		
		String phone = StringUtilsCustom.removeNonNumber(model.getStr("telefone"));
		endeEmi.setFone(StringUtils.hasText(phone) ? phone : null);

		Long numero = model.getLong("numero");
		// A missing address number is sent as "0".
		endeEmi.setNro(numero != null ? numero.toString() : "0");
		endeEmi.setUF(TUf.fromValue(model.getStr("siglaUf")));
		endeEmi.setXBairro(model.getStr("bairro"));
		// nullCheck turns blank complement, street and city name into null.
		endeEmi.setXCpl(nullCheck(model.getStr("complemento")));
		endeEmi.setXLgr(nullCheck(model.getStr("logradouro")));
		endeEmi.setXMun(nullCheck(model.getStr("nomeMunicipio")));

		return endeEmi;

	}

	private void getInfDoc(ListModel documentos, Model totais, TMDFe.InfMDFe infMDFe) {

		int qtdeNfe = 0;
		int qtdeNf = 0;
		int qtdeCte = 0;
		int qtdeCt = 0;

		TMDFe.InfMDFe.InfDoc infDoc = new TMDFe.InfMDFe.InfDoc();
		
		// Documents sharing an unloading municipality code are grouped: codes 3550308, 3304557,
		// 3550308 give two InfMunDescarga, the first holding two documents.
		for (Model documento : documentos) {
			
			TMDFe.InfMDFe.InfDoc.InfMunDescarga infMunDescarga = null;
			
			boolean existeMunicipio = false;
			
			for(TMDFe.InfMDFe.InfDoc.InfMunDescarga infMun : infDoc.getInfMunDescarga()) {
				
				// The stored code is digits-only while the row's codigoIbge is compared raw, so a
				// match needs a code written without separators.
				if(infMun.getCMunDescarga().equals(documento.getStr("codigoIbge"))) {
					infMunDescarga = infMun;
					existeMunicipio = true;
					break;
				}
				
			}
			
			if(!existeMunicipio) {
				infMunDescarga = new TMDFe.InfMDFe.InfDoc.InfMunDescarga();
				infDoc.getInfMunDescarga().add(infMunDescarga);
			}
			
			// Rewritten for every document, including ones joining an existing group.
			infMunDescarga.setCMunDescarga(StringUtilsCustom.removeNonNumber(documento.getStr("codigoIbge")));

			String municipio = documento.getStr("municipio");
			// The name is set only when present, so a later document in the same group can replace
			// it.
			if (ValidatorUtils.notEmpty(municipio)) {
				infMunDescarga.setXMunDescarga(municipio.trim());
			}
			
			// Each NF-e or CT-e row overwrites tpEmit, so the last typed document decides it; rows
			// of any other type create or reuse a group but add no child.
			if (TipoDocumento.NFE.tipoEquals(documento.getStr("tipo"))) {

				// Seta que o registro é de NFe
				infMDFe.getIde().setTpEmit("2");

				infMunDescarga.getInfNFe().add(getInformacoesNfe(documento));
				
				qtdeNfe++;

			} else if (TipoDocumento.CTE.tipoEquals(documento.getStr("tipo"))) {
				
				// Seta que o registro é de CTe
				infMDFe.getIde().setTpEmit("1");
				
				infMunDescarga.getInfCTe().add(getInformacoesCte(documento));

				qtdeCte++;

			}

		}
		
		infMDFe.setInfDoc(infDoc);
		
		// qtdeNf and qtdeCt stay 0; the counts are written into the caller's totais model, which
		// must be non-null, before getTot reads them back.
		totais.add("qtdeNfe", qtdeNfe);
		totais.add("qtdeNf", qtdeNf);
		totais.add("qtdeCte", qtdeCte);
		totais.add("qtdeCt", qtdeCt);

		getTot(new ModelWrapper(totais), infMDFe);

	}

	private TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfNFe getInformacoesNfe(Model model) {

		TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfNFe infNFe = new TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfNFe();

		String chaveNfe = model.getStr("chaveNfe");
		// The emission type is read from the key itself; forms FS and FS-DA then require a
		// segCodBarra.
		String tipoEmissao = NfeUtils.getTipoEmissao(chaveNfe);

		infNFe.setChNFe(chaveNfe);

		if (TipoEmissao.FORMULARIO_SEGURANCA.getCodigoStr().equals(tipoEmissao)
				|| TipoEmissao.FSDA.getCodigoStr().equals(tipoEmissao)) {

			logger.debug("Colocando segCodBarra NF-e");

			String segCodBarra = obterSegCodigoBarras(chaveNfe, model.getStr("valorTotal"), model.getStr("dataSaida"),
					model.getStr("sittribut"));

			infNFe.setSegCodBarra(segCodBarra);

		}

		// Each dangerous-product row becomes one Peri, with the total quantity formatted with zero
		// decimals.
		if (!CollectionUtils.isEmpty(model.getListModel("produtosPerigosos"))) {
			for (Model produto : model.getListModel("produtosPerigosos")) {
				TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfNFe.Peri peri = new TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfNFe.Peri();
				peri.setNONU(produto.getStr("codonu"));
				peri.setXNomeAE(produto.getStr("mensagem"));
				peri.setXClaRisco(produto.getStr("gruporisco"));
				peri.setQTotProd(FormatUtils.formatDouble(produto.getDou("qtotal"), 0));
				infNFe.getPeri().add(peri);
			}
		}

		return infNFe;
	}

	/**
	 * Same as getInformacoesNfe, except only FS-DA triggers segCodBarra.
	 */
	public TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfCTe getInformacoesCte(Model model) {

		TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfCTe infCTe = new TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfCTe();

		String chaveCte = model.getStr("chaveCte");
		String tipoEmissao = NfeUtils.getTipoEmissao(chaveCte);

		infCTe.setChCTe(chaveCte);

		if (TipoEmissao.FSDA.getCodigoStr().equals(tipoEmissao)) {

			String segCodBarra = obterSegCodigoBarras(chaveCte, model.getStr("valorTotal"), model.getStr("dataSaida"),
					model.getStr("sittribut"));

			infCTe.setSegCodBarra(segCodBarra);

		}

		if (!CollectionUtils.isEmpty(model.getListModel("produtosPerigosos"))) {

			for (Model produto : model.getListModel("produtosPerigosos")) {
				TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfCTe.Peri peri = new TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfCTe.Peri();
				peri.setNONU(produto.getStr("codonu"));
				peri.setXNomeAE(produto.getStr("mensagem"));
				peri.setXClaRisco(produto.getStr("gruporisco"));
				peri.setQTotProd(FormatUtils.formatDouble(produto.getDou("qtotal"), 0));
				infCTe.getPeri().add(peri);
			}

		}

		return infCTe;
	}

	private void getTot(Model model, TMDFe.InfMDFe infMDFe) {
		TMDFe.InfMDFe.Tot tot = new TMDFe.InfMDFe.Tot();
		// Unit code "01"; the weight is formatted with four decimals and '.' as separator, and
		// both counts are always set, even when zero.
		tot.setCUnid("01");
		tot.setQCarga(FormatUtils.formatDouble(model.getDou("peso"), 4, '.'));
		tot.setQCTe(model.getStr("qtdeCte"));
		tot.setQNFe(model.getStr("qtdeNfe"));
		tot.setVCarga(FormatUtils.formatDouble(model.getStr("valorTotal")));

		infMDFe.setTot(tot);
	}

	/**
	 * Blank text becomes null so the optional element is omitted.
	 */
	private String nullCheck(String xcpl) {
		xcpl = StringUtilsCustom.hasText(xcpl) ? xcpl : null;
		return xcpl;
	}

	/**
	 * Obtém o segCodBarra do documento emitido em contingência.
	 */
	private String obterSegCodigoBarras(String chave, String valorTotal, String dataSaida, String sitTributaria) {
		// Layout: key chars 0-1, key char 34, key chars 6-19, value digits left-padded to 14
		// ("1.234,56" gives "00000000123456"), first char of dataSaida, own ICMS flag, ST ICMS
		// flag, first char of dataSaida again, then a check digit over all of it; chave needs at
		// least 35 characters and dataSaida at least one.
		StringBuilder codigoBarras = new StringBuilder();
		codigoBarras.append(chave.substring(0, 2));							// uf
		codigoBarras.append(chave.substring(34, 35)); 						// tpEmis
		codigoBarras.append(chave.substring(6, 20)); 						// cnpj
		codigoBarras.append(StringUtilsCustom.lpadTo(StringUtilsCustom.removeNonNumber(valorTotal), 14, '0')); // valor total
		codigoBarras.append(dataSaida.substring(0, 1)); 					// primeiro caractere da data de saída
		String[] icms = obterIcmsStEProprio(sitTributaria);
		codigoBarras.append(icms[0]); 										// icms proprio
		codigoBarras.append(icms[1]); 										// icms st
		codigoBarras.append(dataSaida.substring(0, 1)); 					// primeiro caractere da data de saída
		codigoBarras.append(NfeUtils.getDigitoVerificador(codigoBarras.toString())); // dígito verificador
		return codigoBarras.toString();
	}

	/**
	 * Obtém ICMS Próprio e ST, de acordo com a sittributaria da nota original.
	 */
	private String[] obterIcmsStEProprio(String sitTributaria) {

		String icmsProprio = null;
		String icmsSt = null;

		// Empty input becomes "99", which falls into the default case.
		sitTributaria = StringUtilsCustom.isEmpty(sitTributaria) ? "99" : sitTributaria;

		// Codes 00, 20 and 90 give own 1 and ST 2; 45 gives 2 and 2; 60 gives 2 and 1; any other
		// code gives 2 and 2.
		switch (sitTributaria) {
		case "00":
			icmsProprio = "1";
			icmsSt = "2";
			break;
		case "20":
			icmsProprio = "1";
			icmsSt = "2";
			break;
		case "45":
			icmsProprio = "2";
			icmsSt = "2";
			break;
		case "60":
			icmsProprio = "2";
			icmsSt = "1";
			break;
		case "90":
			icmsProprio = "1";
			icmsSt = "2";
			break;
		default:
			icmsProprio = "2";
			icmsSt = "2";
			break;
		}

		return new String[] { icmsProprio, icmsSt };
	}

	/**
	 * Built from the ResponsavelTecnico constants; idCSRT and hashCSRT are included only when
	 * non-empty, and a hashCSRT that is not valid Base64 makes the decoder throw
	 * IllegalArgumentException.
	 */
	private static TRespTec getRespTec() {

		TRespTec resp = new TRespTec();

		resp.setCNPJ(StringUtilsCustom.removeNonNumber(ResponsavelTecnico.CNPJ.getDescricao()));
		resp.setXContato(StringUtilsCustom.trim(ResponsavelTecnico.XCONTATO.getDescricao()));
		resp.setEmail(StringUtilsCustom.trim(ResponsavelTecnico.EMAIL.getDescricao()));
		resp.setFone(StringUtilsCustom.removeNonNumber(ResponsavelTecnico.TELEFONE.getDescricao()));

		String idcsrt = ResponsavelTecnico.IDCSRT.getDescricao();
		if (!StringUtilsCustom.isEmpty(idcsrt)) {
			resp.setIdCSRT(StringUtilsCustom.removeNonNumber(ResponsavelTecnico.IDCSRT.getDescricao()));
		}

		String hashcsrt = ResponsavelTecnico.HASHCSRT.getDescricao();
		if (!StringUtilsCustom.isEmpty(hashcsrt)) {
			byte[] decodedBytes = Base64.getDecoder()
					.decode(StringUtilsCustom.trim(ResponsavelTecnico.HASHCSRT.getDescricao()));
			resp.setHashCSRT(decodedBytes);
		}

		return resp;

	}

	private static String gerarCodigoNumericoChave(String codNumerico) {
		return ChaveUtils.gerarCodigoNumericoChave(codNumerico);
	}

	/**
	 * The InfLotacao block is added only when qtdDocs is exactly 1; each place uses coordinates
	 * when both are non-null, otherwise its CEP.
	 */
	private TMDFe.InfMDFe.ProdPred getProdPredominante(Model model, int qtdDocs) {
		TMDFe.InfMDFe.ProdPred prodpred = new TMDFe.InfMDFe.ProdPred();
		prodpred.setTpCarga(model.getStr("tipoCarga"));
		prodpred.setXProd(StringUtilsCustom.removerCaracteresEspeciais(model.getStr("descricaoProduto")));
		prodpred.setCEAN(model.getStr("ean"));
		prodpred.setNCM(model.getStr("ncm"));

		if (qtdDocs == 1) {
			TMDFe.InfMDFe.ProdPred.InfLotacao lotacao = new TMDFe.InfMDFe.ProdPred.InfLotacao();
			TMDFe.InfMDFe.ProdPred.InfLotacao.InfLocalCarrega carrega = new TMDFe.InfMDFe.ProdPred.InfLotacao.InfLocalCarrega();

			if (ValidatorUtils.notNull(model.getStr("latitudeC"))
					&& ValidatorUtils.notNull(model.getStr("longitudeC"))) {

				String latitudec = model.getStr("latitudeC");
				String longitudec = model.getStr("longitudeC");

				String[] array = new String[2];
				// The value must contain a '.', or array[1] does not exist; the fraction is
				// right-padded to six digits, e.g. "-23.55" becomes "-23.550000", and longer
				// fractions are kept whole.
				array = latitudec.split("\\.");
				latitudec = array[0].concat(".").concat(org.apache.commons.lang.StringUtils.rightPad(array[1], 6, "0"));

				array = longitudec.split("\\.");
				longitudec = array[0].concat(".").concat(org.apache.commons.lang.StringUtils.rightPad(array[1], 6, "0"));

				carrega.setLatitude(latitudec);
				carrega.setLongitude(longitudec);

			} else {
				carrega.setCEP(model.getStr("cepC"));
			}

			TMDFe.InfMDFe.ProdPred.InfLotacao.InfLocalDescarrega descarrega = new TMDFe.InfMDFe.ProdPred.InfLotacao.InfLocalDescarrega();

			if (ValidatorUtils.notNull(model.getStr("latitudeD"))
					&& ValidatorUtils.notNull(model.getStr("longitudeD"))) {

				String latituded = model.getStr("latitudeD");
				String longituded = model.getStr("longitudeD");

				String[] array = new String[2];
				// Same padding rule as the loading coordinates, applied to the unloading point.
				array = latituded.split("\\.");
				latituded = array[0].concat(".").concat(org.apache.commons.lang.StringUtils.rightPad(array[1], 6, "0"));

				array = longituded.split("\\.");
				longituded = array[0].concat(".").concat(org.apache.commons.lang.StringUtils.rightPad(array[1], 6, "0"));

				descarrega.setLatitude(latituded);
				descarrega.setLongitude(longituded);

			} else {
				descarrega.setCEP(model.getStr("cepD"));
			}

			lotacao.setInfLocalCarrega(carrega);
			lotacao.setInfLocalDescarrega(descarrega);

			prodpred.setInfLotacao(lotacao);
		}

		return prodpred;
	}

}
