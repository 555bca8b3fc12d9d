/*
 * Validates an EPEC event before sending. isValid clears the error list, then runs three helpers
 * in order over the event info, its detail and the recipient, each adding numbered errors. The
 * issuer and recipient checks share one CpfCnpjValidator and both report through codes 4000 to
 * 4002. Some helpers normalize IE values on the event in place, so the object is changed after
 * validation.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.evento.epec.TEvento;
import br.com.miletix.docfiscal.domain.nfe.service.validation.NfeCommonsRegex;
import br.com.miletix.docfiscal.domain.nfe.service.validation.ValidationError;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.framework.util.DateUtils;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.stereotype.Component;

@Component
public class EpecValidator extends AbstractValidator<TEvento> implements NfeCommonsRegex {

    private final TipoPessoaErrorGenerator errorGenerator = new TipoPessoaErrorGenerator() {
        @Override
        public ValidationError getError(EmitenteValidator.TipoPessoa pessoaInvalida, long code) {

            switch (pessoaInvalida) {
                case FISICA:
                    return new ValidationError(4001, "", code);
                case JURIDICA:
                    return new ValidationError(4002, "", code);
                case INVALIDO:
                    return new ValidationError(4000, "", code);
            }

            return null;
        }
    };

    @Override
    public boolean isValid(TEvento evento) {

        CpfCnpjValidator cpfCnpjValidator = new CpfCnpjValidator(errorGenerator);
        // Clearing first keeps errors from an earlier event out of this result, since a Spring
        // component is a singleton by default.
        reset();

        getInfEvento(evento.getInfEvento(), cpfCnpjValidator);
        getDetEvento(evento.getInfEvento().getDetEvento());
        getDestEvento(evento.getInfEvento().getDetEvento().getDest(), cpfCnpjValidator);

        return errors.isEmpty();
    }

    private void getInfEvento(
            TEvento.InfEvento infEvento,
            CpfCnpjValidator cpfCnpjValidator
    ) {
        DocfiscalEnums.TipoAmbiente tipoAmbiente = null;
        try {
            // A parse failure, a lookup failure and an unknown code all end in null, recorded once
            // as 3014.
            tipoAmbiente = EnumUtils.getFromCodigo(DocfiscalEnums.TipoAmbiente.values(), Integer.parseInt(infEvento.getTpAmb()));
        } catch (Exception e) {
            tipoAmbiente = null;
        }
        if (tipoAmbiente == null) {
            //EP/3014 Codigo do tipo de ambiente inválido ou não informado
            addError(3014);
        }

        String cpfCnpjEmitente = StringUtilsCustom.removeNonNumber(infEvento.getCNPJ());
        // The issuer CNPJ digits go through the shared validator, and its errors are copied into
        // this list.
        if (!cpfCnpjValidator.isValid(cpfCnpjEmitente)) {
            errors.addAll(cpfCnpjValidator.getErros());
        }

        // Only a null key, or one shorter than 44 characters, records 99991; longer keys and
        // non-digit characters are not checked here.
        if (ValidatorUtils.isNull(infEvento.getChNFe()) ||
                infEvento.getChNFe().length() < 44) {
            addError(99991);
        }

        Date dhEvento = null;
        try {
            // Any exception, including null input or text whose start does not match the pattern,
            // gives 3004. SimpleDateFormat is lenient by default and ignores trailing text.
            dhEvento = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE).parse(infEvento.getDhEvento());
        } catch (Exception e) {
            dhEvento = null;
        }
        if (dhEvento == null) {
            // EP/3004 data/hora do evento inválida
            addError(3004);
        }

    }

    private void getDetEvento(TEvento.InfEvento.DetEvento detEvento) {

        TUf cOrgaoAutor;
        try {
            // A non-numeric code throws in parseInt and is caught; a null from TUf.getByCode also
            // ends in 3000.
            cOrgaoAutor = TUf.getByCode(Integer.parseInt(detEvento.getCOrgaoAutor()));
        } catch (Exception ex) {
            cOrgaoAutor = null;
        }

        if (cOrgaoAutor == null) {
            // EP/3000 Código do órgão autor inválido
            addError(3000);
        }

        Date dhEmi = null;
        try {
            // A bad emission date shares code 3004 with the event date above, so one 3004 entry
            // does not say which field failed.
            dhEmi = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE).parse(detEvento.getDhEmi());
        } catch (Exception e) {
            dhEmi = null;
        }
        if (dhEmi == null) {
            // EP/3004 data/hora de emissão inválida
            addError(3004);
        }

        DocfiscalEnums.TipoNf tpNf = null;
        try {
            // Same pattern as the environment code: any failure or an unmatched code becomes 3006.
            tpNf = EnumUtils.getFromCodigo(DocfiscalEnums.TipoNf.values(), Integer.parseInt(detEvento.getTpNF()));
        } catch (Exception e) {
            tpNf = null;
        }
        if (tpNf == null) {
            // EP/3006 Tipo da nota inválido
            addError(3006);
        }

        String ieEmitente = StringUtilsCustom.trim(detEvento.getIE());
        // The ISE prefix test is case-sensitive here. The ISENTO form is used only for the local
        // check and is not written back, while the value cleaned by removeNonNumber is stored on
        // the event.
        if (ieEmitente.startsWith("ISE")) {
            ieEmitente = "ISENTO";
        } else {
            ieEmitente = StringUtilsCustom.removeNonNumber(ieEmitente);
            detEvento.setIE(ieEmitente);
        }
        if (!new RegexValidator("ISENTO|[0-9]{2,14}").isValid(ieEmitente)) {
            //EP/4016 Inscrição Estadual do Emitente inválida
            addError(4016);
        }
    }

    private void getDestEvento(
            TEvento.InfEvento.DetEvento.Dest dest,
            CpfCnpjValidator cpfCnpjValidator
    ) {

        TUf uf = dest.getUF();
        //EP/5009 UF do Destinatário inválida
        if (!EnumUtils.isDefined(TUf.class, uf == null ? "" : uf.toString())) {
            addError(5009);
        }

        String cpfCnpj = StringUtilsCustom.removeNonNumber(dest.getCNPJ());
        if (!StringUtilsCustom.hasText(cpfCnpj)) {
            cpfCnpj = StringUtilsCustom.removeNonNumber(dest.getCPF());
        }

        // A null UF counts as domestic here, so the document is still checked.
        if (uf != null && uf.getIbgeCode().equals(TUf.EX.getIbgeCode())) {
            //saida para o exterior
        } else {
            //usado para saida em todo o territorio nacional
            if (!cpfCnpjValidator.isValid(cpfCnpj)) {
                errors.addAll(cpfCnpjValidator.getErros());
            }
        }

        // Excessão para contribuinte isento.
        String ieDestinatario = dest.getIE();
        if (ieDestinatario == null) {
            dest.setIE(null);
        } else if (ieDestinatario.toUpperCase().startsWith("ISE")) {
            ieDestinatario = "ISENTO";
            dest.setIE(ieDestinatario);
        } else {
            dest.setIE(StringUtilsCustom.removeNonNumber(ieDestinatario));
        }

        if (!new RegexValidator("ISENTO|[0-9]{2,14}").isValid(dest.getIE())) {
            //EP/5018  Inscrição Estadual do Destinatário inválida
            addError(5018);
        }

        // Accepts 0, 0 with exactly two decimals, or a number with no leading zero, up to 13
        // integer digits and optional two decimals. So 0, 0.50 and 1234.56 pass, while 01.00 and
        // 12.5 fail.
        if (!new RegexValidator("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$")
                .isValid(dest.getVNF())) {
            //EP/8001 Valor total em formato inválido
            addError(8001);
        }

        if (!new RegexValidator("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$")
                .isValid(dest.getVICMS())) {
            //EP/15605 Total ICMS em formato inválido
            addError(15605);
        }

        // ICMS ST reuses 15605, the same code as ICMS, so the list alone cannot tell which of the
        // two failed.
        if (!new RegexValidator("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$")
                .isValid(dest.getVST())) {
            //EP/15605 Total ICMS ST em formato inválido
            addError(15605);
        }
    }
}
