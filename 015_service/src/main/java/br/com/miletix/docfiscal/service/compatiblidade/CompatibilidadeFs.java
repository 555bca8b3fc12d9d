/*
 * Exposes POST endpoints under "compatibilidade" that return incompatibility data as JSON by
 * delegating to CompatibilidadeBs, with one endpoint also reporting server status from
 * ConfiguracaoBs. The controller keeps no state of its own beyond the two injected services, so
 * calls need no particular order.
 */
package br.com.miletix.docfiscal.service.compatiblidade;

import br.com.miletix.docfiscal.domain.compatibilidade.CompatibilidadeBs;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.service.DocfiscalFrontServiceControler;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("compatibilidade")
public class CompatibilidadeFs extends DocfiscalFrontServiceControler {

    @Autowired
    private CompatibilidadeBs compatibilidadeBs;

    @Autowired
    private ConfiguracaoBs configuracaoBs;

    @RequestMapping(value = "listarIncompatibilidade", method = RequestMethod.POST)
    public @ResponseBody
    ListModel listarIncompatibilidade() {
        return compatibilidadeBs.listarIncompatibilidades();
    }

    @RequestMapping(value = "listarIncompatibilidadeWta", method = RequestMethod.POST)
    public @ResponseBody
    ListModel listarIncompatibilidadeWta() {
        // Jackson's convertValue maps whatever listarIncompatibilidadeWta returns onto ListModel
        // by property names, so that result's properties must match ListModel's or the conversion
        // throws at request time.
        return new ObjectMapper().convertValue(compatibilidadeBs.listarIncompatibilidadeWta(), ListModel.class);
    }

    @RequestMapping(value = "verificarExistenciaIncompatibilidade", method = RequestMethod.POST)
    public @ResponseBody
    Model verificarExistenciaIncompatibilidade() {
        // The server status flag is added under the key "servidorAtivo" to the model from
        // existeDependencia, so one response carries both the dependency check and whether the
        // server is active.
        return compatibilidadeBs.existeDependencia().add("servidorAtivo", configuracaoBs.servidorAtivo());
    }
}
