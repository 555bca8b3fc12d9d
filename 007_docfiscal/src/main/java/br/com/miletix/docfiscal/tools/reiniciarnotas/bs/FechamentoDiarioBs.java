/*
 * Calls NfeBs.reiniciarNfsPendentes with local rejection 1007 for each filial that has a
 * certificate. It does so only when the daily-closing routines are enabled, the filial's state is
 * outside its closing window, and the rejected-note count query returns more than zero.
 */
package br.com.miletix.docfiscal.tools.reiniciarnotas.bs;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.nfe.bs.NfeBs;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FechamentoDiarioBs extends BusinessService{

    @Autowired
    private ConfiguracaoBs configuracaoBs;
    @Autowired
    private NfeBs nfeBs;

    private static final Logger logger = LoggerFactory.getLogger(FechamentoDiarioBs.class);

    public void reiniciarNotasRejeitadas() {
        if(configuracaoBs.validarRotinasFechamentoDiario()) {
            ListModel certificado = configuracaoBs.listarCertificado();
            for (Model model : certificado) {
                String codigoFilial = model.getStr("codfilial");
                // TUf.valueOf needs uf to match an enum constant name exactly; otherwise it throws
                // IllegalArgumentException, which is not caught here and ends the loop for the
                // remaining filiais.
                TUf ufFilial = TUf.valueOf(model.getStr("uf"));

                // The count query takes no filial parameter, and short-circuit evaluation means it
                // runs only for filiais outside the closing window.
                if(!configuracaoBs.isHorarioFechamentoDia(ufFilial) && possuiRejeicoes()) {
                    logger.info("Reiniciando as notas rejeitadas no horário de fechamento diário com a rejeição local 1007. Filial: " + codigoFilial);
                    nfeBs.reiniciarNfsPendentes(codigoFilial, 1007);
                    logger.info("Reiniciado as notas rejeitadas no horário de fechamento diário com a rejeição local 1007. Filial: " + codigoFilial);
                }
            }
        }
    }

    private boolean possuiRejeicoes() {
        try {
            return findOracle("consulta-total-notas-rejeitadas-fechamento-diario.sql").getLong("total") > 0;
        }catch (Exception e) {
            logger.error("Erro ao executar a consulta de notas rejeitadas do fechamento diário. " + e);
            return false;
        }
    }
}
