package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.nf.envi.ObjectFactory;
import br.com.miletix.docfiscal.domain.nf.envi.TEndereco;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.domain.nfe.service.validation.ValidationError;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.CidadeIBGEValidation.TipoRetornoValidacaoCidade;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Regras de validação local que reprovam uma NF-e, pelos validadores montados como a aplicação os
 * monta (beans do pacote impl).
 */
class ValidacaoNotaTest {

	static AnnotationConfigApplicationContext ctx;

	@BeforeAll
	static void iniciar() {
		ctx = new AnnotationConfigApplicationContext(ValidacaoNotaTest.class.getPackage().getName());
	}

	@AfterAll
	static void fechar() {
		ctx.close();
	}

	private static List<Integer> codigos(List<ValidationError> erros) {
		return erros.stream().map(ValidationError::getCode).collect(Collectors.toList());
	}

	private static TNFe.InfNFe.Dest destinatario(String cMun, String email) {
		TEndereco ender = new TEndereco();
		ender.setXLgr("RUA DAS FLORES");
		ender.setNro("100");
		ender.setXBairro("CENTRO");
		ender.setCMun(cMun);
		ender.setXMun("SAO PAULO");
		ender.setUF(TUf.SP);
		ender.setCEP("01310100");
		ender.setCPais("1058");
		ender.setXPais("BRASIL");
		TNFe.InfNFe.Dest dest = new TNFe.InfNFe.Dest();
		dest.setCNPJ("11444777000161");
		dest.setXNome("CLIENTE EXEMPLO LTDA");
		dest.setIE("ISENTO");
		dest.setEmail(email);
		dest.setEnderDest(ender);
		return dest;
	}

	@Test
	void destinatarioComMunicipioDeOutraUfOuDigitoErradoOuEmailInvalidoReprovaANota() {
		DestinatarioValidator validator = ctx.getBean(DestinatarioValidator.class);

		validator.reset();
		assertTrue(validator.isValid(destinatario("3550308", "compras@cliente.example")), () -> validator.getErros().toString());

		validator.reset();
		assertFalse(validator.isValid(destinatario("3304557", "compras@cliente.example")));
		assertEquals(List.of(5013), codigos(validator.getErros()));

		validator.reset();
		assertFalse(validator.isValid(destinatario("3550309", "compras@cliente")));
		assertEquals(List.of(5014, 5020), codigos(validator.getErros()));
	}

	@Test
	void destinatarioComCodigoDoMunicipioNaoNumericoReprovaComOCodigoDoMunicipio() {
		DestinatarioValidator validator = ctx.getBean(DestinatarioValidator.class);

		validator.reset();
		assertFalse(validator.isValid(destinatario("SP", "compras@cliente.example")));
		assertTrue(codigos(validator.getErros()).contains(5012), () -> validator.getErros().toString());
	}

	@Test
	void impostoDoItemComIcms10InvalidoESemGrupoCofinsReprovaComOCodigoDoProduto() {
		TNFe.InfNFe.Det.Imposto.ICMS.ICMS10 icms10 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS10();
		icms10.setOrig("0");
		icms10.setCST("10");
		icms10.setModBC("3");
		icms10.setVBC("100.5");
		icms10.setPICMS("18.00");
		icms10.setVICMS("18.09");
		icms10.setModBCST("4");
		icms10.setPMVAST("40.00");
		icms10.setVBCST("140.70");
		icms10.setPICMSST("18.00");
		icms10.setVICMSST("7.24");
		TNFe.InfNFe.Det.Imposto.ICMS icms = new TNFe.InfNFe.Det.Imposto.ICMS();
		icms.setICMS10(icms10);
		TNFe.InfNFe.Det.Imposto imposto = new TNFe.InfNFe.Det.Imposto();
		ObjectFactory factory = new ObjectFactory();
		imposto.getContent().add(factory.createTNFeInfNFeDetImpostoICMS(icms));
		imposto.getContent().add(factory.createTNFeInfNFeDetImpostoCOFINS(new TNFe.InfNFe.Det.Imposto.COFINS()));

		ImpostoValidator validator = ctx.getBean(ImpostoValidator.class);
		assertFalse(validator.isValid(imposto, 1234L));
		assertEquals(List.of(15608, 16050), codigos(validator.getErros()));
		assertTrue(validator.getErros().stream().allMatch(e -> e.getCodigoAuxiliar() == 1234L));

		icms10.setVBC("100.50");
		imposto.getContent().remove(1);
		assertTrue(validator.isValid(imposto, 1234L), () -> validator.getErros().toString());
	}

