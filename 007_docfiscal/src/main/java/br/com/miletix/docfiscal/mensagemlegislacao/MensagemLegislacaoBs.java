/*
 * Builds a model for the UI holding an HTML-prefixed alert text and a flag telling whether to show
 * it. The text is fixed, while the flag is recomputed on each call: it is true only before a fixed
 * cutoff instant and when at least one branch listed by configuracaoBs has estado "PA".
 */
package br.com.miletix.docfiscal.mensagemlegislacao;

import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MensagemLegislacaoBs extends BusinessService {

    @Autowired private ConfiguracaoBs configuracaoBs;

    /**
     * Icon and label markup placed in front of the message text when getMensagem assembles the
     * "mensagem" entry.
     */
    String HTML = "<span class=\"fa fa-warning\"></span><label>  Alerta:</label> ";

    public Model getMensagem() {

        String MENSAGEM = " A partir do dia 2 de setembro as Notas Fiscais Eletrônicas (NF-e)" +
                " emitidas por contribuintes do Pará," +
                " passarão a ser autorizadas por meio da SEFAZ Virtual do Rio Grande do Sul (SVRS)";

        Model model = Models.newModel();
        // Because the flag is evaluated per request, the alert stops showing by itself once the
        // cutoff passes, with no change to the message.
        model.add("exibirMsg", validarExibicaoMensagemPara());
        model.add("mensagem", HTML+MENSAGEM);
        return model;
    }

    private boolean validarExibicaoMensagemPara() {
        final Calendar dataInicioLegislacao = GregorianCalendar.getInstance();
        // Calendar months are zero-based, so the month argument 8 selects the ninth month; hour,
        // minute and second are set to zero.
        dataInicioLegislacao.set(2019, 8, 3, 0, 0, 0);
        boolean retorno = false;

        if (new Date().before(dataInicioLegislacao.getTime())) {
            final ListModel estados = configuracaoBs.listarFilial();
            // A null branch list leaves the result false, as does a list with no "PA" entry; the
            // loop stops at the first match.
            if (ValidatorUtils.notNull(estados)) {
                for (Model estado : estados) {
                    if ("PA".equals(estado.getStr("estado"))) {
                        retorno = true;
                        break;
                    }
                }
            }
        }
        return retorno;
    }

}
