/*
 * Answers GET on licenca/status with the status model from the injected LicencaBs, serialized as
 * the response body. No request input is read.
 */
package br.com.miletix.docfiscal.service.licenca;

import br.com.miletix.docfiscal.licenca.LicencaBs;
import br.com.miletix.docfiscal.service.DocfiscalFrontServiceControler;
import br.com.miletix.pcf.basic.models.Model;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("licenca")
public class LicencaFs extends DocfiscalFrontServiceControler {

	@Autowired
	private LicencaBs licencaBs;

	@ResponseBody
	@RequestMapping(value = "status", method = RequestMethod.GET)
	public Model statusLicenca() {

		return this.licencaBs.getStatusMsg();
	}

}
