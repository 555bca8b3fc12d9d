/*
 * Checks a CT-e correction-letter event and records numeric error codes in the errors list
 * inherited from AbstractValidator. isValid returns true only when that list is empty at the end.
 * It checks the environment code, the CPF/CNPJ through a CpfCnpjValidator, the key length and the
 * event date-time. It then unmarshals the detEvento element back into EvCCeCTe with its own static
 * JAXBContext to check each correction entry. The element must therefore be a marshalled evCCeCTe
 * like the one the converter produces.
 */
package br.com.miletix.docfiscal.domain.cartacorrecaocte;

import br.com.miletix.docfiscal.domain.ct.evento.cc.EvCCeCTe;
import br.com.miletix.docfiscal.domain.ct.evento.cc.ObjectFactory;
import br.com.miletix.docfiscal.domain.ct.evento.cc.TEvento;
import br.com.miletix.docfiscal.domain.nfe.service.validation.ValidationError;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.AbstractValidator;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.CpfCnpjValidator;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.DateHourValidator;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.EmitenteValidator;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.EnumUtils;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.TipoPessoaErrorGenerator;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.w3c.dom.Element;

@Component
public class CceCteValidator extends AbstractValidator<TEvento> {
    private static Logger log = LoggerFactory.getLogger(CceCteValidator.class);

    private static JAXBContext context;
    static {
        ObjectFactory objectFactory = new ObjectFactory();
        try {
            context = JAXBContext.newInstance(objectFactory.getClass().getPackage().getName());
        } catch (JAXBException e) {
            log.error(e.getMessage(), e);
            throw new IllegalStateException(e);
        }
    }

    /**
     * Tells CpfCnpjValidator which codes to report: 2004 for an invalid individual, 2005 for an
     * invalid company and 2003 for an invalid document; the one-argument variant passes 0 as the
     * extra code.
     */
    private final TipoPessoaErrorGenerator errorGenerator = new TipoPessoaErrorGenerator() {
        @Override
        public ValidationError getError(EmitenteValidator.TipoPessoa pessoaInvalida) {
            return getError(pessoaInvalida, 0);
        }

        @Override
        public ValidationError getError(EmitenteValidator.TipoPessoa pessoaInvalida, long code) {
            switch (pessoaInvalida) {
            case FISICA:
                return new ValidationError(2004, "", code);

            case JURIDICA:
                return new ValidationError(2005, "", code);

            case INVALIDO:
                return new ValidationError(2003, "", code);

            default:
                return null;
            }
        }
    };

    @Override
    public boolean isValid(TEvento object) {
        TEvento.InfEvento infEvento = object.getInfEvento();

        // A null or non-numeric tpAmb makes parseInt throw and is caught here, so it ends up null
        // like an unknown code, and both cases add error 2002.
        DocfiscalEnums.TipoAmbiente tipoAmbiente = null;
        try {
            tipoAmbiente = EnumUtils.getFromCodigo(DocfiscalEnums.TipoAmbiente.values(), Integer.parseInt(infEvento.getTpAmb()));
        } catch (Exception e) {
            tipoAmbiente = null;
        }

        if (tipoAmbiente == null) {
            addError(2002);
        }
        String cpfCnpj = StringUtilsCustom.removeNonNumber(infEvento.getCNPJ());
        if (!StringUtilsCustom.hasText(cpfCnpj)) {
            cpfCnpj = StringUtilsCustom.removeNonNumber(infEvento.getCNPJ());
        }

        // Errors found by the CPF/CNPJ validator are copied into this validator's list, so they
        // count toward the result.
        CpfCnpjValidator cpfCnpjValidator = new CpfCnpjValidator(errorGenerator);
        if (!cpfCnpjValidator.isValid(cpfCnpj)) {
            this.errors.addAll(cpfCnpjValidator.getErros());
        }
        // The CT-e access key must be exactly 44 characters long.
        if (!StringUtilsCustom.sizeEquals(infEvento.getChCTe(), 44)) {
            addError(2006);
        }
        DateHourValidator dateHourValidator = new DateHourValidator();
        if (!dateHourValidator.isValid(infEvento.getDhEvento())) {
            addError(2007);
        }

        Element any = infEvento.getDetEvento().getAny();

        EvCCeCTe evCCeCTe;
        try {
            // If unmarshalling fails, the failure is logged and false is returned at once, the
            // correction entries are never checked, and the errors already added stay in the list.
            evCCeCTe = (EvCCeCTe) context.createUnmarshaller().unmarshal(any);
        } catch (JAXBException e) {
            log.error("", e);
            return false;
        }

        // Each entry is checked on its own: a missing group adds 2009, a missing field adds 2010
        // and a missing value adds 2011, so one entry can add all three codes.
        if (ValidatorUtils.notNull(evCCeCTe) && ValidatorUtils.notEmpty(evCCeCTe.getInfCorrecao())) {
            for (EvCCeCTe.InfCorrecao infCorrecao : evCCeCTe.getInfCorrecao()) {
                if (ValidatorUtils.empty(infCorrecao.getGrupoAlterado())) {
                    addError(2009);
                }
                if (ValidatorUtils.empty(infCorrecao.getCampoAlterado())) {
                    addError(2010);
                }
                if (ValidatorUtils.empty(infCorrecao.getValorAlterado())) {
                    addError(2011);
                }
            }
        }

        return this.errors.isEmpty();
    }
}
