package br.com.miletix.docfiscal.domain.nfe.bs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmeren.winthor.framework.commons.errors.UmbrellaException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseErrorHandler;

/**
 * Turns an error reply of the WTA (4xx or 5xx) into an UmbrellaException carrying the reply's
 * status, its message and its error codes (JSON fields "message" and "erros"). A body that is not
 * JSON becomes the message itself.
 */
public class RestTemplateResponseErrorHandler implements ResponseErrorHandler {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	@Override
	public boolean hasError(ClientHttpResponse response) throws IOException {
		return response.getStatusCode().isError();
	}

	@Override
	public void handleError(ClientHttpResponse response) throws IOException {
		int status = response.getRawStatusCode();
		String corpo = response.getBody() == null ? "" : IOUtils.toString(response.getBody(), StandardCharsets.UTF_8);
		String mensagem = "Erro " + status + " no serviço do WTA";
		List<String> erros = new ArrayList<>();
		try {
			JsonNode json = MAPPER.readTree(corpo);
			if (json != null && json.hasNonNull("message")) {
				mensagem = json.get("message").asText();
			}
			if (json != null && json.has("erros")) {
				for (JsonNode erro : json.get("erros")) {
					erros.add(erro.asText());
				}
			}
		} catch (IOException e) {
			if (!corpo.trim().isEmpty()) {
				mensagem = corpo.trim();
			}
		}
		throw new UmbrellaException(mensagem, erros, status);
	}
}
