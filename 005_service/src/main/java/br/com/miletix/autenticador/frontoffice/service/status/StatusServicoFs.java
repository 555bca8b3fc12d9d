/*
 * A GET endpoint at /status/listarInfoStatus returns the connectivity status list built by
 * ConectividadeBs, with no processing in the controller.
 */
package br.com.miletix.autenticador.frontoffice.service.status;

import br.com.miletix.autenticador.framework.core.datasource.BusinessService;
import br.com.miletix.autenticador.frontoffice.domain.conectividade.ConectividadeBs;
import br.com.miletix.pcf.basic.models.ListModel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/status")
public class StatusServicoFs extends BusinessService {
	
	@Autowired
	ConectividadeBs conectividadeBs;
	
	@ResponseBody
	@RequestMapping(value = "/listarInfoStatus", method = RequestMethod.GET)
	public ListModel getStatusConectividade(){
		return this.conectividadeBs.getStatusConectividade();
	}
}
