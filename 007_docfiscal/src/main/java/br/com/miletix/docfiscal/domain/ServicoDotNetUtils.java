/*
 * Asks the local .NET signing service for its certificate list and turns the XML reply into a list
 * of models. buscarCertificadosServicoDotNet connects through RequestDotNetService, sends the
 * request, always closes the socket, and unmarshals the XML with JAXB.
 * montarListaPropriedadesCertificados and mapearPropriedadesCertificado then turn each
 * certificate's key/value pairs into a Model. A reformatted expiry date and the data built by
 * CertificateUtils are added to each one. The caller can tell failure from no result: null means
 * an error, an empty list means the service could not be reached.
 */
package br.com.miletix.docfiscal.domain;

import br.com.miletix.docfiscal.domain.certificado.CertificateUtils;
import br.com.miletix.docfiscal.domain.certificado.dotnet.ArrayOfArrayOfCertificateProperty;
import br.com.miletix.docfiscal.domain.certificado.dotnet.ArrayOfArrayOfCertificateProperty.ArrayOfCertificateProperty;
import br.com.miletix.docfiscal.domain.certificado.dotnet.ArrayOfArrayOfCertificateProperty.ArrayOfCertificateProperty.CertificateProperty;
import br.com.miletix.docfiscal.domain.certificado.dotnet.ObjectFactory;
import br.com.miletix.docfiscal.framework.util.DateUtils;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.xml.transform.StringSource;

public final class ServicoDotNetUtils
{

	private static final Logger log = LoggerFactory.getLogger(ServicoDotNetUtils.class);

	/**
	 * Returns null on any exception, including an "ERRO:" reply. If the connection fails, retorno
	 * stays "" and certificados stays null, so an empty list comes back instead.
	 */
	public static ListModel buscarCertificadosServicoDotNet(boolean filtrarCnpj) {
		String retorno = "";
		try {
			ArrayOfArrayOfCertificateProperty certificados = null;
			RequestDotNetService requestDotNet = new RequestDotNetService();
			if (requestDotNet.conectar()) {
				try {
					// executar a pesquisa dos certificados no serviço .net
					retorno = requestDotNet.buscarCertificados();
					// A reply that starts with "ERRO:" is not XML, so unmarshalling is skipped and
					// the reply is handled after the socket is closed.
					if (!retorno.startsWith("ERRO:")) {
						certificados = carregarListaCertificadosJaxB(retorno);
					}
				} finally {
					// Closes the socket in finally so it is released even when the request or the
					// unmarshalling throws.
					requestDotNet.fechar();
				}
			}
			
			if (retorno.startsWith("ERRO:")) {
				// "ERRO: certificado ausente" becomes "certificado ausente". The exception thrown
				// below is caught by the outer handler, so it is only logged and the method
				// returns null.
				retorno = retorno.replace("ERRO:", "").trim();
				log.error("Erro ao obter certificados do serviço DotNet: " + retorno);
				throw new RuntimeException(retorno);				
			}

			return montarListaPropriedadesCertificados(certificados, filtrarCnpj);	
		} catch (Exception e)
		{
			// Logged at debug level because a missing .NET service is an expected case in which
			// the caller uses its default certificate source.
			log.debug("Não foi possível conectar no serviço DotNet. Continuar usando serviço padrão.", e);
		}
		return null;
	}
	
	private static ArrayOfArrayOfCertificateProperty carregarListaCertificadosJaxB(String xml) {
		try
		{
			ObjectFactory factory = new ObjectFactory();

			// Builds the JAXB context from the package of the generated ObjectFactory, so every
			// generated certificate class in that package can be bound.
			JAXBContext context = JAXBContext.newInstance(factory.getClass().getPackage().getName());

			Unmarshaller um = context.createUnmarshaller();
			ArrayOfArrayOfCertificateProperty arrayStructures = (ArrayOfArrayOfCertificateProperty) um.unmarshal(new StringSource(xml));
			return arrayStructures;
		}
		catch (JAXBException e)
		{
			// Wraps the checked JAXBException so that it reaches the catch-all handler in
			// buscarCertificadosServicoDotNet, which then returns null.
			throw new RuntimeException(e);
		} 
	}
	
	private static ListModel montarListaPropriedadesCertificados(ArrayOfArrayOfCertificateProperty certificados, boolean filtrarCnpj)
	{
		ListModel listaProprieades = Models.newListModel();
		
		if (certificados == null) {
			return listaProprieades;
		}
		
		List<ArrayOfCertificateProperty> listCertificados = certificados.getArrayOfCertificateProperty();
		
		Iterator<ArrayOfCertificateProperty> iterCertificados = listCertificados.iterator();
		
		while (iterCertificados.hasNext()) {
			Model propsCertificado = mapearPropriedadesCertificado(iterCertificados.next());
			// When filtrarCnpj is true, any certificate without a "cnpj" key after mapping is
			// dropped from the result.
			if (filtrarCnpj && !propsCertificado.containsKey("cnpj"))
			{
				continue;
			}
			listaProprieades.add(propsCertificado);
		}
		return listaProprieades;
	}
	
	private static Model mapearPropriedadesCertificado(ArrayOfCertificateProperty certificateProps) {
		
		Model propertiesModel = Models.newModel();
		
		if (certificateProps == null) {
			return propertiesModel;
		}
		
		List<CertificateProperty> propriedades = certificateProps.getCertificateProperty();
		Iterator<CertificateProperty> iter = propriedades.iterator();
		while (iter.hasNext()) {
			CertificateProperty property = iter.next();
			// Keys are lowercased, so a reply key "CNPJ" or "Validade" is read later as "cnpj" or
			// "validade".
			String propertyName = property.getKey().toLowerCase();
			String propertyValue = property.getValue();
			propertiesModel.add(propertyName, propertyValue);
		}
		
		String alias = propertiesModel.getStr("alias");
		String cnpj = propertiesModel.getStr("cnpj");
		String validade = null;
		
		try 
		{
			// Parses the raw expiry value in ISO-8601 date form and rewrites it in the localized
			// display pattern. A missing or unparseable value only logs a warning and leaves
			// validade null.
			Date parsedDate = new SimpleDateFormat(DateUtils.PATTERN_ISO_8601_DATE).parse(propertiesModel.getStr("validade"));
			validade = new SimpleDateFormat(DateUtils.PATTERN_DATA_LOCALIZADO).format(parsedDate); 			
		} catch (Exception e)
		{
			log.warn("Erro ao buscar validade {}", propertiesModel);
		}
		
		// Writes the reformatted date, or null if parsing failed, under the same key that held the
		// raw value.
		propertiesModel.add("validade", validade);
		
		String serial = propertiesModel.getStr("serial");
		// The display value sent to the certificate selector is built from alias, serial, cnpj and
		// the already reformatted expiry date, so it shows the localized date.
		JSONObject selectValue = CertificateUtils.mapCertificateData(alias, serial, cnpj, validade);
		propertiesModel.add("certificado", selectValue.toString());
		propertiesModel.add("certificadoInfo", CertificateUtils.mountCertificateInfo(".NET", alias, cnpj, validade));

		log.debug("Propriedades do certificado .net: {}" , propertiesModel.toString());
		return propertiesModel;
	}
}
