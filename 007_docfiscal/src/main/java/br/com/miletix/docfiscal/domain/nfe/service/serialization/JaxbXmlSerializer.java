package br.com.miletix.docfiscal.domain.nfe.service.serialization;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

import org.springframework.oxm.XmlMappingException;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;
import org.springframework.xml.transform.StringResult;
import org.springframework.xml.transform.StringSource;

/**
 * Converte objetos JAXB em XML e de volta com o Jaxb2Marshaller em uso (o padrão da aplicação, ou o
 * que o serviço definiu com setMarshaller). Um objeto de classe que o marshaller não conhece é
 * escrito com um contexto JAXB da própria classe.
 */
public class JaxbXmlSerializer {

	private Jaxb2Marshaller marshaller;

	public JaxbXmlSerializer() {
	}

	public JaxbXmlSerializer(Jaxb2Marshaller marshaller) {
		this.marshaller = marshaller;
	}

	public Jaxb2Marshaller getMarshaller() {
		return marshaller;
	}

	public void setMarshaller(Jaxb2Marshaller marshaller) {
		this.marshaller = marshaller;
	}

	/**
	 * XML do objeto (um JAXBElement ou uma classe @XmlRootElement).
	 */
	public String getXml(Object objeto) {
		StringResult result = new StringResult();
		try {
			if (marshaller == null) {
				throw new IllegalStateException("Nenhum marshaller definido");
			}
			marshaller.marshal(objeto, result);
			return result.toString();
		} catch (XmlMappingException | IllegalStateException e) {
			Class<?> tipo = objeto instanceof JAXBElement ? ((JAXBElement<?>) objeto).getDeclaredType() : objeto.getClass();
			try {
				result = new StringResult();
				JAXBContext.newInstance(tipo).createMarshaller().marshal(objeto, result);
				return result.toString();
			} catch (JAXBException e2) {
				e.addSuppressed(e2);
				throw e;
			}
		}
	}

	/**
	 * Objeto lido do XML; um JAXBElement é desembrulhado no seu valor.
	 */
	public Object transformXmlToBean(String xml) {
		Object objeto = marshaller.unmarshal(new StringSource(xml));
		return objeto instanceof JAXBElement ? ((JAXBElement<?>) objeto).getValue() : objeto;
	}
}
