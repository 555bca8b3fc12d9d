/*
 * Runs the business-rule checks for one NF-e by handing each part of infNFe to a dedicated
 * sub-validator and merging their error lists into this validator's own. The order is fixed:
 * identification, issuer, recipient, payment, the referenced notes held in ide, every item
 * (detail, then product), transport when present, delivery, pickup, totals, and finally the due
 * date of each billing installment. Each sub-validator is a singleton Spring bean reused across
 * documents, so each one is reset just before it is used. isValid returns true only when the
 * merged list ends up empty.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Classe responsavel pelas validacoes de regra de negocio que envolvem dados da NF-e.
 *
 * Todos os validadores especificos devem ser injetados nesta classe. As
 * validações devem <b>NÃO UTILIZAR o schema XSD</b>, e deve, <b>SOMENTE</b> conter
 * regras de negócio sobre os campos na nota fiscal eletrônica.
 */
@Component
public class NfeBusinessValidator extends AbstractValidator<TNFe> {

    /**
     * Sub-validators, one per NF-e group. isValid feeds each one its slice of infNFe and copies in
     * its errors only when that validator reports a failure.
     */
    @Autowired
    private IdeValidator ideValidator;

    @Autowired
    private EmitenteValidator emitenteValidator;

    @Autowired
    private DestinatarioValidator destinatarioValidator;

    @Autowired
    private RefNFValidator refNfValidator;

    @Autowired
    private DetalhamentoValidator detalhamentoValidator;

    @Autowired
    private PagamentoValidator pagamentoValidator;

    @Autowired
    private ProdutoValidator produtoValidator;

    @Autowired
    private TransportadorValidator transportadorValidator;

    @Autowired
    private EntregaNfValidator entregaNfValidator;

    @Autowired
    private RetiradaNfValidator retiradaNfValidator;

    @Autowired
    TotalValidator totalValidator;

    @Override
    public boolean isValid(TNFe nfe){

        // This validator is reset first, then each sub-validator right before its own use, so a
        // shared bean does not carry state from an earlier document into this result.
        this.reset();
        this.ideValidator.reset();

        TNFe.InfNFe infNFe = nfe.getInfNFe();

        if(!this.ideValidator.isValid(infNFe.getIde())){
            this.errors.addAll(this.ideValidator.getErros());
        }

        this.emitenteValidator.reset();
        if(!this.emitenteValidator.isValid(infNFe.getEmit())){
            errors.addAll(this.emitenteValidator.getErros());
        }

        this.destinatarioValidator.reset();
        if(!this.destinatarioValidator.isValid(infNFe.getDest())){
            errors.addAll(this.destinatarioValidator.getErros());
        }

        TNFe.InfNFe.Pag pagamento = infNFe.getPag();
        this.pagamentoValidator.reset();
        if(!this.pagamentoValidator.isValid(pagamento)){
            this.errors.addAll(this.pagamentoValidator.getErros());
        }

        //REF NF VALIDATOR
        this.refNfValidator.reset();
        // The referenced documents live inside ide, so they are read from there rather than from
        // infNFe directly.
        if(!this.refNfValidator.isValid(infNFe.getIde().getNFref())){
            this.errors.addAll(this.refNfValidator.getErros());
        }

        //Valida Detalhamentos
        List<TNFe.InfNFe.Det> dets = infNFe.getDet();
        // A note with no items records 2000 but does not stop. The loop below then runs zero
        // times, and the later groups are still checked.
        if(dets.isEmpty()){
            this.addError(2000);
        }

        for ( Integer i = 0; i < dets.size(); i++ ) {
            TNFe.InfNFe.Det det = dets.get(i);
            // This is the item identifier used in error messages: the numeric cProd when it
            // parses, otherwise the zero-based position. For example, the second item with cProd
            // "123" reports 123, and with cProd "A1" it reports 1. Any exception, including one
            // from a null cProd, falls back silently.
            long codprod = i;

            try {
                codprod = Long.parseLong(det.getProd().getCProd());
            } catch (Exception ex) {
                //Desconsidera a exceção.
            }

            this.detalhamentoValidator.reset();
            if (!this.detalhamentoValidator.isValid(det, codprod)) {
                this.errors.addAll(this.detalhamentoValidator.getErros());
            }

            this.produtoValidator.reset();
            if (!this.produtoValidator.isValid(det.getProd(), codprod, infNFe, det.getImposto())) {
                this.errors.addAll(this.produtoValidator.getErros());
            }
        }

        TNFe.InfNFe.Transp transp = infNFe.getTransp();
        this.transportadorValidator.reset();
        // Transport is optional, so a null transp is skipped, although its validator has still
        // been reset.
        if(ValidatorUtils.notNull(transp)
                && !this.transportadorValidator.isValid(transp)){
            this.errors.addAll(this.transportadorValidator.getErros());
        }

        this.entregaNfValidator.reset();
        if(!this.entregaNfValidator.isValid(infNFe.getEntrega())){
            this.errors.addAll(this.entregaNfValidator.getErros());
        }

        this.retiradaNfValidator.reset();
        if(!this.retiradaNfValidator.isValid(infNFe.getRetirada())){
            this.errors.addAll(this.retiradaNfValidator.getErros());
        }

        this.totalValidator.reset();
        if(!this.totalValidator.isValid(infNFe)){
            this.errors.addAll(this.totalValidator.getErros());
        }

        TNFe.InfNFe.Cobr cobranca = infNFe.getCobr();
        if(ValidatorUtils.notNull(cobranca)){
            List<TNFe.InfNFe.Cobr.Dup> duplicatas = cobranca.getDup();
            if(ValidatorUtils.notEmpty(duplicatas)){

                for(TNFe.InfNFe.Cobr.Dup dup: duplicatas){

                    // The due date must be yyyy-MM-dd with a year from 2000 to 2099. February 29
                    // passes only in leap years of that range, and days are limited to each
                    // month's length.
                    RegexValidator validator = new RegexValidator(
                            "(((20(([02468][048])|([13579][26]))-02-29))|(20[0-9][0-9])-((((0[1-9])|(1[0-2]))-((0[1-9])|(1\\d)|(2[0-8])))|((((0[13578])|(1[02]))-31)|(((0[1,3-9])|(1[0-2]))-(29|30)))))");
                    if(!validator.isValid(dup.getDVenc())){
                        // This is added once per failing installment, so the same code can appear
                        // several times.
                        addError(9101);
                    }
                }
            }
        }

        return this.errors.isEmpty();
    }
}
