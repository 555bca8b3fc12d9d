/*
 * Accepts a POST listing CTe identifiers, sends a delivery-proof event for each through
 * ComprovanteEntregaCteBs one at a time, and answers with a RetornoEvento body. The HTTP status is
 * 200 on every path, so clients must read the outcome from the body. gerarRetorno turns a chosen
 * status into that body's success flag, message and error list.
 */
package br.com.miletix.docfiscal.service.comprventregacte;

import br.com.miletix.docfiscal.domain.conhecimentotransporte.comproventrega.ComprovanteEntregaCteBs;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.comproventrega.IdentificadorEventoComprovanteEntregaCTe;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.comproventrega.RetornoEvento;
import br.com.miletix.docfiscal.service.DocfiscalFrontServiceControler;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/eventoentregacte")
public class ComprovanteEntregaCTeFs extends DocfiscalFrontServiceControler {

	private static Logger log = LoggerFactory.getLogger(ComprovanteEntregaCTeFs.class);

	@Autowired
	private ComprovanteEntregaCteBs comprovanteEntregaCteBs;

	@RequestMapping(method = RequestMethod.POST)
	public @ResponseBody ResponseEntity<RetornoEvento> obterComprovanteEntrega(
			@RequestBody IdentificadorEventoComprovanteEntregaCTe dados) {

		log.debug("Enviar o evento de comprovante de Entrega do CTe");

		// CollectionUtils.isEmpty treats null as empty, so a missing or empty list sends nothing
		// and returns a body with error "500" and a null message.
		if (CollectionUtils.isEmpty(dados.getIdentificadores())) {
			return new ResponseEntity<>(gerarRetorno(HttpStatus.INTERNAL_SERVER_ERROR, null), HttpStatus.OK);
		}

		log.debug("Enviando o evento de comprovante de Entrega do CTe");

		try {
			// Identifiers are sent in list order; the first exception ends the loop, so earlier
			// identifiers stay sent, later ones are skipped, and the body reports "400" with the
			// exception's message.
			for (String identificador : dados.getIdentificadores()) {
				comprovanteEntregaCteBs.enviar(identificador);
			}
		} catch (Exception e) {
			return new ResponseEntity<>(gerarRetorno(HttpStatus.BAD_REQUEST, e.getMessage()), HttpStatus.OK);
		}

		log.debug("Enviado o evento de comprovante de Entrega do CTe");

		return new ResponseEntity<>(gerarRetorno(HttpStatus.OK, null), HttpStatus.OK);
	}

	private RetornoEvento gerarRetorno(HttpStatus status, String erro) {

		RetornoEvento retorno = new RetornoEvento();
		List<String> erros = new ArrayList<>();

		// For BAD_REQUEST this yields erros ["400"], sucesso false and the given message; for OK,
		// erros stays empty and mensagem is the reason phrase "OK".
		if (!status.equals(HttpStatus.OK)) {

			erros.add(String.valueOf(status.value()));

			retorno.setSucesso(false);
			retorno.setMensagem(erro);
		} else {

			retorno.setSucesso(true);
			retorno.setMensagem(status.getReasonPhrase());
		}

		// The error list is always set, so clients get an empty list on success rather than null.
		retorno.setErros(erros);

		return retorno;
	}
}
