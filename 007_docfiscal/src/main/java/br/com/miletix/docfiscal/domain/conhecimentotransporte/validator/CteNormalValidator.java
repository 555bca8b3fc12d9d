/*
 * Validates the normal-CTe section of a transport document (InfCte) and collects numeric error
 * codes rather than stopping at the first problem. isValid drives the work: it checks substitution
 * data only for substitute CTes, then cargo and quantities, the road modal (which also triggers
 * the prior-document checks), billing, and finally the referenced fiscal documents. The private
 * helpers each test one field, using length limits, RegexValidator patterns or enum lookups, and
 * report through addError or by merging a CpfCnpjValidator's errors into the shared errors list.
 * validarModal also rewrites the modal's XML element from the unmarshalled Rodo object, so a call
 * can change the input as well as judge it.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.validator;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.converter.ConhecimentoTransporteConverter;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns.FinalidadeCte;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns.TipoCodigoUnidadeMedida;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns.TipoDocumentoOriginal;
import br.com.miletix.docfiscal.domain.ct.envi.ObjectFactory;
import br.com.miletix.docfiscal.domain.ct.envi.Rodo;
import br.com.miletix.docfiscal.domain.ct.envi.TCTe;
import br.com.miletix.docfiscal.domain.ct.envi.TCTe.InfCte;
import br.com.miletix.docfiscal.domain.ct.envi.TCTe.InfCte.InfCTeNorm.DocAnt;
import br.com.miletix.docfiscal.domain.ct.envi.TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt;
import br.com.miletix.docfiscal.domain.ct.envi.TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt.IdDocAntPap;
import br.com.miletix.docfiscal.domain.ct.envi.TCTe.InfCte.InfCTeNorm.InfCarga.InfQ;
import br.com.miletix.docfiscal.domain.nfe.service.validation.ValidationError;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.AbstractValidator;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.CpfCnpjValidator;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.EmitenteValidator;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.EnumUtils;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.RegexValidator;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.TipoPessoaErrorGenerator;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@Component
public class CteNormalValidator extends AbstractValidator<InfCte> {

    /**
     * One JAXB context is built once for the generated envi package and shared. A JAXBContext may
     * be shared across threads, but an Unmarshaller may not, so validarModal creates a new one on
     * each call. If creation fails here, the error is logged and class initialization fails.
     */
    private static JAXBContext context;

    private static final Logger log = LoggerFactory.getLogger(CteNormalValidator.class);

    static {
        // The factory instance is built only to read its package name, which JAXB uses to find
        // every generated class in that package.
        ObjectFactory factory = new ObjectFactory();
        try {
            context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
        } catch (JAXBException e) {
            log.error(e.getMessage(), e);
            // Rethrowing stops the class from loading, so a validator with a null context can
            // never be created.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns true only when no error was recorded during this call. The single early exit is a
     * missing infDoc, which records 8200 and returns false before the document lists are read. Any
     * errors already recorded by the cargo, modal and billing steps stay in the list either way.
     */
    @Override
    public boolean isValid(InfCte infCTe) {
        InfCte.InfCTeNorm infCTeNorm = infCTe.getInfCTeNorm();

        // The type code is mapped through FinalidadeCte, and only a substitute CTe has its
        // substitution block checked. Other types skip that block completely.
        FinalidadeCte tipoCte = FinalidadeCte.getByCode(infCTe.getIde().getTpCTe());
        if (tipoCte == FinalidadeCte.CTE_SUBSTITUTO) {
            validarDadosCteSubstituicao(infCTeNorm);
        }
        TCTe.InfCte.InfCTeNorm.InfCarga infCarga = infCTeNorm.getInfCarga();
        // With no cargo block, none of the cargo checks can run, so 5022 is the only cargo error
        // that can appear.
        if (infCarga == null) {
            addError(5022);
        } else {
            validarValorTotalMercadoria(infCarga);
            validarValorProdutoPredominante(infCarga);
            validarOutrasCaracteristicas(infCarga);

            List<InfQ> quantidades = infCarga.getInfQ();
            // An empty or missing quantity list records 14148. Otherwise each entry is checked for
            // unit code and quantity format, so a list of three bad entries can record up to six
            // errors.
            if (!CollectionUtils.isEmpty(quantidades)) {
                for (InfQ infQ : quantidades) {
                    validarCodigoUnidadeMedida(infQ);
                    validarCodigoTipoMedida(infQ);
                }
            } else {
                addError(14148);
            }
        }

        // Prior-document validation happens inside this call, so it runs only when a modal block
        // is present and unmarshals cleanly.
        validarModal(infCTeNorm);

        TCTe.InfCte.InfCTeNorm.Cobr cobranca = infCTeNorm.getCobr();
        if (ValidatorUtils.notNull(cobranca)) {
            TCTe.InfCte.InfCTeNorm.Cobr.Fat fatura = cobranca.getFat();
            if (fatura != null) {

                if (StringUtilsCustom.length(fatura.getNFat()) > 60) {
                    addError(14149);
                }
                // Unlike the vDesc pattern below, this one has no zero alternative. "0.05", "0.50"
                // and "120.00" pass, but "0", "0.00" and "12.5" record 14150, because a decimal
                // part must have exactly two digits.
                if (!new RegexValidator("0\\.[0-9]{1}[1-9]{1}|0\\.[1-9]{1}[0-9]{1}|[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?").isValid(fatura.getVOrig())) {
                    addError(14150);
                }
                // The discount is optional. An empty vDesc is skipped, while a present one may be
                // zero ("0" or "0.00") but must otherwise carry two decimals.
                if (!StringUtilsCustom.isEmpty(fatura.getVDesc()) && !new RegexValidator("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$").isValid(fatura.getVDesc())) {
                    addError(14151);
                }
                if (!new RegexValidator("0\\.[0-9]{1}[1-9]{1}|0\\.[1-9]{1}[0-9]{1}|[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?").isValid(fatura.getVLiq())) {
                    addError(14152);
                }
            }
            List<TCTe.InfCte.InfCTeNorm.Cobr.Dup> duplicatas = cobranca.getDup();
            for (TCTe.InfCte.InfCTeNorm.Cobr.Dup dup : duplicatas) {
                if (StringUtilsCustom.length(dup.getNDup()) > 60) {
                    addError(14153);
                }
                // The date must be yyyy-MM-dd in the years 2000 to 2099, with month lengths
                // enforced. February 29 passes only in leap years: "2024-02-29" matches, while
                // "2023-02-29" and "2023-04-31" record 14154.
                if (!new RegexValidator("^(((20(([02468][048])|([13579][26]))-02-29))|(20[0-9][0-9])-((((0[1-9])|(1[0-2]))-((0[1-9])|(1\\d)|(2[0-8])))|((((0[13578])|(1[02]))-31)|(((0[1,3-9])|(1[0-2]))-(29|30)))))$").isValid(dup.getDVenc())) {
                    addError(14154);
                }
                if (!new RegexValidator("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$").isValid(dup.getVDup())) {
                    addError(14155);
                }
            }
        }

        TCTe.InfCte.InfCTeNorm.InfDoc infDoc = infCTeNorm.getInfDoc();
        if (infDoc == null) {
            addError(8200);
            return false;
        }

        List<TCTe.InfCte.InfCTeNorm.InfDoc.InfNF> infNFs = infDoc.getInfNF();
        List<TCTe.InfCte.InfCTeNorm.InfDoc.InfNFe> infNFes = infDoc.getInfNFe();
        List<TCTe.InfCte.InfCTeNorm.InfDoc.InfOutros> infOutros = infDoc.getInfOutros();

        // Only one kind of document list may be filled in
        int qtdeListaPreenchida = 0;
        // Each list adds one to the counter when it holds at least one item. For example, filled
        // NF and NFe lists give 2, which records 8200 again.
        qtdeListaPreenchida += !CollectionUtils.isEmpty(infNFs) && infNFs.size() > 0 ? 1 : 0;
        qtdeListaPreenchida += !CollectionUtils.isEmpty(infNFes) && infNFes.size() > 0 ? 1 : 0;
        qtdeListaPreenchida += !CollectionUtils.isEmpty(infOutros) && infOutros.size() > 0 ? 1 : 0;

        if (qtdeListaPreenchida > 1) {
            addError(8200);
        }

        // Only the first non-empty list is validated, in the order NF, NFe, other. When several
        // lists are filled, the later ones are counted above but their items are never checked.
        if (ValidatorUtils.notEmpty(infNFs)) {
            for (TCTe.InfCte.InfCTeNorm.InfDoc.InfNF infNF : infNFs) {
                validarInfNf(infNF);
            }
        } else if (ValidatorUtils.notEmpty(infNFes)) {
            for (TCTe.InfCte.InfCTeNorm.InfDoc.InfNFe infNFe : infNFes) {
                validarInfNfe(infNFe);
            }
        } else if (ValidatorUtils.notEmpty(infOutros)) {
            for (TCTe.InfCte.InfCTeNorm.InfDoc.InfOutros outro : infOutros) {
                validarInfOutros(outro);
            }
        }
        // errors also holds anything recorded before this call's steps; the result reflects the
        // whole list.
        return errors.isEmpty();
    }

    /**
     * Checks an "other document" entry. The number goes through betweenExclusive with bounds 0 and
     * 20, and failure records 8201.
     */
    private void validarInfOutros(TCTe.InfCte.InfCTeNorm.InfDoc.InfOutros outro) {
        if (!StringUtilsCustom.betweenExclusive(outro.getNDoc(), 0, 20)) {
            addError(8201);
        }
        String dEmi = outro.getDEmi();
        RegexValidator regexValidator = new RegexValidator("^(((20(([02468][048])|([13579][26]))-02-29))|(20[0-9][0-9])-((((0[1-9])|(1[0-2]))-((0[1-9])|(1\\d)|(2[0-8])))|((((0[13578])|(1[02]))-31)|(((0[1,3-9])|(1[0-2]))-(29|30)))))$");

        // A null date records 8202 without a pattern check, and so does any string outside the
        // 2000-2099 calendar pattern.
        if (ValidatorUtils.isNull(dEmi) || !regexValidator.isValid(dEmi)) {
            addError(8202);
        }

        String vDocFisc = outro.getVDocFisc();
        // The pattern applies to every non-empty value. Zero passes, while negative and
        // non-numeric values record 8203.
        if (ValidatorUtils.notEmpty(vDocFisc)) {
            regexValidator = new RegexValidator("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$");
            if (!regexValidator.isValid(vDocFisc)) {
                addError(8203);
            }
        }
    }

    /**
     * Checks an NF-e reference: an optional PIN and the access key, which must be exactly 44
     * characters or 8100 is recorded.
     */
    private void validarInfNfe(TCTe.InfCte.InfCTeNorm.InfDoc.InfNFe infNFe) {
        String pin = infNFe.getPIN();
        // An all-zero PIN such as "0" is skipped. Any other PIN must be 2 to 9 digits.
        if (ValidatorUtils.notEmpty(pin) && !new RegexValidator("^0+$|^[0-9]{2,9}$").isValid(pin)) {
            addError(8101);
        }

        if (StringUtilsCustom.length(infNFe.getChave()) != 44) {
            addError(8100);
        }
    }

    /**
     * Checks one paper nota fiscal entry. It applies length limits to the identifiers, the
     * 2000-2099 date pattern to dEmi, the two-decimal money pattern to each tax and total field, a
     * CFOP format and an optional weight and PIN.
     */
    private void validarInfNf(TCTe.InfCte.InfCTeNorm.InfDoc.InfNF infNF) {
        if (StringUtilsCustom.length(infNF.getNRoma()) > 20) {
            addError(8000);
        }
        if (StringUtilsCustom.length(infNF.getNPed()) > 20) {
            addError(8001);
        }
        if (StringUtilsCustom.length(infNF.getSerie()) > 3) {
            addError(8002);
        }
        if (StringUtilsCustom.length(infNF.getNDoc()) > 30) {
            addError(8003);
        }
        if (!new RegexValidator("^(((20(([02468][048])|([13579][26]))-02-29))|(20[0-9][0-9])-((((0[1-9])|(1[0-2]))-((0[1-9])|(1\\d)|(2[0-8])))|((((0[13578])|(1[02]))-31)|(((0[1,3-9])|(1[0-2]))-(29|30)))))$").isValid(infNF.getDEmi())) {
            addError(8004);
        }
        // The money fields all use the same pattern. It accepts "0", "0.xx" and up to 13 integer
        // digits with an optional two-digit fraction, so "1500.50" passes while "1500.5" and "-10"
        // fail.
        if (!new RegexValidator("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$").isValid(infNF.getVBC())) {
            addError(8005);
        }
        if (!new RegexValidator("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$").isValid(infNF.getVICMS())) {
            addError(8006);
        }
        if (!new RegexValidator("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$").isValid(infNF.getVBCST())) {
            addError(8006);
        }
        if (!new RegexValidator("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$").isValid(infNF.getVST())) {
            addError(8007);
        }
        if (!new RegexValidator("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$").isValid(infNF.getVProd())) {
            addError(8008);
        }
        if (!new RegexValidator("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$").isValid(infNF.getVNF())) {
            addError(8009);
        }
        // The CFOP needs four digits, with the first in {1,2,3,5,6,7} and the last two not "00".
        // So "5102" passes, while "5100" and "4102" record 8010.
        if (!new RegexValidator("^[123567][0-9]([0-9][1-9]|[1-9][0-9])$").isValid(infNF.getNCFOP())) {
            addError(8010);
        }
        String nPeso = infNF.getNPeso();
        // A zero weight such as "0" or "0.000" skips the format check. The value goes through new
        // BigDecimal first, so a non-numeric string throws NumberFormatException instead of
        // recording 8011.
        if (ValidatorUtils.notEmpty(nPeso) && new BigDecimal(nPeso).compareTo(BigDecimal.ZERO) != 0) {
            // A non-zero weight must be an integer of up to 12 digits or carry exactly three
            // decimals. For example, "0.500" and "25.000" pass, but "25.5" records 8011.
            if (!new RegexValidator("^0\\.[1-9]{1}[0-9]{2}$|^0\\.[0-9]{2}[1-9]{1}$|^0\\.[0-9]{1}[1-9]{1}[0-9]{1}$|^[1-9]{1}[0-9]{0,11}(\\.[0-9]{3})?$").isValid(nPeso)) {
                addError(8011);
            }
        }
        String pin = infNF.getPIN();
        if (ValidatorUtils.notEmpty(pin) && !new RegexValidator("^0+$|^[0-9]{2,9}$").isValid(pin)) {
            addError(8012);
        }
    }

    /**
     * Unmarshals the modal's generic XML element as a road modal (Rodo), validates it and the
     * prior documents, and then writes the Rodo back as the element. The cast assumes the element
     * is a Rodo document.
     */
    private void validarModal(InfCte.InfCTeNorm infCTeNorm) {
        TCTe.InfCte.InfCTeNorm.InfModal infModal = infCTeNorm.getInfModal();
        if (infModal != null) {
            Element any = infModal.getAny();
            Rodo rodo;
            try {
                // A new Unmarshaller is created per call because Unmarshaller instances are not
                // thread-safe, while the shared context is.
                Unmarshaller unmarshaller = context.createUnmarshaller();
                rodo = (Rodo) unmarshaller.unmarshal(any);
            } catch (JAXBException e) {
                log.error("Erro ao validar o modal. ", e);
                // On an unmarshalling failure the error is only logged. No validation code is
                // recorded, and the prior-document and RNTRC checks are skipped for this document.
                return;
            }

            validarDocAnteriores(infCTeNorm);

            // The RNTRC must be exactly 8 characters, otherwise 14025 is recorded.
            if (StringUtilsCustom.length(rodo.getRNTRC()) != 8) {
                addError(14025);
            }
            // Replacing the element with a freshly converted Rodo document means the caller's
            // InfModal afterwards holds the converter's output rather than the original element.
            Document rodoElement = ConhecimentoTransporteConverter.getRodoElement(rodo);
            infModal.setAny(rodoElement.getDocumentElement());
        }
    }

    /**
     * Checks the referenced nota fiscal of a substitute CTe. Every check is skipped unless
     * infCteSub, its chCte, tomaICMS and refNF are all present, so a substitute without these
     * blocks records nothing here.
     */
    private void validarDadosCteSubstituicao(TCTe.InfCte.InfCTeNorm infCTeNorm) {
        TCTe.InfCte.InfCTeNorm.InfCteSub infCteSub = infCTeNorm.getInfCteSub();
        if (ValidatorUtils.notNull(infCteSub) && ValidatorUtils.notNull(infCteSub.getChCte())) {
            TCTe.InfCte.InfCTeNorm.InfCteSub.TomaICMS tomaICMS = infCteSub.getTomaICMS();
            if (ValidatorUtils.notNull(tomaICMS)) {
                TCTe.InfCte.InfCTeNorm.InfCteSub.TomaICMS.RefNF refNF = tomaICMS.getRefNF();
                if (ValidatorUtils.notNull(refNF)) {
                    String cpfCnpj = StringUtilsCustom.removeNonNumber(refNF.getCNPJ());
                    // The CNPJ is stripped to digits first. The CpfCnpjValidator reports through
                    // errorGenerator, and its errors are merged into this validator's list.
                    CpfCnpjValidator cpfCnpjValidator = new CpfCnpjValidator(errorGenerator);
                    if (!cpfCnpjValidator.isValid(cpfCnpj)) {
                        this.errors.addAll(cpfCnpjValidator.getErros());
                    }
                    // The model must be 1 or 2 characters long, so an empty model and "123" both
                    // record 14140.
                    if (StringUtilsCustom.length(refNF.getMod()) == 0 || StringUtilsCustom.length(refNF.getMod()) > 2) {
                        addError(14140);
                    }
                    if (!StringUtilsCustom.betweenInclusive(refNF.getSerie(), 1, 3)) {
                        addError(14141);
                    }
                    if (!StringUtilsCustom.betweenInclusive(refNF.getSubserie(), 1, 3)) {
                        addError(14142);
                    }
                    // isValidNotNull is used for these fields, unlike isValid elsewhere. The
                    // number must be 1 to 6 digits.
                    if (!new RegexValidator("^[0-9]{1,6}$").isValidNotNull(refNF.getNro())) {
                        addError(14143);
                    }
                    if (!new RegexValidator("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$").isValidNotNull(refNF.getValor())) {
                        addError(14144);
                    }
                    if (!new RegexValidator("^(((20(([02468][048])|([13579][26]))-02-29))|(20[0-9][0-9])-((((0[1-9])|(1[0-2]))-((0[1-9])|(1\\d)|(2[0-8])))|((((0[13578])|(1[02]))-31)|(((0[1,3-9])|(1[0-2]))-(29|30)))))$").isValidNotNull(refNF.getDEmi())) {
                        addError(14145);
                    }
                }
            }
        }
    }

    /**
     * Walks every prior-document emitter, checking UF, CPF/CNPJ, state registration and name. It
     * then checks only the first IdDocAnt entry's paper documents and whether that entry lists any
     * documents at all.
     */
    private void validarDocAnteriores(InfCte.InfCTeNorm infCTeNorm) {
        if (ValidatorUtils.notNull(infCTeNorm.getDocAnt())) {
            List<DocAnt.EmiDocAnt> documentosAnteriores = infCTeNorm.getDocAnt().getEmiDocAnt();
            // The counter is the zero-based position of the emitter. It is passed as the code
            // argument so that CPF/CNPJ errors can be traced to a specific emitter: the first gets
            // 0, the second 1.
            long contador = 0L;
            for (DocAnt.EmiDocAnt emiDocAnt : documentosAnteriores) {
                validarUf(emiDocAnt);
                validarCpfCnpj(emiDocAnt, contador++);
                validarInscricaoEstadual(emiDocAnt);
                validarRazaoSocial(emiDocAnt);
                List<IdDocAnt> idDocAnt = emiDocAnt.getIdDocAnt();
                if (ValidatorUtils.notEmpty(idDocAnt)) {
                    // Only index 0 of idDocAnt is read, so any further entries for the same
                    // emitter are not validated.
                    List<IdDocAntPap> docPapeis = idDocAnt.get(0).getIdDocAntPap();
                    // Every paper document is checked field by field.
                    if (docPapeis.size() > 0) {
                        for (IdDocAntPap docPapel : docPapeis) {
                            validarTipoDocPapel(docPapel);
                            validarSerieDocPapel(docPapel);
                            validarSubSerieDocPapel(docPapel);
                            validarNumeroDocPapel(docPapel);
                            validarDataEmissaoDocPapel(docPapel);
                        }
                    }
                    List<IdDocAnt.IdDocAntEle> docElementos = idDocAnt.get(0).getIdDocAntEle();
                    // 14156 is recorded when the first entry has neither paper nor electronic
                    // documents.
                    if (CollectionUtils.isEmpty(docElementos) && CollectionUtils.isEmpty(docPapeis)) {
                        addError(14156);
                    }
                }
            }
        }
    }

    private void validarTipoDocPapel(IdDocAntPap idDocAntPap) {
        // A missing type, or a code that TipoDocumentoOriginal does not recognize, records 14014.
        if (ValidatorUtils.isNull(idDocAntPap.getTpDoc()) || TipoDocumentoOriginal.getByCode(idDocAntPap.getTpDoc()) == null) {
            addError(14014);
        }
    }

    private void validarSerieDocPapel(IdDocAntPap idDocAntPap) {
        // The series must be 1 to 3 characters, so an empty series records 14015.
        if (StringUtilsCustom.length(idDocAntPap.getSerie()) == 0 || StringUtilsCustom.length(idDocAntPap.getSerie()) > 3) {
            addError(14015);
        }
    }

    private void validarSubSerieDocPapel(IdDocAntPap idDocAntPap) {
        if (StringUtilsCustom.length(idDocAntPap.getSubser()) > 2) {
            addError(14157);
        }
    }

    private void validarNumeroDocPapel(IdDocAntPap idDocAntPap) {
        if (StringUtilsCustom.length(idDocAntPap.getNDoc()) > 20) {
            addError(14016);
        }
    }

    private void validarDataEmissaoDocPapel(IdDocAntPap idDocAntPap) {
        if (!new RegexValidator("^(((20(([02468][048])|([13579][26]))-02-29))|(20[0-9][0-9])-((((0[1-9])|(1[0-2]))-((0[1-9])|(1\\d)|(2[0-8])))|((((0[13578])|(1[02]))-31)|(((0[1,3-9])|(1[0-2]))-(29|30)))))$").isValid(idDocAntPap.getDEmi())) {
            addError(14017);
        }
    }

    private void validarUf(DocAnt.EmiDocAnt emiDocAnt) {
        // The UF is valid only when its toString text names a TUf constant. A null UF records
        // 14010 before toString is reached.
        if (ValidatorUtils.isNull(emiDocAnt.getUF()) || !EnumUtils.isDefined(TUf.class, emiDocAnt.getUF().toString())) {
            addError(14010);
        }
    }

    private void validarCpfCnpj(DocAnt.EmiDocAnt emiDocAnt, long code) {
        String cpfCnpj;
        // A non-null CNPJ takes precedence. The CPF is checked only when the CNPJ is null.
        if (ValidatorUtils.notNull(emiDocAnt.getCNPJ())) {
            cpfCnpj = StringUtilsCustom.removeNonNumber(emiDocAnt.getCNPJ());
        } else {
            cpfCnpj = StringUtilsCustom.removeNonNumber(emiDocAnt.getCPF());
        }
        CpfCnpjValidator cpfCnpjValidator = new CpfCnpjValidator(errorGenerator);
        // This overload forwards the emitter index, and errorGenerator copies it into each
        // ValidationError it builds.
        if (!cpfCnpjValidator.isValid(cpfCnpj, code)) {
            this.errors.addAll(cpfCnpjValidator.getErros());
        }
    }

    private void validarInscricaoEstadual(DocAnt.EmiDocAnt emiDocAnt) {
        // A state registration shorter than 2 characters records 14158. No upper limit is checked
        // here.
        if (StringUtilsCustom.length(emiDocAnt.getIE()) < 2) {
            addError(14158);
        }
    }

    private void validarRazaoSocial(DocAnt.EmiDocAnt emiDocAnt) {
        // The company name must be 2 to 60 characters, otherwise 14012 is recorded.
        if (StringUtilsCustom.length(emiDocAnt.getXNome()) < 2 || StringUtilsCustom.length(emiDocAnt.getXNome()) > 60) {
            addError(14012);
        }
    }

    /**
     * The cargo value uses the money pattern, which allows zero. "0" and "0.00" pass, while "10.5"
     * records 14000.
     */
    private void validarValorTotalMercadoria(TCTe.InfCte.InfCTeNorm.InfCarga infCarga) {
        RegexValidator regexValidator = new RegexValidator("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$");
        if (!regexValidator.isValid(infCarga.getVCarga())) {
            addError(14000);
        }
    }

    private void validarValorProdutoPredominante(InfCte.InfCTeNorm.InfCarga infCarga) {
        // The predominant product description must be 2 to 60 characters, otherwise 14001 is
        // recorded.
        if (StringUtilsCustom.length(infCarga.getProPred()) < 2 || StringUtilsCustom.length(infCarga.getProPred()) > 60) {
            addError(14001);
        }
    }

    private void validarOutrasCaracteristicas(InfCte.InfCTeNorm.InfCarga infCarga) {
        // The other-characteristics text may be empty but not longer than 30 characters.
        if (StringUtilsCustom.length(infCarga.getXOutCat()) > 30) {
            addError(14002);
        }
    }

    private void validarCodigoUnidadeMedida(InfCte.InfCTeNorm.InfCarga.InfQ infQ) {
        // A null unit code, or one that TipoCodigoUnidadeMedida.getByCode does not map, records
        // 14003.
        if (ValidatorUtils.isNull(infQ.getCUnid()) || (ValidatorUtils.notNull(infQ.getCUnid()) && ValidatorUtils.isNull(TipoCodigoUnidadeMedida.getByCode(infQ.getCUnid())))) {
            addError(14003);
        }
    }

    private void validarCodigoTipoMedida(InfCte.InfCTeNorm.InfCarga.InfQ infQ) {
        // Quantities need four decimals when a fraction is given, with up to 11 integer digits.
        // "0", "0.0000" and "12.3456" pass, while "12.34" records 14004.
        RegexValidator regexValidator = new RegexValidator("^0$|^0\\.[0-9]{4}$|^[1-9]{1}[0-9]{0,10}(\\.[0-9]{4})?$");
        if (!regexValidator.isValid(infQ.getQCarga())) {
            addError(14004);
        }
    }

    /**
     * Maps the person-type outcome from CpfCnpjValidator to error codes for the emitter CPF/CNPJ
     * checks. Both FISICA and JURIDICA give 14159, INVALIDO gives 14011, and any other value
     * yields null. The code argument is the emitter index, or whatever the validator supplies on
     * the one-argument isValid path.
     */
    private final TipoPessoaErrorGenerator errorGenerator = new TipoPessoaErrorGenerator() {

        @Override
        public ValidationError getError(EmitenteValidator.TipoPessoa pessoaInvalida, long code) {
            switch (pessoaInvalida) {
                case FISICA:
                    return new ValidationError(14159, "", code);
                case JURIDICA:
                    return new ValidationError(14159, "", code);
                case INVALIDO:
                    return new ValidationError(14011, "", code);
                default:
                    return null;
            }
        }
    };

    /**
     * A second mapping for vehicle-owner CPF/CNPJ errors: FISICA gives 14057, JURIDICA 14058 and
     * INVALIDO 14056, each with an empty message and the supplied code.
     */
    private final TipoPessoaErrorGenerator errorGeneratorProprVeiculo = new TipoPessoaErrorGenerator() {

        @Override
        public ValidationError getError(EmitenteValidator.TipoPessoa pessoaInvalida, long code) {
            switch (pessoaInvalida) {
                case FISICA:
                    return new ValidationError(14057, "", code);
                case JURIDICA:
                    return new ValidationError(14058, "", code);
                case INVALIDO:
                    return new ValidationError(14056, "", code);
                default:
                    return null;
            }
        }
    };
}
