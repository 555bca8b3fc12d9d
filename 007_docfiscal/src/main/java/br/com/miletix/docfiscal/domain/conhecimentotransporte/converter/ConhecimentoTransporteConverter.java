/*
 * Converts a nested Model that describes one transport document into the JAXB TCTe tree for layout
 * version 3.00. convert hands the work to getInfCte, which reads submodels such as identificacao,
 * emitente, destinatario, remetente and imposto and fills each group through a private builder.
 * The order of those calls matters: ide and VPrest must exist before the charge builder reads and
 * extends them, and the numeric code cCT must be in ide before the access key and its check digit
 * are computed. After the key is set, the taker's IE indicator is filled in, and for a globalized
 * CT-e the sender or recipient is replaced by the emitter's data. The road-modal block is
 * marshalled on its own through the shared static JAXBContext and stored in infModal as a DOM
 * element.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.converter;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.basic.TUfSemEx;
import br.com.miletix.docfiscal.domain.certificado.DocumentUtils;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns.FinalidadeCte;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns.TipoDocumentoOriginal;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns.TipoDocumentoOriginario;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns.TipoEmissaoCte;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns.TipoProcessoEmissao;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns.TipoSitucaoTributariaICMS;
import br.com.miletix.docfiscal.domain.ct.envi.ObjectFactory;
import br.com.miletix.docfiscal.domain.ct.envi.Rodo;
import br.com.miletix.docfiscal.domain.ct.envi.TCTe;
import br.com.miletix.docfiscal.domain.ct.envi.TEndReEnt;
import br.com.miletix.docfiscal.domain.ct.envi.TEndeEmi;
import br.com.miletix.docfiscal.domain.ct.envi.TEndereco;
import br.com.miletix.docfiscal.domain.ct.envi.TImp;
import br.com.miletix.docfiscal.domain.ct.envi.TRespTec;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.nfe.util.NfeUtils;
import br.com.miletix.docfiscal.domain.responsaveltecnico.ResponsavelTecnico;
import br.com.miletix.docfiscal.framework.util.ChaveUtils;
import br.com.miletix.docfiscal.framework.util.FormatUtils;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.ModelError;
import br.com.miletix.pcf.basic.utils.NumberUtils;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;
import org.springframework.xml.transform.StringResult;
import org.w3c.dom.Document;

public class ConhecimentoTransporteConverter {

    private static final Logger log = LoggerFactory.getLogger(ConhecimentoTransporteConverter.class);
    /**
     * Built once from the package of the generated ObjectFactory, so it covers every JAXB class in
     * that package, Rodo included. It is shared by all calls, and each marshalling call creates
     * its own Marshaller from it.
     */
    private static JAXBContext context;

    static {
        // A failure here is logged and rethrown as IllegalStateException. That aborts class
        // initialisation, so no method of the class can run without a working context.
        final ObjectFactory factory = new ObjectFactory();
        try {
            context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
        } catch (JAXBException e) {
            ConhecimentoTransporteConverter.log.error(e.getMessage(), e);
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns a TCTe whose only filled part is the infCte built by getInfCte. proximoNumeroCte
     * supplies the document number and series, and both of them also become part of the access
     * key.
     */
    public static TCTe convert(final Model model, final Model proximoNumeroCte, final boolean codNumericoAleatorio, final String ipServidor) {
        final TCTe ct = new TCTe();
        ConhecimentoTransporteConverter.log.debug("Iniciando conversao de CTe" + model);
        ct.setInfCte(ConhecimentoTransporteConverter.getInfCte(model, proximoNumeroCte, codNumericoAleatorio, ipServidor));
        return ct;
    }

    private static TCTe.InfCte getInfCte(final Model model, final Model proximoNumeroCte, final boolean codNumericoAleatorio, final String ipServidor) {
        final TCTe.InfCte infCte = new TCTe.InfCte();
        // Each submodel is kept only when ValidatorUtils.notEmpty accepts it and is null
        // otherwise. The steps below call methods directly on identificacao, emitente,
        // destinatario and imposto, so the input must supply all four.
        final Model identificacao = ValidatorUtils.notEmpty(model.getModel("identificacao")) ? model.getModel("identificacao") : null;
        // The third-party taker is read from tomadorOutro. getIde only uses it when tomadorServico
        // is 4.
        final Model tomador = ValidatorUtils.notEmpty(model.getModel("tomadorOutro")) ? model.getModel("tomadorOutro") : null;
        final Model destinatario = ValidatorUtils.notEmpty(model.getModel("destinatario")) ? model.getModel("destinatario") : null;
        final Model destinatarioEntrega = ValidatorUtils.notEmpty(model.getModel("destinatarioEntrega")) ? model.getModel("destinatarioEntrega") : null;
        final Model emitente = ValidatorUtils.notEmpty(model.getModel("emitente")) ? model.getModel("emitente") : null;
        final Model imposto = ValidatorUtils.notEmpty(model.getModel("imposto")) ? model.getModel("imposto") : null;
        final Model remetente = ValidatorUtils.notEmpty(model.getModel("remetente")) ? model.getModel("remetente") : null;

        // ide is built first because later steps read it. getCobr uses its number, generateId uses
        // its code, series and emission fields, and the last two steps use its taker group and
        // environment.
        infCte.setIde(ConhecimentoTransporteConverter.getIde(identificacao, tomador, emitente, proximoNumeroCte));
        infCte.setEmit(ConhecimentoTransporteConverter.getEmit(emitente));
        infCte.setDest(ConhecimentoTransporteConverter.getDest(destinatario, destinatarioEntrega));
        // The sender group is always built. alternarDadosCTeGlobalizado and preencherIndIeToma may
        // later overwrite its document, address or IE.
        infCte.setRem(ConhecimentoTransporteConverter.getRem(remetente));
        // The technical-responsible block takes no input; it is read entirely from
        // ResponsavelTecnico constants.
        infCte.setInfRespTec(ConhecimentoTransporteConverter.getRespTec());
        // These flags are stored on the imposto model so that getImp and getICMSUFFim can decide
        // on the ICMS sharing group. Their sources are destinatario and identificacao, which
        // getImp never receives.
        imposto.add("contribuinte", destinatario.getStr("contribuinte"));
        imposto.add("consumidorFinal", destinatario.getStr("consumidorFinal"));
        // The interstate flag depends only on the first character of the raw CFOP. For example,
        // cfop "6353" gives S and "5353" gives N. getIde strips the non-digits separately for the
        // ide field.
        imposto.add("interestadual", (identificacao.getStr("cfop").substring(0, 1).equals("6") ? "S" : "N"));
        // The cutoff is the last second of 2015 in the JVM's default time zone. An emission date
        // strictly after it sets the flag to S, and anything at or before it gives N.
        final Calendar c = GregorianCalendar.getInstance();
        c.set(2015, Calendar.DECEMBER, 31, 23, 59, 59);
        imposto.add("aPartirJaneiro2016", (identificacao.getDate("dataHoraEmissao").after(c.getTime()) ? "S" : 'N'));
        // getImp may return null when the situation code maps to an enum constant that has no
        // case. In that event no tax group is attached.
        infCte.setImp(ConhecimentoTransporteConverter.getImp(imposto));
        // VPrest is attached before infCTeNorm is built because getCobr reads its total and
        // appends fee components to it.
        final TCTe.InfCte.VPrest vPrest = ConhecimentoTransporteConverter.getVPrest(imposto);
        infCte.setVPrest(vPrest);
        // The numeric code goes into ide before gerarChaveCompleta runs, since generateId reads
        // cCT as one of the key fields.
        final StringBuffer chave = ConhecimentoTransporteConverter.gerarCodigoNumericoChave(identificacao.getStr("codigoNumericoChave"));
        infCte.getIde().setCCT(chave.toString());
        // The norm, complement and annulment builders each test the same finality code against
        // different values, so at most one of the three groups ends up non-null.
        infCte.setInfCTeNorm(ConhecimentoTransporteConverter.getInfCteNorm(model, infCte));
        // The observation text goes through a throwaway model so that getCompl can cut and clean
        // it. A blank message leaves compl null.
        final Model modelCompl = new Model();
        modelCompl.add("obs", StringUtilsCustom.trim(model.getStr("mensagemAdicional")));
        infCte.setCompl(ConhecimentoTransporteConverter.getCompl(modelCompl));
        infCte.setVersao("3.00");

        // Expeditor and receiver groups exist only when their submodels are present.
        // preencherIndIeToma writes into them when one of these parties is the taker, so they must
        // be present in that case.
        if (ValidatorUtils.notNull(model.getModel("expedidor"))) {
            infCte.setExped(ConhecimentoTransporteConverter.getExped(model.getModel("expedidor")));
        }

        if (ValidatorUtils.notNull(model.getModel("recebedor"))) {
            infCte.setReceb(ConhecimentoTransporteConverter.getReceb(model.getModel("recebedor")));
        }

        // The complement group needs both the informacaoComplementares submodel and the
        // COMPLEMENTAR_VALORES finality; either one missing leaves it null.
        final Model infComplementarModel = model.getModel("informacaoComplementares");
        if (ValidatorUtils.notNull(infComplementarModel)) {
            infCte.setInfCteComp(ConhecimentoTransporteConverter.getInfCteComp(model, infComplementarModel));
        }
        infCte.setInfCteAnu(ConhecimentoTransporteConverter.getInfCteAnu(model));

        // The key is computed only after every field it draws on is in place: UF code, emitter
        // CNPJ, model, series, number, emission type, numeric code and emission date. This step
        // also sets the infCte Id.
        final String cdv = ConhecimentoTransporteConverter.gerarChaveCompleta(infCte);
        infCte.getIde().setCDV(cdv);
        // The whole input model is passed in. The helper picks the taker's submodel by the toma
        // code and rewrites that party's IE and ide.indIEToma.
        ConhecimentoTransporteConverter.preencherIndIeToma(infCte, model);
        // The globalized substitution runs last so that it overwrites what the earlier builders
        // put into rem or dest.
        final String cteglobalizadoModal = identificacao.getStr("cteGlobalizado");
        if ("S".equals(cteglobalizadoModal)) {
            ConhecimentoTransporteConverter.alternarDadosCTeGlobalizado(infCte);
        }
        return infCte;
    }

    /**
     * For a globalized CT-e with a toma3 taker, this replaces the other end of the transport with
     * the emitter. When the taker is the recipient, the sender takes the emitter's document,
     * address, IE, trade name and phone. When the taker is the sender, the recipient takes them.
     * Other toma codes, or a toma4 taker, leave the document unchanged.
     */
    private static void alternarDadosCTeGlobalizado(final TCTe.InfCte infCte) {
        if (ValidatorUtils.notNull(infCte.getIde().getToma3())) {
            // The address is copied field by field into the generic TEndereco type used by rem and
            // dest. Country code and name are taken from the party being replaced.
            TEndereco endereco = new TEndereco();
            endereco.setCEP(infCte.getEmit().getEnderEmit().getCEP());
            endereco.setCMun(infCte.getEmit().getEnderEmit().getCMun());
            endereco.setNro(infCte.getEmit().getEnderEmit().getNro());
            // UF is converted between the two enum types by constant name, so the emitter's UF
            // must also exist as a TUf constant.
            endereco.setUF(TUf.valueOf(infCte.getEmit().getEnderEmit().getUF().toString()));
            endereco.setXBairro(infCte.getEmit().getEnderEmit().getXBairro());
            endereco.setXCpl(infCte.getEmit().getEnderEmit().getXCpl());
            endereco.setXLgr(infCte.getEmit().getEnderEmit().getXLgr());
            endereco.setXMun(infCte.getEmit().getEnderEmit().getXMun());
            String cpfCnpj;
            // The toma code is compared as text against the DESTINATARIO code, so in this branch
            // the sender side is rewritten.
            if (infCte.getIde().getToma3().getToma().equals(Integer.toString(DocfiscalEnums.TipoToma3.DESTINATARIO.getCodigo()))) {
                // The emitter CNPJ is reduced to digits. Fourteen digits go to CNPJ and anything
                // else to CPF, and the other field is cleared so only one is marshalled.
                cpfCnpj = StringUtilsCustom.removeNonNumber(infCte.getEmit().getCNPJ());
                if (StringUtilsCustom.sizeEquals(cpfCnpj, 14)) {
                    infCte.getRem().setCNPJ(cpfCnpj);
                    infCte.getRem().setCPF(null);
                } else {
                    infCte.getRem().setCPF(cpfCnpj);
                    infCte.getRem().setCNPJ(null);
                }
                endereco.setCPais(infCte.getRem().getEnderReme().getCPais());
                endereco.setXPais(infCte.getRem().getEnderReme().getXPais());
                infCte.getRem().setEnderReme(endereco);
                infCte.getRem().setIE(infCte.getEmit().getIE());
                infCte.getRem().setXFant(infCte.getEmit().getXFant());
                // tpAmb is compared as text with the production code. In other environments the
                // sender keeps the name getRem gave it.
                if (infCte.getIde().getTpAmb().equals(Integer.toString(DocfiscalEnums.TipoAmbiente.PRODUCAO.getCodigo()))) {
                    infCte.getRem().setXNome("DIVERSOS");
                }
                infCte.getRem().setFone(infCte.getEmit().getEnderEmit().getFone());
                infCte.getRem().setEmail(null);
            } else if (infCte.getIde().getToma3().getToma().equals(Integer.toString(DocfiscalEnums.TipoToma3.REMETENTE.getCodigo()))) {
                cpfCnpj = StringUtilsCustom.removeNonNumber(infCte.getEmit().getCNPJ());
                if (StringUtilsCustom.sizeEquals(cpfCnpj, 14)) {
                    infCte.getDest().setCNPJ(cpfCnpj);
                    infCte.getDest().setCPF(null);
                } else {
                    infCte.getDest().setCPF(cpfCnpj);
                    infCte.getDest().setCNPJ(null);
                }
                endereco.setCPais(infCte.getDest().getEnderDest().getCPais());
                endereco.setXPais(infCte.getDest().getEnderDest().getXPais());
                infCte.getDest().setEnderDest(endereco);
                infCte.getDest().setIE(infCte.getEmit().getIE());
                if (infCte.getIde().getTpAmb().equals(Integer.toString(DocfiscalEnums.TipoAmbiente.PRODUCAO.getCodigo()))) {
                    infCte.getDest().setXNome("DIVERSOS");
                }
                infCte.getDest().setEmail(null);
                infCte.getDest().setFone(infCte.getEmit().getEnderEmit().getFone());
                infCte.getDest().setISUF(null);
            }
        }
    }

    /**
     * Builds the key without its check digit, computes the digit with
     * NfeUtils.getDigitoVerificador, and stores "CTe" + key + digit as the infCte Id. Only the
     * digit is returned, and the caller puts it into cDV. emit and ide must already be filled,
     * including cCT.
     */
    public static String gerarChaveCompleta(final TCTe.InfCte infCte) {
        final String chave = ConhecimentoTransporteConverter.generateId(infCte);
        final String cdv = String.valueOf(NfeUtils.getDigitoVerificador(chave));
        final String prefix = "CTe";
        infCte.setId(prefix + chave + cdv);
        return cdv;
    }

    /**
     * Copies the key fields from ide and emit into a Model under the names NfeUtils.getId reads.
     * digitoVerificador is set to false so the returned key lacks its check digit.
     */
    public static String generateId(final TCTe.InfCte infCte) {
        final TCTe.InfCte.Emit emit = infCte.getEmit();
        final TCTe.InfCte.Ide ide = infCte.getIde();
        final Model model = new Model();
        model.add("codigoUf", ide.getCUF());
        model.add("cnpjEmitente", emit.getCNPJ());
        model.add("modelo", ide.getMod());
        model.add("serie", ide.getSerie());
        model.add("numeroDocumento", ide.getNCT());
        model.add("tipoEmissao", ide.getTpEmis());
        model.add("codigoNumerico", ide.getCCT());
        // dhEmi holds text, so it is re-formatted to the pattern shown before it enters the key.
        model.add("datahoraemissao", FormatUtils.formatDate(ide.getDhEmi(), "yyyy-MM-dd'T'HH:mm:ss"));
        model.add("digitoVerificador", false);
        return NfeUtils.getId(model);
    }

    /**
     * The text is cut to 2000 characters before trimming and cleaning, so the stored observation
     * never exceeds that length. Null is returned for a blank result so that no empty compl group
     * is sent.
     */
    private static TCTe.InfCte.Compl getCompl(final Model model) {
        final TCTe.InfCte.Compl compl = new TCTe.InfCte.Compl();
        final String obs = StringUtilsCustom.trim(StringUtilsCustom.cut(model.getStr("obs"), 2000));
        if (!StringUtils.hasText(obs)) {
            return null;
        }
        // Special characters are removed after the cut, which can only shorten the text further.
        compl.setXObs(StringUtilsCustom.removerCaracteresEspeciais(obs));
        return compl;
    }

    /**
     * The document type is chosen by length after stripping non-digits. "12.345.678/0001-90"
     * becomes 14 digits and goes to CNPJ, while "123.456.789-09" becomes 11 digits and goes to
     * CPF.
     */
    private static TCTe.InfCte.Dest getDest(final Model destinatario, final Model destinatarioEntrega) {
        final TCTe.InfCte.Dest dest = new TCTe.InfCte.Dest();
        final String cpfCnpj = StringUtilsCustom.removeNonNumber(destinatario.getStr("cnpjCpf"));
        if (StringUtilsCustom.sizeEquals(cpfCnpj, 14)) {
            dest.setCNPJ(cpfCnpj);
        } else {
            dest.setCPF(cpfCnpj);
        }
        // destinatarioEntrega is not read here; the address comes from the recipient model itself.
        dest.setEnderDest(ConhecimentoTransporteConverter.getEndereco(destinatario));
        dest.setFone(StringUtilsCustom.removeNonNumber(destinatario.getStr("telefone")));
        final String ie = destinatario.getStr("inscricaoEstadual");
        // An IE that begins with ISE in any letter case, after trimming, becomes the literal
        // ISENTO; otherwise only its digits are kept. When the recipient is the taker,
        // preencherIndIeToma replaces this value.
        if ((ie != null) && StringUtilsCustom.trim(ie).toUpperCase().startsWith("ISE")) {
            dest.setIE("ISENTO");
        } else {
            dest.setIE(StringUtilsCustom.removeNonNumber(StringUtilsCustom.trim(ie)));
        }

        dest.setISUF(StringUtilsCustom.trim(destinatario.getStr("inscricaoSuframa")));
        // The name is passed through removerCaracteresEspeciais, unlike the e-mail, which is only
        // trimmed.
        dest.setXNome(StringUtilsCustom.removerCaracteresEspeciais(destinatario.getStr("razaoSocial")));
        final String email = destinatario.getStr("email");
        dest.setEmail(StringUtilsCustom.trim(email));
        return dest;
    }

    /**
     * Builds a delivery-place record from the same keys the party models use. The document is
     * split by length as elsewhere, and an empty complemento becomes null.
     */
    private static TEndReEnt getEndReEnt(final Model model) {
        final String cpfCnpj = StringUtilsCustom.removeNonNumber(model.getStr("cnpjCpf"));

        final TEndReEnt tEndReEnt = new TEndReEnt();
        if (StringUtilsCustom.sizeEquals(cpfCnpj, 14)) {
            tEndReEnt.setCNPJ(cpfCnpj);
        } else {
            tEndReEnt.setCPF(cpfCnpj);
        }
        tEndReEnt.setXNome(StringUtilsCustom.trim(model.getStr("razaoSocial")));
        tEndReEnt.setXBairro(StringUtilsCustom.removerCaracteresEspeciais(model.getStr("bairro")));
        // String.valueOf turns a missing codigoMunicipio into the text "null" rather than leaving
        // the field unset.
        tEndReEnt.setCMun(String.valueOf(model.getStr("codigoMunicipio")));
        tEndReEnt.setXLgr(StringUtilsCustom.removerCaracteresEspeciais(model.getStr("logradouro")));
        tEndReEnt.setXMun(StringUtilsCustom.trim(model.getStr("nomeMunicipio")));
        tEndReEnt.setUF(TUf.fromValue(model.getStr("siglaUf")));
        tEndReEnt.setNro(StringUtilsCustom.trim(model.getStr("numero")));
        final String complemento = model.getStr("complemento");
        tEndReEnt.setXCpl(ValidatorUtils.empty(complemento) ? null : StringUtilsCustom.removerCaracteresEspeciais(complemento));

        return tEndReEnt;
    }

    /**
     * The emitter always gets a CNPJ, never a CPF, with non-digits removed. This value feeds both
     * the access key and the globalized substitution.
     */
    private static TCTe.InfCte.Emit getEmit(final Model model) {
        final TCTe.InfCte.Emit emit = new TCTe.InfCte.Emit();
        emit.setCNPJ(StringUtilsCustom.removeNonNumber(model.getStr("cnpj")));
        emit.setEnderEmit(ConhecimentoTransporteConverter.getEnderEmit(model));

        final String ie = model.getStr("inscricaoEstadual");
        // The same ISE rule as for the recipient applies. Any other value is reduced to digits.
        if ((ie != null) && StringUtilsCustom.trim(ie).toUpperCase().startsWith("ISE")) {
            emit.setIE("ISENTO");
        } else {
            emit.setIE(StringUtilsCustom.removeNonNumber(StringUtilsCustom.removeNonNumber(StringUtilsCustom.trim(ie))));
        }
        emit.setXNome(StringUtilsCustom.removerCaracteresEspeciais(model.getStr("razaoSocial")));
        final String nomeFantasia = model.getStr("nomeFantasia");
        emit.setXFant(StringUtilsCustom.removerCaracteresEspeciais(nomeFantasia));
        return emit;
    }

    /**
     * Builds the emitter's address in its own type. UF is looked up by enum constant name through
     * valueOf, unlike the fromValue lookups used elsewhere, so siglaUf must match a constant name.
     */
    private static TEndeEmi getEnderEmit(final Model model) {
        final TEndeEmi endereco = new TEndeEmi();
        endereco.setCEP(StringUtilsCustom.removeNonNumber(model.getStr("cep")));
        // String.valueOf turns a missing code into the text "null".
        endereco.setCMun(String.valueOf(model.getStr("codigoMunicipio")));
        endereco.setFone(StringUtilsCustom.removeNonNumber(model.getStr("telefone")));
        endereco.setNro(StringUtilsCustom.trim(model.getStr("numero")));
        endereco.setUF(TUfSemEx.valueOf(model.getStr("siglaUf")));
        endereco.setXBairro(StringUtilsCustom.removerCaracteresEspeciais(model.getStr("bairro")));
        endereco.setXCpl(StringUtilsCustom.removerCaracteresEspeciais(model.getStr("complemento")));
        endereco.setXLgr(StringUtilsCustom.removerCaracteresEspeciais(model.getStr("logradouro")));
        endereco.setXMun(StringUtilsCustom.trim(model.getStr("nomeMunicipio")));
        return endereco;
    }

    /**
     * The document is read from the cnpj key, not cnpjCpf, and IE is kept as given.
     * preencherIndIeToma overwrites the IE when the expeditor is the taker.
     */
    private static TCTe.InfCte.Exped getExped(final Model model) {
        final TCTe.InfCte.Exped exped = new TCTe.InfCte.Exped();
        final String cpfCnpj = StringUtilsCustom.removeNonNumber(model.getStr("cnpj"));
        if (StringUtilsCustom.sizeEquals(cpfCnpj, 14)) {
            exped.setCNPJ(cpfCnpj);
        } else {
            exped.setCPF(cpfCnpj);
        }
        exped.setEnderExped(ConhecimentoTransporteConverter.getEndereco(model));
        exped.setIE(model.getStr("inscricaoEstadual"));
        exped.setXNome(StringUtilsCustom.removerCaracteresEspeciais(model.getStr("razaoSocial")));
        exped.setFone(StringUtilsCustom.removeNonNumber(model.getStr("telefone")));
        exped.setEmail(StringUtilsCustom.trim(model.getStr("email")));
        return exped;
    }

    /**
     * Works out the taker's IE indicator, writes it into ide.indIEToma, and returns the IE to
     * store. The cases are checked in order and the first match wins. For example, IE
     * "123.456.789" with contribuinte S yields 1 and "123456789", while "ISENTO" with N falls
     * through every case and yields 9 and null.
     */
    private static String contribuinteIsento(final TUf uf, final String ie, final String contribuinteP, final TCTe.InfCte.Ide ide) {
        String ieDest = ie;
        // A null IE is treated as empty so the string calls below always have a value to work on.
        if (ieDest == null) {
            ieDest = "";
        }
        final String ieNumber = StringUtilsCustom.removeNonNumber(ieDest);
        boolean vendaExterior;
        // If uf is null or the IBGE lookup throws, the party is treated as domestic.
        try {
            vendaExterior = uf.getIbgeCode().equals(TUf.EX.getIbgeCode());
        } catch (final Exception e) {
            vendaExterior = false;
        }
        final boolean ieIsento = ieDest.toUpperCase().startsWith("ISE");
        boolean contribuinte = false;

        // Only the exact value S counts as a contributor; N, empty or any other text does not.
        if (ValidatorUtils.notEmpty(contribuinteP) && contribuinteP.equals("S")) {
            contribuinte = true;
        }

        // A foreign party gets indicator 9 and no IE, whatever IE or contributor flag was given.
        if (vendaExterior) {
            ide.setIndIEToma("9");
            return null;
        }
        // If digits are present but the party is not a contributor, the indicator is 9 while the
        // digits are still returned and stored.
        if (!contribuinte && ieNumber.length() > 0) {
            ide.setIndIEToma("9");
            return ieNumber;
        }
        // A contributor with digits gets indicator 1 and its digits-only IE.
        if (ieNumber.length() > 0) {
            ide.setIndIEToma("1");
            return ieNumber;
        }
        // A contributor whose IE text starts with ISE gets indicator 2, and the IE is returned
        // exactly as received, not upper-cased.
        if (ieIsento && contribuinte) {
            ide.setIndIEToma("2");
            return ieDest;
        }
        ide.setIndIEToma("9");
        return null;
    }

    /**
     * Adjusts only the party acting as taker: its IE is replaced by the result of
     * contribuinteIsento, and ide.indIEToma is set. The parameter is the whole input model, from
     * which the taker's own submodel is read by name. The chosen party's group in infCte and its
     * submodel in the input must both exist.
     */
    private static void preencherIndIeToma(final TCTe.InfCte infCte, final Model tomador) {
        final TCTe.InfCte.Ide ide = infCte.getIde();
        if (ValidatorUtils.notNull(ide.getToma3())) {
            // With toma3 set, the code selects sender, expeditor, receiver or recipient. A code
            // matching none of them leaves both IE and indicator untouched.
            if (ide.getToma3().getToma().equals(String.valueOf(DocfiscalEnums.TipoToma3.REMETENTE.getCodigo()))) {
                final Model remetente = tomador.getModel("remetente");
                final TUf uf = TUf.fromValue(remetente.getStr("siglaUf"));
                String ie = remetente.getStr("inscricaoEstadual");
                final String contribuinte = remetente.getStr("contribuinte");
                ie = ConhecimentoTransporteConverter.contribuinteIsento(uf, ie, contribuinte, ide);
                ConhecimentoTransporteConverter.log.debug("Ie do REMETENTE: " + ie);
                infCte.getRem().setIE(ie);
            } else if (ide.getToma3().getToma().equals(String.valueOf(DocfiscalEnums.TipoToma3.EXPEDIDOR.getCodigo()))) {
                final Model expedidor = tomador.getModel("expedidor");
                final TUf uf = TUf.fromValue(expedidor.getStr("siglaUf"));
                String ie = expedidor.getStr("inscricaoEstadual");
                final String contribuinte = expedidor.getStr("contribuinte");
                ie = ConhecimentoTransporteConverter.contribuinteIsento(uf, ie, contribuinte, ide);
                ConhecimentoTransporteConverter.log.debug("Ie do EXPEDIDOR: " + ie);
                infCte.getExped().setIE(ie);
            } else if (ide.getToma3().getToma().equals(String.valueOf(DocfiscalEnums.TipoToma3.RECEBEDOR.getCodigo()))) {
                final Model recebedor = tomador.getModel("recebedor");
                final TUf uf = TUf.fromValue(recebedor.getStr("siglaUf"));
                String ie = recebedor.getStr("inscricaoEstadual");
                final String contribuinte = recebedor.getStr("contribuinte");
                ie = ConhecimentoTransporteConverter.contribuinteIsento(uf, ie, contribuinte, ide);
                ConhecimentoTransporteConverter.log.debug("Ie do RECEBEDOR: " + ie);
                infCte.getReceb().setIE(ie);
            } else if (ide.getToma3().getToma().equals(String.valueOf(DocfiscalEnums.TipoToma3.DESTINATARIO.getCodigo()))) {
                final Model destinatario = tomador.getModel("destinatario");
                final TUf uf = TUf.fromValue(destinatario.getStr("siglaUf"));
                String ie = destinatario.getStr("inscricaoEstadual");
                final String contribuinte = destinatario.getStr("contribuinte");
                ie = ConhecimentoTransporteConverter.contribuinteIsento(uf, ie, contribuinte, ide);
                ConhecimentoTransporteConverter.log.debug("Ie do DESTINATARIO: " + ie);
                infCte.getDest().setIE(ie);
            }
        } else if (ide.getToma4().getToma().equals(String.valueOf(DocfiscalEnums.TipoToma4.OUTROS.getCodigo()))) {
            final Model tomadorOutro = tomador.getModel("tomadorOutro");
            final TUf uf = TUf.fromValue(tomadorOutro.getStr("siglaUf"));
            String ie = tomadorOutro.getStr("inscricaoEstadual");
            final String contribuinte = tomadorOutro.getStr("contribuinte");
            ConhecimentoTransporteConverter.log.debug("Ie antes: " + ie);
            ConhecimentoTransporteConverter.log.debug("contribuinte antes: " + contribuinte);
            ie = ConhecimentoTransporteConverter.contribuinteIsento(uf, ie, contribuinte, ide);
            ConhecimentoTransporteConverter.log.debug("Ie do OUTROS: " + ie);
            ide.getToma4().setIE(ie);
        }
    }

    /**
     * Fills the identification group from identificacao. The model is fixed at 57, the number and
     * series come from proximoNumeroCte, and the process code comes from
     * TipoProcessoEmissao.APLICATIVO_PROPRIO.
     */
    private static TCTe.InfCte.Ide getIde(final Model identificacao, final Model tomador, final Model emitente, final Model proximoNumeroCte) {

        final String detalheRetira = identificacao.getStr("detalheRetira");
        final String justificativaContigencia = identificacao.getStr("justificativaContingencia");
        final TCTe.InfCte.Ide ide = new TCTe.InfCte.Ide();
        // The UF code in the key comes from the emitter's siglaUf mapped through TUf.fromValue to
        // its IBGE code, not from siglaUfEmissao.
        final TUf tuf = TUf.fromValue(emitente.getStr("siglaUf"));
        ide.setCUF(tuf.getIbgeCode().toString());
        ide.setCFOP(StringUtilsCustom.removeNonNumber(identificacao.getStr("cfop")));
        ide.setCMunEnv(identificacao.getStr("codigoMunEmissao"));
        ide.setCMunFim(identificacao.getStr("codigoMunFimPrestacao"));
        ide.setCMunIni(identificacao.getStr("codigoMunInicioPrestacao"));
        // The emission time is taken from novaDataHoraEmissao as text. getInfCte compares
        // dataHoraEmissao against the cutoff separately.
        ide.setDhEmi(identificacao.getStr("novaDataHoraEmissao"));
        ide.setMod("57");
        // Modal is left-padded with zeros to two characters, so "1" becomes "01".
        ide.setModal(StringUtilsCustom.lpadTo(String.valueOf(identificacao.getStr("modal")), 2, '0'));
        ide.setNatOp(StringUtilsCustom.trim(identificacao.getStr("naturezaOp")));
        ide.setNCT(proximoNumeroCte.getStr("numero"));
        ide.setProcEmi(String.valueOf(TipoProcessoEmissao.APLICATIVO_PROPRIO.getCodigo()));
        ide.setRetira(identificacao.getStr("retira"));
        // A missing series falls back to "0", and that value also enters the access key.
        ide.setSerie(ValidatorUtils.isNull(proximoNumeroCte.getStr("serie")) ? "0" : proximoNumeroCte.getStr("serie"));
        final String cteglobalizadoModal = identificacao.getStr("cteGlobalizado");
        if ("S".equals(cteglobalizadoModal)) {
            // indGlobalizado is set only for S; any other value leaves it absent.
            ide.setIndGlobalizado("1");
        }

        // tomadorServico 4 means a third-party taker described by tomadorOutro. Any other value
        // yields a toma3 that holds just the code.
        if (4 == identificacao.getLong("tomadorServico")) {
            ide.setToma4(ConhecimentoTransporteConverter.getToma4(tomador));
        } else {
            ide.setToma3(ConhecimentoTransporteConverter.getToma03(identificacao));
        }
        // Each numeric code is written as decimal text from getLong.
        ide.setTpAmb(String.valueOf(identificacao.getLong("tipoAmbiente")));
        ide.setTpCTe(String.valueOf(identificacao.getLong("tipoCte")));
        ide.setTpEmis(String.valueOf(identificacao.getLong("tipoEmissao")));
        ide.setTpImp(String.valueOf(identificacao.getLong("tipoDacte")));
        ide.setTpServ(String.valueOf(identificacao.getLong("tipoServico")));
        // Each of the three UF fields is mapped from its own sigla through TUf.fromValue.
        ide.setUFEnv(TUf.fromValue(identificacao.getStr("siglaUfEmissao")));
        ide.setUFFim(TUf.fromValue(identificacao.getStr("siglaUfFimPrestacao")));
        ide.setUFIni(TUf.fromValue(identificacao.getStr("siglaUfInicioPrestacao")));
        ide.setXDetRetira(ValidatorUtils.notNull(detalheRetira) ? detalheRetira : detalheRetira);
        ide.setXJust(org.apache.commons.lang.StringUtils.trim(ValidatorUtils.notNull(justificativaContigencia) ? justificativaContigencia : null));
        // FSDA and EPEC contingency emission need a justification, so a default text is used when
        // none is given, and the contingency timestamp is set. Other emission types never set
        // dhCont.
        if (ide.getTpEmis().equals(String.valueOf(TipoEmissaoCte.FSDA.getCodigo())) || ide.getTpEmis().equals(String.valueOf(TipoEmissaoCte.EPEC.getCodigo()))) {
            if (ValidatorUtils.empty(ide.getXJust())) {
                ide.setXJust("SEFAZ DE ORIGEM INDISPONIVEL");
            }
            ide.setDhCont(identificacao.getStr("novaDataHoraEmissaoCont"));
        }
        ide.setXMunEnv(StringUtilsCustom.trim(identificacao.getStr("municipioEmissao")));
        ide.setXMunFim(StringUtilsCustom.trim(identificacao.getStr("municipioFimPrestacao")));
        ide.setXMunIni(StringUtilsCustom.trim(identificacao.getStr("municipioInicioPrestacao")));
        // The process version is read from ConfiguracaoBs.versaoEmissor for every document.
        ide.setVerProc(ConfiguracaoBs.versaoEmissor());
        return ide;
    }

    /**
     * Wraps the code produced by ChaveUtils.gerarCodigoNumericoChave from the stored value. The
     * caller uses only its string form.
     */
    private static StringBuffer gerarCodigoNumericoChave(final String codNumerico) {
        final StringBuffer chave = new StringBuffer().append(ChaveUtils.gerarCodigoNumericoChave(codNumerico));
        return chave;
    }

    /**
     * Builds the third-party taker group. The document comes from the cnpj key and is split by
     * length into CNPJ or CPF. IE is stored trimmed here and replaced by preencherIndIeToma when
     * the toma code matches TipoToma4.OUTROS.
     */
    private static TCTe.InfCte.Ide.Toma4 getToma4(final Model model) {
        final TCTe.InfCte.Ide.Toma4 toma4 = new TCTe.InfCte.Ide.Toma4();
        toma4.setIE(StringUtilsCustom.trim(model.getStr("inscricaoEstadual")));
        final String cpfCnpj = StringUtilsCustom.removeNonNumber(model.getStr("cnpj"));
        if (StringUtilsCustom.sizeEquals(cpfCnpj, 14)) {
            toma4.setCNPJ(StringUtilsCustom.removeNonNumber(model.getStr("cnpj")));
        } else {
            toma4.setCPF(StringUtilsCustom.removeNonNumber(model.getStr("cnpj")));

        }
        toma4.setEnderToma(ConhecimentoTransporteConverter.getEndereco(model));
        // The phone is reduced to digits before trimming, so only a digit string or an empty
        // result can come out.
        toma4.setFone(StringUtilsCustom.trim(StringUtilsCustom.removeNonNumber(model.getStr("telefone"))));
        toma4.setToma("4");
        toma4.setXFant(StringUtilsCustom.removerCaracteresEspeciais(model.getStr("nomeFantasia")));
        toma4.setXNome(StringUtilsCustom.removerCaracteresEspeciais(model.getStr("razaoSocial")));
        toma4.setEmail(StringUtilsCustom.trim(model.getStr("email")));
        return toma4;
    }

    /**
     * Shared address builder for the recipient, sender, expeditor, receiver and third-party taker.
     * Optional parts such as CEP, country code, complement and country name are set to null when
     * empty, so JAXB leaves those elements out.
     */
    private static br.com.miletix.docfiscal.domain.ct.envi.TEndereco getEndereco(final Model destinatario) {

        final String MUNICIPIO_EXTERIOR = "EXTERIOR";

        final String nomePais = destinatario.getStr("nomePais");
        final String complemento = destinatario.getStr("complemento");
        final String codPais = destinatario.getStr("codigoPais");

        final br.com.miletix.docfiscal.domain.ct.envi.TEndereco endereco = new br.com.miletix.docfiscal.domain.ct.envi.TEndereco();
        // CEP keeps only its digits; an input with no digits ends up null in the next step.
        final String cep = StringUtilsCustom.removeNonNumber(destinatario.getStr("cep")).trim();
        endereco.setCEP(StringUtilsCustom.isEmpty(cep) ? null : cep);
        endereco.setCMun(destinatario.getStr("codigoMunicipio"));
        endereco.setCPais(StringUtilsCustom.isEmpty(codPais) ? null : codPais);
        // The number is trimmed and then loses all inner whitespace, so "12 A" becomes "12A".
        endereco.setNro(StringUtilsCustom.removerCaracteresBranco(StringUtilsCustom.trim(destinatario.getStr("numero"))));

        endereco.setUF(TUf.fromValue(destinatario.getStr("siglaUf")));
        endereco.setXBairro(StringUtilsCustom.removerCaracteresEspeciais(destinatario.getStr("bairro")));
        endereco.setXCpl(!StringUtils.hasText(complemento) ? null : StringUtilsCustom.removerCaracteresEspeciais(complemento));
        endereco.setXLgr(StringUtilsCustom.removerCaracteresEspeciais(destinatario.getStr("logradouro")));

        // For the foreign UF EX, the municipality name is the fixed text EXTERIOR and
        // nomeMunicipio is ignored.
        if (TUf.fromValue(destinatario.getStr("siglaUf")) == TUf.EX) {
            endereco.setXMun(MUNICIPIO_EXTERIOR);
        } else {
            endereco.setXMun(StringUtilsCustom.trim(destinatario.getStr("nomeMunicipio")));
        }
        endereco.setXPais(StringUtilsCustom.isEmpty(nomePais) ? null : StringUtilsCustom.trim(nomePais));
        return endereco;
    }

    /**
     * Holds only the taker code, which stays unset when tomadorServico is absent. The parties' own
     * data come from rem, exped, receb or dest.
     */
    private static TCTe.InfCte.Ide.Toma3 getToma03(final Model model) {
        final TCTe.InfCte.Ide.Toma3 tomador = new TCTe.InfCte.Ide.Toma3();

        if (ValidatorUtils.notNull(model.get("tomadorServico"))) {
            tomador.setToma(String.valueOf(model.getLong("tomadorServico")));
        }
        return tomador;
    }

    /**
     * Maps the situacaoTributaria code to one ICMS group, with amounts formatted to two decimals.
     * If getByCode finds nothing, tImp is attached with no group filled. An enum constant without
     * a case makes the whole tax group null.
     */
    private static TCTe.InfCte.Imp getImp(final Model model) {
        if (ValidatorUtils.isNull(model)) {
            return null;
        }
        final TCTe.InfCte.Imp imp = new TCTe.InfCte.Imp();
        final TImp tImp = new TImp();
        // An unparsable code becomes -1 before the lookup.
        final TipoSitucaoTributariaICMS tipoSitucaoTributariaICMS = TipoSitucaoTributariaICMS.getByCode(NumberUtils.toInt(model.getStr("situacaoTributaria"), -1));
        if (ValidatorUtils.notNull(tipoSitucaoTributariaICMS)) {
            switch (tipoSitucaoTributariaICMS) {
                case SITUACAO00:
                    final TImp.ICMS00 icms00 = new TImp.ICMS00();
                    // Each group's CST text comes from the enum description rather than from the
                    // input code.
                    icms00.setCST(tipoSitucaoTributariaICMS.getDescricao());
                    icms00.setPICMS(FormatUtils.formatDouble(model.getDou("aliquota"), 2));
                    icms00.setVBC(FormatUtils.formatDouble(model.getDou("valorBcIcms"), 2));
                    icms00.setVICMS(FormatUtils.formatDouble(model.getDou("valorIcms"), 2));
                    tImp.setICMS00(icms00);
                    break;

                case SITUACAO20:
                    final TImp.ICMS20 icms20 = new TImp.ICMS20();
                    icms20.setCST(tipoSitucaoTributariaICMS.getDescricao());
                    icms20.setVBC(FormatUtils.formatDouble(model.getDou("valorBcIcms"), 2));
                    icms20.setPICMS(FormatUtils.formatDouble(model.getDou("aliquota"), 2));
                    icms20.setVICMS(FormatUtils.formatDouble(model.getDou("valorIcms"), 2));
                    icms20.setPRedBC(FormatUtils.formatDouble(model.getDou("percentualReducao"), 2));
                    tImp.setICMS20(icms20);
                    break;
                // The exempt, non-taxed and deferred situations share the ICMS45 group, which
                // carries only the CST.
                case SITUACAO40:
                case SITUACAO41:
                case SITUACAO51:
                    final TImp.ICMS45 icms45 = new TImp.ICMS45();
                    icms45.setCST(tipoSitucaoTributariaICMS.getDescricao());
                    tImp.setICMS45(icms45);
                    break;
                // Situation 60 reuses the ordinary input keys for the retained-ST rate, base and
                // value.
                case SITUACAO60:
                    final TImp.ICMS60 icms60 = new TImp.ICMS60();
                    icms60.setCST(tipoSitucaoTributariaICMS.getDescricao());
                    icms60.setPICMSSTRet(FormatUtils.formatDouble(model.getDou("aliquota"), 2));
                    icms60.setVBCSTRet(FormatUtils.formatDouble(model.getDou("valorBcIcms"), 2));
                    icms60.setVCred(FormatUtils.formatDouble(model.getDou("valorCredito"), 2));
                    icms60.setVICMSSTRet(FormatUtils.formatDouble(model.getDou("valorIcms"), 2));
                    tImp.setICMS60(icms60);
                    break;
                case SITUACAO90:
                    final TImp.ICMS90 icms90 = new TImp.ICMS90();
                    icms90.setCST(tipoSitucaoTributariaICMS.getDescricao());
                    icms90.setPICMS(FormatUtils.formatDouble(model.getDou("aliquota"), 2));
                    model.getDou("percentualReducao");
                    // A zero reduction yields null, so pRedBC is left out. A value such as 12.5
                    // yields its two-decimal form.
                    final String percentualReducao = (model.getDou("percentualReducao") == 0.00f) ? null : FormatUtils.formatDouble(model.getDou("percentualReducao"), 2);
                    icms90.setPRedBC(percentualReducao);
                    icms90.setVBC(FormatUtils.formatDouble(model.getDou("valorBcIcms"), 2));
                    icms90.setVCred(FormatUtils.formatDouble(model.getDou("valorCredito"), 2));
                    icms90.setVICMS(FormatUtils.formatDouble(model.getDou("valorIcms"), 2));
                    tImp.setICMS90(icms90);
                    break;
                // The other-UF group takes the rate, reduction, base and value from the same keys
                // as the ordinary situations.
                case SITUACAOOUTRAUF:
                    final TImp.ICMSOutraUF icmsOutraUf = new TImp.ICMSOutraUF();
                    icmsOutraUf.setCST(tipoSitucaoTributariaICMS.getDescricao());
                    icmsOutraUf.setPICMSOutraUF(FormatUtils.formatDouble(model.getDou("aliquota"), 2));
                    icmsOutraUf.setPRedBCOutraUF(FormatUtils.formatDouble(model.getDou("percentualReducao"), 2));
                    icmsOutraUf.setVBCOutraUF(FormatUtils.formatDouble(model.getDou("valorBcIcms"), 2));
                    icmsOutraUf.setVICMSOutraUF(FormatUtils.formatDouble(model.getDou("valorIcms"), 2));
                    tImp.setICMSOutraUF(icmsOutraUf);
                    break;

                // Every Simples Nacional variant produces the same ICMSSN group, with the
                // SITUACAO90 description as CST and indSN 1. The specific variant is not carried
                // over.
                case SITUACAOSN1:
                case SITUACAOSN2:
                case SITUACAOSN3:
                case SITUACAOSN4:
                case SITUACAOSN5:
                case SITUACAOSN6:
                case SITUACAOSN7:
                case SITUACAOSN8:
                case SITUACAOSN9:
                case SITUACAOSN10:
                    final TImp.ICMSSN icmsSn = new TImp.ICMSSN();
                    icmsSn.setCST(TipoSitucaoTributariaICMS.SITUACAO90.getDescricao());
                    icmsSn.setIndSN("1");
                    tImp.setICMSSN(icmsSn);
                    break;
                default:
                    return null;
            }
        }
        imp.setICMS(tImp);
        // vTotTrib is written only when valorTributos is positive.
        final Double vlTrib = model.getDou("valorTributos");
        if (vlTrib > 0) {
            imp.setVTotTrib(FormatUtils.formatDouble(vlTrib, 2));
        }
        // The sharing group is added only when five conditions all hold, using the flags getInfCte
        // stored on this model. The emission must be after 2015, to a non-contributor final
        // consumer, in an interstate service, with a positive destination base.
        if (model.getStr("aPartirJaneiro2016").equals("S") && model.getStr("contribuinte").equals("N") && model.getStr("consumidorFinal").equals("S")
                && model.getStr("interestadual").equals("S") && (model.getDou("valorBcUfFim")) > 0) {
            imp.setICMSUFFim(ConhecimentoTransporteConverter.getICMSUFFim(model));
            // The message is tested for content after its whitespace is stripped, but the original
            // text is what goes into infAdFisco.
            final String mensagemAdicionalPartilha = StringUtilsCustom.trim(StringUtilsCustom.removerCaracteresBranco(model.getStr("mensagemAdicionalPartilha")));
            if (StringUtilsCustom.hasLength(mensagemAdicionalPartilha)) {
                imp.setInfAdFisco(model.getStr("mensagemAdicionalPartilha"));
            }
        }
        return imp;
    }

    /**
     * Repeats the four conditions other than the date and returns null when any of them fails, so
     * it can be called on its own. It fills the FCP rate, the interstate rate from aliquota, the
     * destination's internal rate, the base, the FCP amount, and the destination's and origin's
     * shares.
     */
    private static TCTe.InfCte.Imp.ICMSUFFim getICMSUFFim(final Model model) {
        if (model.getStr("contribuinte").equals("N") && model.getStr("consumidorFinal").equals("S") && model.getStr("interestadual").equals("S")
                && (model.getDou("valorBcUfFim")) > 0) {
            final TCTe.InfCte.Imp.ICMSUFFim partilhaICMS = new TCTe.InfCte.Imp.ICMSUFFim();
            partilhaICMS.setPFCPUFFim(FormatUtils.formatDouble(model.getDou("aliquotaFcp"), 2));
            partilhaICMS.setPICMSInter(FormatUtils.formatDouble(model.getDou("aliquota"), 2));
            partilhaICMS.setPICMSUFFim(FormatUtils.formatDouble(model.getDou("aliquotaInternaDest"), 2));
            partilhaICMS.setVBCUFFim(FormatUtils.formatDouble(model.getDou("valorBcUfFim"), 2));
            partilhaICMS.setVFCPUFFim(FormatUtils.formatDouble(model.getDou("valorFcPobreza"), 2));
            partilhaICMS.setVICMSUFFim(FormatUtils.formatDouble(model.getDou("valorIcmsPartDest"), 2));
            partilhaICMS.setVICMSUFIni(FormatUtils.formatDouble(model.getDou("valorIcmsPartRem"), 2));
            return partilhaICMS;
        }
        return null;
    }

    /**
     * Returns the annulment group only for finality ANULACAO_VALORES, taking the key and date from
     * informacaoCte.
     */
    private static TCTe.InfCte.InfCteAnu getInfCteAnu(final Model model) {
        final FinalidadeCte tipoCte = FinalidadeCte.getByCode(NumberUtils.toInt(model.getStr("tipoEmissaoCte"), -1));
        if (!tipoCte.equals(FinalidadeCte.ANULACAO_VALORES)) {
            return null;
        }
        final Model informacaoCte = ValidatorUtils.notEmpty(model.getModel("informacaoCte")) ? model.getModel("informacaoCte") : null;
        final TCTe.InfCte.InfCteAnu infCteAnu = new TCTe.InfCte.InfCteAnu();
        infCteAnu.setChCte(informacaoCte.getStr("chavecte"));
        try {
            // The date is parsed as yyyy-MM-dd and written back in the same pattern. Parsing reads
            // from the start of the text, so trailing time text is dropped. A parse failure is
            // logged and leaves dEmi unset.
            infCteAnu.setDEmi(FormatUtils.formatDate((new SimpleDateFormat("yyyy-MM-dd")).parse(informacaoCte.getStr("dtsaida")), "yyyy-MM-dd"));
        } catch (final ParseException e) {
            ConhecimentoTransporteConverter.log.error(e.getMessage());
        }
        return infCteAnu;
    }

    /**
     * Returns the complement group only for finality COMPLEMENTAR_VALORES. It holds just the key
     * of the complemented CT-e, read from informacaoComplementares.
     */
    private static TCTe.InfCte.InfCteComp getInfCteComp(final Model model, final Model modelInfCompl) {
        final FinalidadeCte tipoCte = FinalidadeCte.getByCode(NumberUtils.toInt(model.getStr("tipoEmissaoCte"), -1));
        if (!tipoCte.equals(FinalidadeCte.COMPLEMENTAR_VALORES)) {
            return null;
        }

        final TCTe.InfCte.InfCteComp infCteComp = new TCTe.InfCte.InfCteComp();
        infCteComp.setChCTe(modelInfCompl.getStr("chavecte"));
        return infCteComp;
    }

    /**
     * Builds the normal-service group for finality NORMAL or CTE_SUBSTITUTO. The document list is
     * always attached. Charges, cargo, substitution, modal and previous-document data are added
     * only when informacaoCarga is non-empty.
     */
    private static TCTe.InfCte.InfCTeNorm getInfCteNorm(final Model model, final TCTe.InfCte infCte) {
        final FinalidadeCte tipoCte = FinalidadeCte.getByCode(NumberUtils.toInt(model.getStr("tipoEmissaoCte"), -1));
        if (!tipoCte.equals(FinalidadeCte.NORMAL) && !tipoCte.equals(FinalidadeCte.CTE_SUBSTITUTO)) {
            return null;
        }

        final TCTe.InfCte.InfCTeNorm infCTeNorm = new TCTe.InfCte.InfCTeNorm();

        final ListModel informacoesCarga = (ListModel) model.get("informacaoCarga");
        final ListModel parcelas = (ListModel) model.get("parcela");

        final ListModel veiculos = (ListModel) model.get("veiculos");
        final ListModel informacaoNota = (ListModel) model.get("informacaoNota");
        final Model docAnterior = ValidatorUtils.notEmpty(model.getModel("documentoTranspaAnterior")) ? model.getModel("documentoTranspaAnterior") : null;

        final TCTe.InfCte.InfCTeNorm.InfDoc infDoc = new TCTe.InfCte.InfCTeNorm.InfDoc();
        // getInfDoc fills infDoc and attaches it to infCTeNorm itself. informacaoNota is iterated
        // directly, so it must be a list.
        ConhecimentoTransporteConverter.getInfDoc(infCTeNorm, informacaoNota, infDoc);
        // The globalized observation is read from identificacao and stored only when non-empty.
        final String obsGlobalizado = model.getModel("identificacao").getStr("infGlobalizado");
        if (!StringUtilsCustom.isEmpty(obsGlobalizado)) {
            final TCTe.InfCte.InfCTeNorm.InfGlobalizado infGlobalizado = new TCTe.InfCte.InfCTeNorm.InfGlobalizado();
            infGlobalizado.setXObs(model.getModel("identificacao").getStr("infGlobalizado"));
            infCTeNorm.setInfGlobalizado(infGlobalizado);
        }
        if (ValidatorUtils.notEmpty(informacoesCarga)) {
            // The first cargo entry feeds the modal builder; getInfCarga reads the full list.
            final Model informacaoCarga = informacoesCarga.get(0);
            // getCobr runs with the infCte that already holds VPrest, because it appends fee
            // components to it.
            infCTeNorm.setCobr(ConhecimentoTransporteConverter.getCobr(parcelas, infCte));
            infCTeNorm.setInfCarga(ConhecimentoTransporteConverter.getInfCarga(informacoesCarga, infCTeNorm));
            infCTeNorm.setInfCteSub(ConhecimentoTransporteConverter.getInfCteSub(model));

            infCTeNorm.setInfModal(ConhecimentoTransporteConverter.getInfModal(informacaoCarga, veiculos, (ListModel) model.get("lacre")));
            if (ValidatorUtils.notNull(docAnterior)) {
                infCTeNorm.setDocAnt(ConhecimentoTransporteConverter.getDocAnt(docAnterior));
            }
        }

        return infCTeNorm;
    }

    /**
     * Turns each invoice entry into an NF, NF-e or other-document element according to
     * documentoOriginario. Entries whose code is not found are skipped without error.
     */
    private static void getInfDoc(final TCTe.InfCte.InfCTeNorm infCTeNorm, final ListModel informacaoNota, final TCTe.InfCte.InfCTeNorm.InfDoc infDoc) {
        for (final Model nota : informacaoNota) {
            final TipoDocumentoOriginario tipoDocumentoOriginal = TipoDocumentoOriginario.getByCode(nota.getDou("documentoOriginario").intValue());
            if (ValidatorUtils.notNull(tipoDocumentoOriginal)) {
                String data = null;
                // The date is normalised to yyyy-MM-dd. A parse failure prints the stack trace and
                // leaves the date null for that entry.
                if (ValidatorUtils.notNull(nota.getStr("dataEmissao"))) {
                    try {
                        data = FormatUtils.formatDate((new SimpleDateFormat("yyyy-MM-dd")).parse(StringUtilsCustom.trim(nota.getStr("dataEmissao"))), "yyyy-MM-dd");
                    } catch (final ParseException e) {
                        e.printStackTrace();
                    }
                }
                switch (tipoDocumentoOriginal) {
                    case NF:
                        final TCTe.InfCte.InfCTeNorm.InfDoc.InfNF infNF = new TCTe.InfCte.InfCTeNorm.InfDoc.InfNF();
                        infNF.setDEmi(data);
                        // The numeric NF fields are read with getLong, turned into text and
                        // stripped to digits.
                        infNF.setPIN(StringUtilsCustom.trim(StringUtilsCustom.removeNonNumber(String.valueOf(nota.getLong("pinSuframa")))));
                        infNF.setSerie(StringUtilsCustom.trim(StringUtilsCustom.removeNonNumber(String.valueOf(nota.getLong("serie")))));
                        infNF.setNDoc(StringUtilsCustom.trim(StringUtilsCustom.removeNonNumber(String.valueOf(nota.getLong("numeroDocumento")))));
                        infNF.setVNF(FormatUtils.formatDouble(StringUtilsCustom.trim(nota.getStr("valorDocumento")), 2));
                        /*opcionais*/
                        infNF.setDPrev(null);
                        // The optional NF fields are set to null explicitly so that they are not
                        // marshalled.
                        infNF.setMod(null);
                        infNF.setNCFOP(null);
                        infNF.setNPed(null);
                        infNF.setNPeso(null);
                        infNF.setNRoma(null);
                        infNF.setVBC(null);
                        infNF.setVBCST(null);
                        infNF.setVICMS(null);
                        infNF.setVProd(null);
                        infNF.setVST(null);
                        infDoc.getInfNF().add(infNF);
                        break;
                    case NFE:
                        final TCTe.InfCte.InfCTeNorm.InfDoc.InfNFe infNFe = new TCTe.InfCte.InfCTeNorm.InfDoc.InfNFe();
                        // An NF-e entry carries only its trimmed key, plus an optional SUFRAMA PIN
                        // taken as text.
                        infNFe.setChave(StringUtilsCustom.trim(nota.getStr("chavenfe")));
                        /*opcionais*/
                        infNFe.setPIN(StringUtilsCustom.trim(nota.getStr("pinSuframa")));
                        infNFe.setDPrev(null);
                        infDoc.getInfNFe().add(infNFe);
                        break;
                    default:
                        // Any other document type is sent as infOutros with tpDoc fixed to the
                        // OUTROS code, whatever the original code was.
                        final TCTe.InfCte.InfCTeNorm.InfDoc.InfOutros infOutros = new TCTe.InfCte.InfCTeNorm.InfDoc.InfOutros();
                        infOutros.setDEmi(data);
                        infOutros.setVDocFisc(FormatUtils.formatDouble(StringUtilsCustom.trim(nota.getStr("valorDocumento")), 2));
                        infOutros.setDescOutros(StringUtilsCustom.trim(nota.getStr("descricaoOutros")));
                        infOutros.setNDoc(StringUtilsCustom.trim(nota.getStr("numeroDocumento")));
                        infOutros.setTpDoc(String.valueOf(TipoDocumentoOriginal.OUTROS.getCodigo()));
                        /*opcionais*/
                        infOutros.setDPrev(null);
                        infDoc.getInfOutros().add(infOutros);
                        break;
                }
            }
        }
        infCTeNorm.setInfDoc(infDoc);
    }

    /**
     * Returns null unless cnpjcpfCteRef is filled. Otherwise it builds exactly one issuer with one
     * identification: electronic when chaveCteRef is present, paper otherwise.
     */
    private static TCTe.InfCte.InfCTeNorm.DocAnt getDocAnt(final Model docAnterior) {
        if (ValidatorUtils.notNull(docAnterior) && ValidatorUtils.notEmpty(docAnterior.getStr("cnpjcpfCteRef"))) {
            final TCTe.InfCte.InfCTeNorm.DocAnt docAnt = new TCTe.InfCte.InfCTeNorm.DocAnt();
            final TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt emiDocAnt = new TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt();
            final String cpfCnpj = StringUtilsCustom.removeNonNumber(docAnterior.getStr("cnpjcpfCteRef"));
            if (StringUtilsCustom.sizeEquals(cpfCnpj, 14)) {
                emiDocAnt.setCNPJ(cpfCnpj);
            } else {
                emiDocAnt.setCPF(cpfCnpj);
            }
            // IE loses whitespace and non-digits before the final trim.
            emiDocAnt.setIE(StringUtilsCustom.removeNonNumber(StringUtilsCustom.removerCaracteresBranco(docAnterior.getStr("ieCteRef"))).trim());
            emiDocAnt.setUF(TUf.fromValue(docAnterior.getStr("ufCteRef")));
            emiDocAnt.setXNome(StringUtilsCustom.removerCaracteresEspeciais(docAnterior.getStr("razaosocialCteRef")));
            final TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt idDocAnt = new TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt();
            if (ValidatorUtils.notEmpty(docAnterior.getStr("chaveCteRef"))) {
                idDocAnt.getIdDocAntEle().add(ConhecimentoTransporteConverter.getIdDocAntEle(docAnterior));
            } else {
                idDocAnt.getIdDocAntPap().add(ConhecimentoTransporteConverter.getIdDocAntPap(docAnterior));
            }
            emiDocAnt.getIdDocAnt().add(idDocAnt);
            docAnt.getEmiDocAnt().add(emiDocAnt);
            return docAnt;
        }
        return null;
    }

    private static TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt.IdDocAntEle getIdDocAntEle(final Model docAnterior) {
        final TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt.IdDocAntEle idDocAntEle = new TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt.IdDocAntEle();
        // The key is passed through removerCaracteresEspeciais with the two flags shown.
        idDocAntEle.setChCTe(StringUtilsCustom.removerCaracteresEspeciais(docAnterior.getStr("chaveCteRef"), false, true));
        return idDocAntEle;
    }

    /**
     * Builds the paper reference. The date is normalised to yyyy-MM-dd when present, and the
     * number, series, subseries and type are copied as given.
     */
    private static TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt.IdDocAntPap getIdDocAntPap(final Model docAnterior) {
        final TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt.IdDocAntPap idDocAntPap = new TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt.IdDocAntPap();
        if (ValidatorUtils.notEmpty(docAnterior.getStr("dtemissaoCteRef"))) {
            try {
                idDocAntPap.setDEmi(FormatUtils.formatDate((new SimpleDateFormat("yyyy-MM-dd")).parse(docAnterior.getStr("dtemissaoCteRef")), "yyyy-MM-dd"));
            } catch (final ParseException e) {
                ConhecimentoTransporteConverter.log.error(e.getMessage());
            }
        }
        idDocAntPap.setNDoc(docAnterior.getStr("numdocCteRef"));
        idDocAntPap.setSerie(docAnterior.getStr("seriedocCteRef"));
        idDocAntPap.setSubser(docAnterior.getStr("subserieCteRef"));
        idDocAntPap.setTpDoc(String.valueOf(docAnterior.getStr("tipodocCteRef")));
        return idDocAntPap;
    }

    /**
     * Builds the substitution group only when the finality is CTE_SUBSTITUTO and informacaoCte
     * carries the original key. Without an annulment key it describes the taker's tax document;
     * with one, it only references that annulment CT-e.
     */
    private static TCTe.InfCte.InfCTeNorm.InfCteSub getInfCteSub(final Model model) {
        // Unlike the other finality checks, this code is read through getBig.
        final FinalidadeCte tipoCte = FinalidadeCte.getByCode(model.getBig("tipoEmissaoCte").intValue());
        final Model informacaoCte = ValidatorUtils.notEmpty(model.getModel("informacaoCte")) ? model.getModel("informacaoCte") : null;

        TCTe.InfCte.InfCTeNorm.InfCteSub infCteSub = null;
        if (tipoCte.equals(FinalidadeCte.CTE_SUBSTITUTO) && ValidatorUtils.notEmpty(informacaoCte.getStr("chaveCteOriginal"))) {
            infCteSub = new TCTe.InfCte.InfCTeNorm.InfCteSub();
            infCteSub.setChCte(informacaoCte.getStr("chaveCteOriginal"));
            // indAlteraToma is set to 1 only when the gerarTagAlteracaoTomador flag is true;
            // otherwise it is left out.
            if (model.getBoo("gerarTagAlteracaoTomador")) {
                infCteSub.setIndAlteraToma("1");
            }

            if (ValidatorUtils.empty(informacaoCte.getStr("chaveCteAnulacao"))) {
                final TCTe.InfCte.InfCTeNorm.InfCteSub.TomaICMS tomaICMS = new TCTe.InfCte.InfCTeNorm.InfCteSub.TomaICMS();
                /*se existir refNFe*/
                if (ValidatorUtils.notEmpty(informacaoCte.getStr("chaveNfeTomador"))) {
                    // An NF-e key from the taker takes precedence. The NF reference is built only
                    // when chaveNfeTomador is empty.
                    tomaICMS.setRefNFe(informacaoCte.getStr("chaveNfeTomador"));
                } else {
                    final TCTe.InfCte.InfCTeNorm.InfCteSub.TomaICMS.RefNF refNF = new TCTe.InfCte.InfCTeNorm.InfCteSub.TomaICMS.RefNF();
                    final String cpfCnpjEmitente = StringUtilsCustom.removeNonNumber(informacaoCte.getStr("cnpjCpfEmitente"));
                    // The issuer document is split by length after stripping non-digits, as for
                    // the parties.
                    if (StringUtilsCustom.sizeEquals(cpfCnpjEmitente, 14)) {
                        refNF.setCNPJ(cpfCnpjEmitente);
                    } else {
                        refNF.setCPF(cpfCnpjEmitente);
                    }
                    try {
                        // An empty issue date is set to null, and a parse failure is logged and
                        // leaves it unset.
                        if (ValidatorUtils.notEmpty(informacaoCte.getStr("dtEmissaoDoc"))) {
                            refNF.setDEmi(FormatUtils.formatDate((new SimpleDateFormat("yyyy-MM-dd")).parse(informacaoCte.getStr("dtEmissaoDoc")), "yyyy-MM-dd"));
                        } else {
                            refNF.setDEmi(null);
                        }

                    } catch (final ParseException e) {
                        ConhecimentoTransporteConverter.log.error(e.getMessage());
                    }
                    refNF.setMod(informacaoCte.getStr("modeloDoc"));
                    refNF.setNro(informacaoCte.getStr("numeroDoc"));
                    refNF.setSerie(informacaoCte.getStr("serieDoc"));
                    refNF.setSubserie(informacaoCte.getStr("subserieDoc"));
                    refNF.setValor(FormatUtils.formatDouble(informacaoCte.getStr("valorDoc"), 2));
                    tomaICMS.setRefNF(refNF);
                }
                infCteSub.setTomaICMS(tomaICMS);
            } else { /*PARA ANULAÇÃO*/
                infCteSub.setRefCteAnu((informacaoCte.getStr("chaveCteAnulacao")));
            }
        }
        return infCteSub;
    }

    /**
     * Wraps the road block as an arbitrary DOM element, with modal version 3.00, the same as the
     * document version.
     */
    private static TCTe.InfCte.InfCTeNorm.InfModal getInfModal(final Model informacaoCarga, final ListModel veiculos, final ListModel lacres) {
        final TCTe.InfCte.InfCTeNorm.InfModal infModal = new TCTe.InfCte.InfCTeNorm.InfModal();
        infModal.setVersaoModal("3.00");
        infModal.setAny(ConhecimentoTransporteConverter.getRodoviario(informacaoCarga, veiculos, lacres).getDocumentElement());
        return infModal;
    }

    /**
     * Builds the road block from the first cargo entry. The Rodo it marshals carries the trimmed
     * RNTRC.
     */
    private static Document getRodoviario(final Model informacaoCarga, final ListModel veiculos, final ListModel lacres) {
        Rodo rodo = new Rodo();
        rodo.setRNTRC(StringUtilsCustom.trim((informacaoCarga.getStr("rntrc"))));

        final BigDecimal lotacao = new BigDecimal(informacaoCarga.getDou("lotacao"));

        final String informacoesCnpjFornecedor = StringUtilsCustom.removeNonNumber(StringUtilsCustom.trim(informacaoCarga.getStr("cnpjfornec")));
        final String numcomp = FormatUtils.formatDouble(StringUtilsCustom.trim(informacaoCarga.getStr("numcomprovante")), 0);
        final String valePedagio = FormatUtils.formatDouble(StringUtilsCustom.trim(informacaoCarga.getStr("vlvalepedagio")), 2);

        return ConhecimentoTransporteConverter.getRodoElement(rodo);
    }

    /**
     * Marshals a Rodo into a DOM Document. A new Marshaller is created from the shared context on
     * each call, since JAXB marshallers are not meant to be shared between threads.
     */
    public static Document getRodoElement(final Rodo rodo) {
        final StringResult result = new StringResult();
        Marshaller marshaller = null;
        try {
            marshaller = ConhecimentoTransporteConverter.context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);
            // JAXB_FRAGMENT suppresses the XML declaration. The JAXBElement gives the root the
            // name rodo in the CT-e namespace.
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
            marshaller.marshal(new JAXBElement(new QName("http://www.portalfiscal.inf.br/cte", "rodo"), Rodo.class, rodo), result);
        } catch (final JAXBException e1) {
            // A JAXB failure is turned into a PCFException with ERROR_NOT_EXPECTED.
            throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e1.getMessage());
        }

        final String xml = result.toString();
        try {
            // The marshalled text is re-parsed from UTF-8 bytes by DocumentUtils. UTF-8 is always
            // supported, so the catch branch is not reached in practice.
            return DocumentUtils.getDocumentFromInputStream(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        } catch (final UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The first cargo entry supplies the predominant product, cargo value and other
     * characteristics. Every entry, the first included, adds one quantity element.
     */
    private static br.com.miletix.docfiscal.domain.ct.envi.TCTe.InfCte.InfCTeNorm.InfCarga getInfCarga(final ListModel listModel, final TCTe.InfCte.InfCTeNorm infCTeNorm) {
        final Model model = listModel.get(0);
        final TCTe.InfCte.InfCTeNorm.InfCarga infCarga = new TCTe.InfCte.InfCTeNorm.InfCarga();
        infCarga.setProPred(StringUtilsCustom.removerCaracteresEspeciais(model.getStr("produtoPredominante")));
        final double vcarga = model.getDou("valorTotalMercadoria");
        // vCarga is left out below one cent; for example, 0.004 gives no value.
        if (vcarga >= 0.01) {
            infCarga.setVCarga(FormatUtils.formatDouble(vcarga, 2));
        }
        infCarga.setXOutCat(model.getStr("outrasCaracteristicasCarga"));

        for (final Model quantidade : listModel) {
            final TCTe.InfCte.InfCTeNorm.InfCarga.InfQ infQ = new TCTe.InfCte.InfCTeNorm.InfCarga.InfQ();
            infQ.setCUnid(quantidade.getStr("codigoUnidade"));
            // Quantities are formatted with four decimals, unlike the monetary fields.
            infQ.setQCarga(FormatUtils.formatDouble(quantidade.getStr("quantidadeCarga"), 4));
            infQ.setTpMed(String.valueOf(quantidade.getStr("tipoMedida")).trim());

            infCarga.getInfQ().add(infQ);
        }

        return infCarga;
    }

    /**
     * Always returns a Cobr, empty when there are no installments. With installments it builds the
     * invoice, one dup per installment, and appends each positive fee to infCte's VPrest as a
     * component. This side effect is why VPrest must be set first.
     */
    private static TCTe.InfCte.InfCTeNorm.Cobr getCobr(final ListModel listModel, final TCTe.InfCte infCte) {
        final TCTe.InfCte.InfCTeNorm.Cobr cobr = new TCTe.InfCte.InfCTeNorm.Cobr();
        if (ValidatorUtils.notEmpty(listModel)) {
            final TCTe.InfCte.InfCTeNorm.Cobr.Fat fat = new TCTe.InfCte.InfCTeNorm.Cobr.Fat();
            // The invoice number is the CT number from ide.
            fat.setNFat(infCte.getIde().getNCT());

            /*---opcionais---*/
            //total de abatimentos sobre o valor da fatura
            fat.setVDesc(null);

            // VTPrest - Valor Total da Prestação do serviço
            final String valorTotalPrest = infCte.getVPrest().getVTPrest();
            // The total must parse as a number. A zero total leaves both vLiq and vOrig unset.
            if ((valorTotalPrest != null) && StringUtils.hasText(valorTotalPrest) && (Double.valueOf(valorTotalPrest) != 0.00f)) {
                fat.setVLiq(FormatUtils.formatDouble(infCte.getVPrest().getVTPrest(), 2));
                fat.setVOrig(FormatUtils.formatDouble(infCte.getVPrest().getVTPrest(), 2));
            }
            cobr.setFat(fat);

            for (final Model o : listModel) {
                final TCTe.InfCte.InfCTeNorm.Cobr.Dup dup = new TCTe.InfCte.InfCTeNorm.Cobr.Dup();
                dup.setDVenc(o.getStr("datavencimento"));
                dup.setNDup(o.getStr("prestacao"));
                dup.setVDup(FormatUtils.formatDouble(o.getStr("valor"), 2));

                // GRIS, toll, TAS, other fees and the installment value each become a component
                // only when present and positive.
                if (ValidatorUtils.notNull(o.getStr("vlgris")) && (o.getDou("vlgris") > 0)) {
                    final TCTe.InfCte.VPrest.Comp comp = new TCTe.InfCte.VPrest.Comp();
                    comp.setVComp(FormatUtils.formatDouble(o.getStr("vlgris"), 2));
                    comp.setXNome(StringUtilsCustom.trim(o.getStr("gris")));
                    infCte.getVPrest().getComp().add(comp);

                }
                if (ValidatorUtils.notNull(o.getStr("vldesppedagio")) && (o.getDou("vldesppedagio") > 0)) {
                    final TCTe.InfCte.VPrest.Comp comp = new TCTe.InfCte.VPrest.Comp();
                    comp.setVComp(FormatUtils.formatDouble(o.getStr("vldesppedagio"), 2));
                    comp.setXNome(StringUtilsCustom.trim(o.getStr("pedagio")));
                    infCte.getVPrest().getComp().add(comp);
                }
                if (ValidatorUtils.notNull(o.getStr("vltas")) && (o.getDou("vltas") > 0)) {
                    final TCTe.InfCte.VPrest.Comp comp = new TCTe.InfCte.VPrest.Comp();
                    comp.setVComp(FormatUtils.formatDouble(o.getStr("vltas"), 2));
                    comp.setXNome(o.getStr("tas"));
                    infCte.getVPrest().getComp().add(comp);
                }
                if (ValidatorUtils.notNull(o.getStr("vloutras")) && (o.getDou("vloutras") > 0)) {
                    final TCTe.InfCte.VPrest.Comp comp = new TCTe.InfCte.VPrest.Comp();
                    comp.setVComp(FormatUtils.formatDouble(o.getStr("vloutras"), 2));
                    comp.setXNome(o.getStr("outras"));
                    infCte.getVPrest().getComp().add(comp);
                }
                if (ValidatorUtils.notNull(o.getStr("valor")) && (o.getDou("valor") > 0)) {
                    final TCTe.InfCte.VPrest.Comp comp = new TCTe.InfCte.VPrest.Comp();
                    comp.setVComp(FormatUtils.formatDouble(o.getStr("valor"), 2));
                    comp.setXNome(o.getStr("nome"));
                    infCte.getVPrest().getComp().add(comp);
                }
                // Insurance is included when the seguro name is present and valorSeguro is
                // positive. The name comes from seguro and the value from valorSeguro.
                if (ValidatorUtils.notNull(o.getStr("seguro")) && (o.getDou("valorSeguro") > 0)) {
                    final TCTe.InfCte.VPrest.Comp comp = new TCTe.InfCte.VPrest.Comp();
                    comp.setVComp(FormatUtils.formatDouble(o.getStr("valorSeguro"), 2));
                    comp.setXNome(o.getStr("seguro"));
                    infCte.getVPrest().getComp().add(comp);
                }
            }
        }
        return cobr;
    }

    /**
     * Receiver: the document is split by length after stripping non-digits. IE is copied raw and
     * later rewritten when the receiver is the taker. The name is trimmed without removing special
     * characters.
     */
    private static TCTe.InfCte.Receb getReceb(final Model model) {
        final TCTe.InfCte.Receb receb = new TCTe.InfCte.Receb();
        final String cpfCnpj = StringUtilsCustom.removeNonNumber(model.getStr("cnpjCpf"));
        if (StringUtilsCustom.sizeEquals(cpfCnpj, 14)) {
            receb.setCNPJ(cpfCnpj);
        } else {
            receb.setCPF(cpfCnpj);
        }
        receb.setEnderReceb(ConhecimentoTransporteConverter.getEndereco(model));
        receb.setFone(StringUtilsCustom.removeNonNumber(model.getStr("telefone")));
        receb.setIE(model.getStr("inscricaoEstadual"));
        receb.setXNome(StringUtilsCustom.trim(model.getStr("razaoSocial")));
        return receb;
    }

    /**
     * Sender: the address is built first because the document choice depends on its UF.
     */
    private static TCTe.InfCte.Rem getRem(final Model model) {
        final TCTe.InfCte.Rem rem = new TCTe.InfCte.Rem();
        final String cpfCnpj = StringUtilsCustom.removeNonNumber(model.getStr("cnpjCpf"));
        rem.setEnderReme(ConhecimentoTransporteConverter.getEndereco(model));

        // For the foreign UF EX, a 14-digit input yields the fixed CNPJ literal shown instead of
        // the number, and any other length sets neither CNPJ nor CPF. Elsewhere the usual length
        // split applies.
        if (TUf.fromValue(rem.getEnderReme().getUF().toString()) == TUf.EX) {
            if (StringUtilsCustom.sizeEquals(cpfCnpj, 14)) {
                rem.setCNPJ("00000000000000");
            }
        } else {
            if (StringUtilsCustom.sizeEquals(cpfCnpj, 14)) {
                rem.setCNPJ(cpfCnpj);
            } else {
                rem.setCPF(cpfCnpj);
            }
        }

        rem.setFone(StringUtilsCustom.removeNonNumber(model.getStr("telefone")));
        // IE is copied raw; preencherIndIeToma or the globalized substitution may replace it
        // later.
        rem.setIE(model.getStr("inscricaoEstadual"));
        rem.setXFant(StringUtilsCustom.removerCaracteresEspeciais(model.getStr("nomeFantasia")));
        rem.setXNome(StringUtilsCustom.removerCaracteresEspeciais(model.getStr("razaoSocial")));
        rem.setEmail(StringUtilsCustom.trim(model.getStr("email")));
        return rem;
    }

    /**
     * Both amounts come from the imposto model with two decimals. getCobr may append components to
     * this group later.
     */
    private static br.com.miletix.docfiscal.domain.ct.envi.TCTe.InfCte.VPrest getVPrest(final Model model) {
        final br.com.miletix.docfiscal.domain.ct.envi.TCTe.InfCte.VPrest vPrest = new br.com.miletix.docfiscal.domain.ct.envi.TCTe.InfCte.VPrest();
        vPrest.setVRec(FormatUtils.formatDouble(model.getDou("valorAReceber"), 2));
        vPrest.setVTPrest(FormatUtils.formatDouble(model.getDou("valorPrestacaoServico"), 2));
        return vPrest;
    }

    /**
     * Removes the CTe prefix and returns characters 6 to 19. In the standard CT-e access key, that
     * is the 14-digit emitter CNPJ following the 2-digit UF code and the 4-digit year and month,
     * so it works for both a bare key and an Id.
     */
    public static String getCnpj(final String chave) {
        return chave.replace("CTe", "")
                .substring(6, 20);
    }

    /**
     * Fills the technical-responsible block from ResponsavelTecnico constants, with CNPJ and phone
     * reduced to digits.
     */
    private static TRespTec getRespTec() {
        final TRespTec resp = new TRespTec();
        resp.setCNPJ(StringUtilsCustom.removeNonNumber(ResponsavelTecnico.CNPJ.getDescricao()));
        resp.setXContato(StringUtilsCustom.trim(ResponsavelTecnico.XCONTATO.getDescricao()));
        resp.setEmail(StringUtilsCustom.trim(ResponsavelTecnico.EMAIL.getDescricao()));
        resp.setFone(StringUtilsCustom.removeNonNumber(ResponsavelTecnico.TELEFONE.getDescricao()));
        final String idcsrt = ResponsavelTecnico.IDCSRT.getDescricao();
        // idCSRT and hashCSRT are each set only when their constant is non-empty.
        if (!StringUtilsCustom.isEmpty(idcsrt)) {
            resp.setIdCSRT(StringUtilsCustom.removeNonNumber(ResponsavelTecnico.IDCSRT.getDescricao()));
        }
        final String hashcsrt = ResponsavelTecnico.HASHCSRT.getDescricao();
        if (!StringUtilsCustom.isEmpty(hashcsrt)) {
            // The hash constant is trimmed and Base64-decoded, and the raw bytes are stored in the
            // block.
            final byte[] decodedBytes = Base64.getDecoder().decode(StringUtilsCustom.trim(ResponsavelTecnico.HASHCSRT.getDescricao()));
            resp.setHashCSRT(decodedBytes);
        }
        return resp;
    }
}
