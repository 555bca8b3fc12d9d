package br.com.miletix.docfiscal.domain.certificado;

/**
 * Origem do certificado de uma filial: arquivo PKCS12 (A1) informado no cadastro, ou certificado
 * instalado no Windows e usado pelo serviço .NET local.
 */
public enum TipoCertificado {

	ARQUIVO, WINDOWS;

}