	@Test
	void impostoDeImportacaoValidoDepoisDeUmItemComImpostoDeImportacaoInvalidoPassa() {
		ObjectFactory factory = new ObjectFactory();
		TNFe.InfNFe.Det.Imposto.II iiGrande = new TNFe.InfNFe.Det.Imposto.II();
		iiGrande.setVBC("12345678901234.00");
		TNFe.InfNFe.Det.Imposto invalido = new TNFe.InfNFe.Det.Imposto();
		invalido.getContent().add(factory.createTNFeInfNFeDetImpostoII(iiGrande));
		TNFe.InfNFe.Det.Imposto.II ii = new TNFe.InfNFe.Det.Imposto.II();
		ii.setVBC("100.00");
		ii.setVDespAdu("0");
		ii.setVII("10.00");
		ii.setVIOF("0");
		TNFe.InfNFe.Det.Imposto valido = new TNFe.InfNFe.Det.Imposto();
		valido.getContent().add(factory.createTNFeInfNFeDetImpostoII(ii));

		ImpostoValidator validator = ctx.getBean(ImpostoValidator.class);
		assertFalse(validator.isValid(invalido, 1L));
		assertTrue(validator.isValid(valido, 2L), () -> validator.getErros().toString());
	}

	@Test
	void codigoIbgeDoMunicipioPeloPrefixoDaUfEDigitoVerificador() {
		assertEquals(TipoRetornoValidacaoCidade.VALIDO, CidadeIBGEValidation.codigoCidadeIBGEIsValid(3304557L, TUf.RJ));
		assertEquals(TipoRetornoValidacaoCidade.VALIDO, CidadeIBGEValidation.codigoCidadeIBGEIsValid(4305871L, TUf.RS));
		assertEquals(TipoRetornoValidacaoCidade.CODIGO_IBGE_INVALIDO, CidadeIBGEValidation.codigoCidadeIBGEIsValid(3304550L, TUf.RJ));
		assertEquals(TipoRetornoValidacaoCidade.CIDADE_NAO_PERTENCE_ESTADO, CidadeIBGEValidation.codigoCidadeIBGEIsValid(3304557L, TUf.SP));
		assertEquals(TipoRetornoValidacaoCidade.CODIGO_CIDADE_INVALIDO, CidadeIBGEValidation.codigoCidadeIBGEIsValid(-1L, TUf.SP));
		assertEquals(TipoRetornoValidacaoCidade.SIGLA_UF_INVALIDO, CidadeIBGEValidation.codigoCidadeIBGEIsValid(3304557L, null));
		assertEquals(TipoRetornoValidacaoCidade.VALIDO, CidadeIBGEValidation.codigoCidadeIBGEIsValid(9999999L, TUf.EX));
	}

	@Test
	void dataHoraDoEventoEEmailNoFormatoDoLeiaute() {
		DateHourValidator dataHora = new DateHourValidator();
		assertTrue(dataHora.isValid("2024-02-29T10:15:00-03:00"));
		assertFalse(dataHora.isValid("2023-02-29T10:15:00-03:00"));
		assertFalse(dataHora.isValid("2024-01-31T10:15:00"));
		assertFalse(dataHora.isValid(null));
		EmailValidator email = new EmailValidator();
		assertTrue(email.isValid("nfe@empresa.example"));
		assertFalse(email.isValid("nfe@empresa"));
	}
}
