package br.com.miletix.docfiscal.domain.configuracao;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java de anonymous complex type.
 * <p>
 * <p>O seguinte fragmento do esquema especifica o conteúdo esperado contido neste
 * classe.
 * <p>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="DiretorioPadrao" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="DiretorioBackup" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="IntervaloTesteConexaoBanco" type="{http://www.w3.org/2001/XMLSchema}byte"/>
 *         &lt;element name="IntervaloValidacao" type="{http://www.w3.org/2001/XMLSchema}byte"/>
 *         &lt;element name="IntervaloLeituraBanco" type="{http://www.w3.org/2001/XMLSchema}byte"/>
 *         &lt;element name="IntervaloEnvioSEFAZ" type="{http://www.w3.org/2001/XMLSchema}byte"/>
 *         &lt;element name="IntervaloBuscaRetorno" type="{http://www.w3.org/2001/XMLSchema}byte"/>
 *         &lt;element name="DiretorioNFePDF" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="DiretorioCTePDF" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="TotalNFeLote" type="{http://www.w3.org/2001/XMLSchema}byte"/>
 *         &lt;element name="TotalNFeLoteDPEC" type="{http://www.w3.org/2001/XMLSchema}byte"/>
 *         &lt;element name="TotalNFeBuscar" type="{http://www.w3.org/2001/XMLSchema}byte"/>
 *         &lt;element name="TotalDiasNFe" type="{http://www.w3.org/2001/XMLSchema}byte"/>
 *         &lt;element name="TotalCTeLote" type="{http://www.w3.org/2001/XMLSchema}byte"/>
 *         &lt;element name="TotalCTeBuscar" type="{http://www.w3.org/2001/XMLSchema}byte"/>
 *         &lt;element name="TotalDiasCTe" type="{http://www.w3.org/2001/XMLSchema}byte"/>
 *         &lt;element name="TotalMDFeLote" type="{http://www.w3.org/2001/XMLSchema}byte"/>
 *         &lt;element name="TotalMDFeBuscar" type="{http://www.w3.org/2001/XMLSchema}byte"/>
 *         &lt;element name="TotalDiasMDFe" type="{http://www.w3.org/2001/XMLSchema}byte"/>
 *         &lt;element name="ServidorBancoNFe" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="SenhaBancoNFe" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="UsuarioBancoNFe" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="SchemaBancoNFe" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="ServidorBancoCTe" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="SenhaBancoCTe" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="UsuarioBancoCTe" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="SchemaBancoCTe" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="UsuarioProxy" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="SenhaProxy" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="EnderecoProxy" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="PortaProxy" type="{http://www.w3.org/2001/XMLSchema}byte"/>
 *         &lt;element name="QtdeEmailDia" type="{http://www.w3.org/2001/XMLSchema}short"/>
 *         &lt;element name="QtdeEmailHora" type="{http://www.w3.org/2001/XMLSchema}short"/>
 *         &lt;element name="RazaoSocialEmpresa" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="TelefoneEmpresa" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="EmailEmpresa" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="NomeEmpresa" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="WebServicePC" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="NFeAtivo" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="CTeAtivo" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="CCeAtivo" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="CLeAtivo" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="MDFeAtivo" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="ValidarCertificado" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="GeraLogNFe" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="GeraLogCTe" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="ModoDebug" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="SVCAutomatico" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="SVCNFeAutomatico" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="UtilizaCancelPorEvento" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="UtilizaCancelPorEventoCTe" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Porta" type="{http://www.w3.org/2001/XMLSchema}short"/>
 *         &lt;element name="EmailResponsavel" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="AssuntoEmailNFe" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="MensagemEmailNFe" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="AssuntoEmailNFeCanc" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="MensagemEmailNFeCanc" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="AssuntoEmailCTe" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="MensagemEmailCTe" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="AssuntoEmailCTeCanc" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="MensagemEmailCTeCanc" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="AssuntoEmailCCe" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="MensagemEmailCCe" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="NaoEnviarAnexos" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="UsuarioEmail" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="SenhaEmail" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="EmailRemetente" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="NomeRemetente" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="EnderecoSMTP" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="PortaSMTP" type="{http://www.w3.org/2001/XMLSchema}byte"/>
 *         &lt;element name="EmailResposta" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="DominioEmail" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="UsuarioProxyEmail" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="SenhaProxyEmail" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="EnderecoProxyEmail" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="PortaProxyEmail" type="{http://www.w3.org/2001/XMLSchema}byte"/>
 *         &lt;element name="PortaComunicacaoEmail" type="{http://www.w3.org/2001/XMLSchema}short"/>
 *         &lt;element name="EmailCopia" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="AtivarSSL" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "diretorioPadrao",
    "diretorioBackup",
    "intervaloTesteConexaoBanco",
    "intervaloValidacao",
    "intervaloLeituraBanco",
    "intervaloEnvioSEFAZ",
    "intervaloBuscaRetorno",
    "diretorioNFePDF",
    "diretorioCTePDF",
    "totalNFeLote",
    "totalNFeLoteDPEC",
    "totalNFeBuscar",
    "totalDiasNFe",
    "totalCTeLote",
    "totalCTeBuscar",
    "totalDiasCTe",
    "totalMDFeLote",
    "totalMDFeBuscar",
    "totalDiasMDFe",
    "servidorBancoNFe",
    "senhaBancoNFe",
    "usuarioBancoNFe",
    "schemaBancoNFe",
    "servidorBancoCTe",
    "senhaBancoCTe",
    "usuarioBancoCTe",
    "schemaBancoCTe",
    "usuarioProxy",
    "senhaProxy",
    "enderecoProxy",
    "portaProxy",
    "qtdeEmailDia",
    "qtdeEmailHora",
    "razaoSocialEmpresa",
    "telefoneEmpresa",
    "emailEmpresa",
    "nomeEmpresa",
    "webServicePC",
    "nFeAtivo",
    "cTeAtivo",
    "cCeAtivo",
    "cLeAtivo",
    "mdFeAtivo",
    "validarCertificado",
    "geraLogNFe",
    "geraLogCTe",
    "modoDebug",
    "svcAutomatico",
    "svcnFeAutomatico",
    "utilizaCancelPorEvento",
    "utilizaCancelPorEventoCTe",
    "porta",
    "emailResponsavel",
    "assuntoEmailNFe",
    "mensagemEmailNFe",
    "assuntoEmailNFeCanc",
    "mensagemEmailNFeCanc",
    "assuntoEmailCTe",
    "mensagemEmailCTe",
    "assuntoEmailCTeCanc",
    "mensagemEmailCTeCanc",
    "assuntoEmailCCe",
    "mensagemEmailCCe",
    "naoEnviarAnexos",
    "usuarioEmail",
    "senhaEmail",
    "emailRemetente",
    "nomeRemetente",
    "enderecoSMTP",
    "portaSMTP",
    "emailResposta",
    "dominioEmail",
    "usuarioProxyEmail",
    "senhaProxyEmail",
    "enderecoProxyEmail",
    "portaProxyEmail",
    "portaComunicacaoEmail",
    "emailCopia",
    "ativarSSL"
})
@XmlRootElement(name = "Configuracao")
public class ConfiguracaoGuardiao {

    // Access is FIELD, so JAXB reads and writes these fields directly and never calls the getters
    // or setters below. The XML names come only from these annotations, and matching is
    // case-sensitive. Each field must also appear by its Java field name in the class propOrder.
    // Renaming a field without updating that list makes JAXBContext creation fail. required = true
    // only shapes a generated schema and is not checked on unmarshalling unless a schema is set. A
    // missing DiretorioPadrao element therefore leaves this field null.
    @XmlElement(name = "DiretorioPadrao", required = true)
    protected String diretorioPadrao;
    @XmlElement(name = "DiretorioBackup", required = true)
    protected String diretorioBackup;
    // This field is a primitive byte. An absent IntervaloTesteConexaoBanco element leaves 0, not
    // null, so a missing value cannot be told apart from an explicit 0. Only -128 to 127 fits,
    // matching xs:byte in the schema.
    @XmlElement(name = "IntervaloTesteConexaoBanco")
    protected byte intervaloTesteConexaoBanco;
    @XmlElement(name = "IntervaloValidacao")
    protected byte intervaloValidacao;
    @XmlElement(name = "IntervaloLeituraBanco")
    protected byte intervaloLeituraBanco;
    @XmlElement(name = "IntervaloEnvioSEFAZ")
    protected byte intervaloEnvioSEFAZ;
    @XmlElement(name = "IntervaloBuscaRetorno")
    protected byte intervaloBuscaRetorno;
    @XmlElement(name = "DiretorioNFePDF", required = true)
    protected String diretorioNFePDF;
    @XmlElement(name = "DiretorioCTePDF", required = true)
    protected String diretorioCTePDF;
    // This is a primitive byte, so an absent TotalNFeLote reads as 0. Values are limited to -128
    // to 127.
    @XmlElement(name = "TotalNFeLote")
    protected byte totalNFeLote;
    // This is a primitive byte, so an absent TotalNFeLoteDPEC reads as 0. Values are limited to
    // -128 to 127.
    @XmlElement(name = "TotalNFeLoteDPEC")
    protected byte totalNFeLoteDPEC;
    @XmlElement(name = "TotalNFeBuscar")
    protected byte totalNFeBuscar;
    // This is a primitive byte, so an absent TotalDiasNFe reads as 0. Values are limited to -128
    // to 127.
    @XmlElement(name = "TotalDiasNFe")
    protected byte totalDiasNFe;
    @XmlElement(name = "TotalCTeLote")
    protected byte totalCTeLote;
    @XmlElement(name = "TotalCTeBuscar")
    protected byte totalCTeBuscar;
    @XmlElement(name = "TotalDiasCTe")
    protected byte totalDiasCTe;
    @XmlElement(name = "TotalMDFeLote")
    protected byte totalMDFeLote;
    @XmlElement(name = "TotalMDFeBuscar")
    protected byte totalMDFeBuscar;
    // TotalDiasMDFe is a primitive byte like the other totals, so an absent element gives 0.
    @XmlElement(name = "TotalDiasMDFe")
    protected byte totalDiasMDFe;
    @XmlElement(name = "ServidorBancoNFe", required = true)
    protected String servidorBancoNFe;
    // Marshalling writes this value out as ordinary element text, exactly as set.
    @XmlElement(name = "SenhaBancoNFe", required = true)
    protected String senhaBancoNFe;
    @XmlElement(name = "UsuarioBancoNFe", required = true)
    protected String usuarioBancoNFe;
    @XmlElement(name = "SchemaBancoNFe", required = true)
    protected String schemaBancoNFe;
    @XmlElement(name = "ServidorBancoCTe", required = true)
    protected String servidorBancoCTe;
    // Marshalling writes this value out as ordinary element text, exactly as set, in the same way
    // as SenhaBancoNFe.
    @XmlElement(name = "SenhaBancoCTe", required = true)
    protected String senhaBancoCTe;
    @XmlElement(name = "UsuarioBancoCTe", required = true)
    protected String usuarioBancoCTe;
    @XmlElement(name = "SchemaBancoCTe", required = true)
    protected String schemaBancoCTe;
    @XmlElement(name = "UsuarioProxy", required = true)
    protected String usuarioProxy;
    @XmlElement(name = "SenhaProxy", required = true)
    protected String senhaProxy;
    @XmlElement(name = "EnderecoProxy", required = true)
    protected String enderecoProxy;
    // PortaProxy is a primitive int, so an absent element gives 0.
    @XmlElement(name = "PortaProxy")
    protected int portaProxy;
    // QtdeEmailDia is a primitive short, so it holds only -32768 to 32767, and an absent element
    // gives 0.
    @XmlElement(name = "QtdeEmailDia")
    protected short qtdeEmailDia;
    // QtdeEmailHora is a primitive short with the same range as QtdeEmailDia, and an absent
    // element gives 0.
    @XmlElement(name = "QtdeEmailHora")
    protected short qtdeEmailHora;
    @XmlElement(name = "RazaoSocialEmpresa", required = true)
    protected String razaoSocialEmpresa;
    @XmlElement(name = "TelefoneEmpresa", required = true)
    protected String telefoneEmpresa;
    @XmlElement(name = "EmailEmpresa", required = true)
    protected String emailEmpresa;
    @XmlElement(name = "NomeEmpresa", required = true)
    protected String nomeEmpresa;
    // WebServicePC is kept as plain text, and nothing in this class checks that it parses as an
    // address.
    @XmlElement(name = "WebServicePC", required = true)
    protected String webServicePC;
    // The XML name is NFeAtivo, the field is nFeAtivo, and the getter is getNFeAtivo. Only the
    // field name counts for propOrder under FIELD access, so a rename must change propOrder, not
    // just the accessor. The flag is a String, not a boolean, and nothing here parses it, so any
    // text is accepted as read.
    @XmlElement(name = "NFeAtivo", required = true)
    protected String nFeAtivo;
    @XmlElement(name = "CTeAtivo", required = true)
    protected String cTeAtivo;
    @XmlElement(name = "CCeAtivo", required = true)
    protected String cCeAtivo;
    @XmlElement(name = "CLeAtivo", required = true)
    protected String cLeAtivo;
    // The field is mdFeAtivo, while the XML element and getter use MDFe. propOrder must keep the
    // field spelling "mdFeAtivo".
    @XmlElement(name = "MDFeAtivo", required = true)
    protected String mdFeAtivo;
    @XmlElement(name = "ValidarCertificado", required = true)
    protected String validarCertificado;
    @XmlElement(name = "GeraLogNFe", required = true)
    protected String geraLogNFe;
    @XmlElement(name = "GeraLogCTe", required = true)
    protected String geraLogCTe;
    @XmlElement(name = "ModoDebug", required = true)
    protected String modoDebug;
    @XmlElement(name = "SVCAutomatico", required = true)
    protected String svcAutomatico;
    // The field is svcnFeAutomatico, while the XML name is SVCNFeAutomatico and the getter is
    // getSVCNFeAutomatico. propOrder lists "svcnFeAutomatico", which is the field spelling that
    // must stay in step with this declaration.
    @XmlElement(name = "SVCNFeAutomatico", required = true)
    protected String svcnFeAutomatico;
    @XmlElement(name = "UtilizaCancelPorEvento", required = true)
    protected String utilizaCancelPorEvento;
    @XmlElement(name = "UtilizaCancelPorEventoCTe", required = true)
    protected String utilizaCancelPorEventoCTe;
    // Porta is a primitive short holding -32768 to 32767, and an absent element gives 0.
    @XmlElement(name = "Porta")
    protected short porta;
    @XmlElement(name = "EmailResponsavel", required = true)
    protected String emailResponsavel;
    // The subject is stored exactly as read. JAXB escapes characters such as & and < on
    // marshalling, so callers set the plain text, not an escaped form.
    @XmlElement(name = "AssuntoEmailNFe", required = true)
    protected String assuntoEmailNFe;
    // The message body keeps its whitespace as a String. The XML parser normalizes line breaks on
    // reading, so a CRLF in the file arrives here as LF.
    @XmlElement(name = "MensagemEmailNFe", required = true)
    protected String mensagemEmailNFe;
    @XmlElement(name = "AssuntoEmailNFeCanc", required = true)
    protected String assuntoEmailNFeCanc;
    @XmlElement(name = "MensagemEmailNFeCanc", required = true)
    protected String mensagemEmailNFeCanc;
    @XmlElement(name = "AssuntoEmailCTe", required = true)
    protected String assuntoEmailCTe;
    @XmlElement(name = "MensagemEmailCTe", required = true)
    protected String mensagemEmailCTe;
    @XmlElement(name = "AssuntoEmailCTeCanc", required = true)
    protected String assuntoEmailCTeCanc;
    @XmlElement(name = "MensagemEmailCTeCanc", required = true)
    protected String mensagemEmailCTeCanc;
    @XmlElement(name = "AssuntoEmailCCe", required = true)
    protected String assuntoEmailCCe;
    @XmlElement(name = "MensagemEmailCCe", required = true)
    protected String mensagemEmailCCe;
    // NaoEnviarAnexos is a String flag like the other switches. No value is interpreted here.
    @XmlElement(name = "NaoEnviarAnexos", required = true)
    protected String naoEnviarAnexos;
    @XmlElement(name = "UsuarioEmail", required = true)
    protected String usuarioEmail;
    @XmlElement(name = "SenhaEmail", required = true)
    protected String senhaEmail;
    @XmlElement(name = "EmailRemetente", required = true)
    protected String emailRemetente;
    @XmlElement(name = "NomeRemetente", required = true)
    protected String nomeRemetente;
    @XmlElement(name = "EnderecoSMTP", required = true)
    protected String enderecoSMTP;
    // PortaSMTP is an int, while PortaComunicacaoEmail is a short, so the two email-related port
    // fields carry different ranges. An absent element gives 0.
    @XmlElement(name = "PortaSMTP")
    protected int portaSMTP;
    @XmlElement(name = "EmailResposta", required = true)
    protected String emailResposta;
    @XmlElement(name = "DominioEmail", required = true)
    protected String dominioEmail;
    @XmlElement(name = "UsuarioProxyEmail", required = true)
    protected String usuarioProxyEmail;
    @XmlElement(name = "SenhaProxyEmail", required = true)
    protected String senhaProxyEmail;
    @XmlElement(name = "EnderecoProxyEmail", required = true)
    protected String enderecoProxyEmail;
    // PortaProxyEmail is a primitive int, so an absent element gives 0.
    @XmlElement(name = "PortaProxyEmail")
    protected int portaProxyEmail;
    // PortaComunicacaoEmail is a primitive short, so it holds -32768 to 32767, and an absent
    // element gives 0.
    @XmlElement(name = "PortaComunicacaoEmail")
    protected short portaComunicacaoEmail;
    @XmlElement(name = "EmailCopia", required = true)
    protected String emailCopia;
    // AtivarSSL is last in propOrder, so it is written last. A new element needs both a field here
    // and an entry in propOrder, placed where the schema sequence expects it. Otherwise output can
    // fail validation against the sequence shown in the class comment.
    @XmlElement(name = "AtivarSSL", required = true)
    protected String ativarSSL;

    /**
     * Obtém o valor da propriedade diretorioPadrao.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDiretorioPadrao() {
        // This returns null when the DiretorioPadrao element was absent, because required is not
        // enforced on reading.
        return diretorioPadrao;
    }

    /**
     * Define o valor da propriedade diretorioPadrao.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDiretorioPadrao(final String value) {
        // No null or empty check is made. Under JAXB rules, setting null makes marshalling omit
        // the DiretorioPadrao element entirely, even though it is marked required.
        this.diretorioPadrao = value;
    }

    /**
     * Obtém o valor da propriedade diretorioBackup.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDiretorioBackup() {
        return diretorioBackup;
    }

    /**
     * Define o valor da propriedade diretorioBackup.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDiretorioBackup(final String value) {
        // No null check is made. A null value drops DiretorioBackup from marshalled output.
        this.diretorioBackup = value;
    }

    /**
     * Obtém o valor da propriedade intervaloTesteConexaoBanco.
     *
     * @return possible object is
     * {@link Byte }
     */
    public byte getIntervaloTesteConexaoBanco() {
        return intervaloTesteConexaoBanco;
    }

    /**
     * Define o valor da propriedade intervaloTesteConexaoBanco.
     *
     * @param value allowed object is
     *              {@link Byte }
     */
    public void setIntervaloTesteConexaoBanco(final byte value) {
        // No range check is made. A caller narrowing an int stores the wrapped value, for example
        // (byte) 200 becomes 200 - 256 = -56, and that is what gets marshalled.
        this.intervaloTesteConexaoBanco = value;
    }

    /**
     * Obtém o valor da propriedade intervaloValidacao.
     *
     * @return possible object is
     * {@link Byte }
     */
    public byte getIntervaloValidacao() {
        return intervaloValidacao;
    }

    /**
     * Define o valor da propriedade intervaloValidacao.
     *
     * @param value allowed object is
     *              {@link Byte }
     */
    public void setIntervaloValidacao(final byte value) {
        this.intervaloValidacao = value;
    }

    /**
     * Obtém o valor da propriedade intervaloLeituraBanco.
     *
     * @return possible object is
     * {@link Byte }
     */
    public byte getIntervaloLeituraBanco() {
        return intervaloLeituraBanco;
    }

    /**
     * Define o valor da propriedade intervaloLeituraBanco.
     *
     * @param value allowed object is
     *              {@link Byte }
     */
    public void setIntervaloLeituraBanco(final byte value) {
        this.intervaloLeituraBanco = value;
    }

    /**
     * Obtém o valor da propriedade intervaloEnvioSEFAZ.
     *
     * @return possible object is
     * {@link Byte }
     */
    public byte getIntervaloEnvioSEFAZ() {
        return intervaloEnvioSEFAZ;
    }

    /**
     * Define o valor da propriedade intervaloEnvioSEFAZ.
     *
     * @param value allowed object is
     *              {@link Byte }
     */
    public void setIntervaloEnvioSEFAZ(final byte value) {
        this.intervaloEnvioSEFAZ = value;
    }

    /**
     * Obtém o valor da propriedade intervaloBuscaRetorno.
     *
     * @return possible object is
     * {@link Byte }
     */
    public byte getIntervaloBuscaRetorno() {
        return intervaloBuscaRetorno;
    }

    /**
     * Define o valor da propriedade intervaloBuscaRetorno.
     *
     * @param value allowed object is
     *              {@link Byte }
     */
    public void setIntervaloBuscaRetorno(final byte value) {
        this.intervaloBuscaRetorno = value;
    }

    /**
     * Obtém o valor da propriedade diretorioNFePDF.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDiretorioNFePDF() {
        return diretorioNFePDF;
    }

    /**
     * Define o valor da propriedade diretorioNFePDF.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDiretorioNFePDF(final String value) {
        this.diretorioNFePDF = value;
    }

    /**
     * Obtém o valor da propriedade diretorioCTePDF.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDiretorioCTePDF() {
        return diretorioCTePDF;
    }

    /**
     * Define o valor da propriedade diretorioCTePDF.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDiretorioCTePDF(final String value) {
        this.diretorioCTePDF = value;
    }

    /**
     * Obtém o valor da propriedade totalNFeLote.
     *
     * @return possible object is
     * {@link Byte }
     */
    public byte getTotalNFeLote() {
        return totalNFeLote;
    }

    /**
     * Define o valor da propriedade totalNFeLote.
     *
     * @param value allowed object is
     *              {@link Byte }
     */
    public void setTotalNFeLote(final byte value) {
        // No range check is made. Narrowing a larger count wraps, for example (byte) 150 stores
        // 150 - 256 = -106.
        this.totalNFeLote = value;
    }

    /**
     * Obtém o valor da propriedade totalNFeLoteDPEC.
     *
     * @return possible object is
     * {@link Byte }
     */
    public byte getTotalNFeLoteDPEC() {
        return totalNFeLoteDPEC;
    }

    /**
     * Define o valor da propriedade totalNFeLoteDPEC.
     *
     * @param value allowed object is
     *              {@link Byte }
     */
    public void setTotalNFeLoteDPEC(final byte value) {
        this.totalNFeLoteDPEC = value;
    }

    /**
     * Obtém o valor da propriedade totalNFeBuscar.
     *
     * @return possible object is
     * {@link Byte }
     */
    public byte getTotalNFeBuscar() {
        return totalNFeBuscar;
    }

    /**
     * Define o valor da propriedade totalNFeBuscar.
     *
     * @param value allowed object is
     *              {@link Byte }
     */
    public void setTotalNFeBuscar(final byte value) {
        this.totalNFeBuscar = value;
    }

    /**
     * Obtém o valor da propriedade totalDiasNFe.
     *
     * @return possible object is
     * {@link Byte }
     */
    public byte getTotalDiasNFe() {
        return totalDiasNFe;
    }

    /**
     * Define o valor da propriedade totalDiasNFe.
     *
     * @param value allowed object is
     *              {@link Byte }
     */
    public void setTotalDiasNFe(final byte value) {
        // A day count above 127 cannot be stored. (byte) 180 becomes 180 - 256 = -76.
        this.totalDiasNFe = value;
    }

    /**
     * Obtém o valor da propriedade totalCTeLote.
     *
     * @return possible object is
     * {@link Byte }
     */
    public byte getTotalCTeLote() {
        return totalCTeLote;
    }

    /**
     * Define o valor da propriedade totalCTeLote.
     *
     * @param value allowed object is
     *              {@link Byte }
     */
    public void setTotalCTeLote(final byte value) {
        this.totalCTeLote = value;
    }

    /**
     * Obtém o valor da propriedade totalCTeBuscar.
     *
     * @return possible object is
     * {@link Byte }
     */
    public byte getTotalCTeBuscar() {
        return totalCTeBuscar;
    }

    /**
     * Define o valor da propriedade totalCTeBuscar.
     *
     * @param value allowed object is
     *              {@link Byte }
     */
    public void setTotalCTeBuscar(final byte value) {
        this.totalCTeBuscar = value;
    }

    /**
     * Obtém o valor da propriedade totalDiasCTe.
     *
     * @return possible object is
     * {@link Byte }
     */
    public byte getTotalDiasCTe() {
        return totalDiasCTe;
    }

    /**
     * Define o valor da propriedade totalDiasCTe.
     *
     * @param value allowed object is
     *              {@link Byte }
     */
    public void setTotalDiasCTe(final byte value) {
        this.totalDiasCTe = value;
    }

    /**
     * Obtém o valor da propriedade totalMDFeLote.
     *
     * @return possible object is
     * {@link Byte }
     */
    public byte getTotalMDFeLote() {
        return totalMDFeLote;
    }

    /**
     * Define o valor da propriedade totalMDFeLote.
     *
     * @param value allowed object is
     *              {@link Byte }
     */
    public void setTotalMDFeLote(final byte value) {
        this.totalMDFeLote = value;
    }

    /**
     * Obtém o valor da propriedade totalMDFeBuscar.
     *
     * @return possible object is
     * {@link Byte }
     */
    public byte getTotalMDFeBuscar() {
        return totalMDFeBuscar;
    }

    /**
     * Define o valor da propriedade totalMDFeBuscar.
     *
     * @param value allowed object is
     *              {@link Byte }
     */
    public void setTotalMDFeBuscar(final byte value) {
        this.totalMDFeBuscar = value;
    }

    /**
     * Obtém o valor da propriedade totalDiasMDFe.
     *
     * @return possible object is
     * {@link Byte }
     */
    public byte getTotalDiasMDFe() {
        return totalDiasMDFe;
    }

    /**
     * Define o valor da propriedade totalDiasMDFe.
     *
     * @param value allowed object is
     *              {@link Byte }
     */
    public void setTotalDiasMDFe(final byte value) {
        this.totalDiasMDFe = value;
    }

    /**
     * Obtém o valor da propriedade servidorBancoNFe.
     *
     * @return possible object is
     * {@link String }
     */
    public String getServidorBancoNFe() {
        return servidorBancoNFe;
    }

    /**
     * Define o valor da propriedade servidorBancoNFe.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setServidorBancoNFe(final String value) {
        this.servidorBancoNFe = value;
    }

    /**
     * Obtém o valor da propriedade senhaBancoNFe.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSenhaBancoNFe() {
        return senhaBancoNFe;
    }

    /**
     * Define o valor da propriedade senhaBancoNFe.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSenhaBancoNFe(final String value) {
        this.senhaBancoNFe = value;
    }

    /**
     * Obtém o valor da propriedade usuarioBancoNFe.
     *
     * @return possible object is
     * {@link String }
     */
    public String getUsuarioBancoNFe() {
        return usuarioBancoNFe;
    }

    /**
     * Define o valor da propriedade usuarioBancoNFe.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setUsuarioBancoNFe(final String value) {
        this.usuarioBancoNFe = value;
    }

    /**
     * Obtém o valor da propriedade schemaBancoNFe.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSchemaBancoNFe() {
        return schemaBancoNFe;
    }

    /**
     * Define o valor da propriedade schemaBancoNFe.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSchemaBancoNFe(final String value) {
        this.schemaBancoNFe = value;
    }

    /**
     * Obtém o valor da propriedade servidorBancoCTe.
     *
     * @return possible object is
     * {@link String }
     */
    public String getServidorBancoCTe() {
        return servidorBancoCTe;
    }

    /**
     * Define o valor da propriedade servidorBancoCTe.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setServidorBancoCTe(final String value) {
        this.servidorBancoCTe = value;
    }

    /**
     * Obtém o valor da propriedade senhaBancoCTe.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSenhaBancoCTe() {
        return senhaBancoCTe;
    }

    /**
     * Define o valor da propriedade senhaBancoCTe.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSenhaBancoCTe(final String value) {
        this.senhaBancoCTe = value;
    }

    /**
     * Obtém o valor da propriedade usuarioBancoCTe.
     *
     * @return possible object is
     * {@link String }
     */
    public String getUsuarioBancoCTe() {
        return usuarioBancoCTe;
    }

    /**
     * Define o valor da propriedade usuarioBancoCTe.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setUsuarioBancoCTe(final String value) {
        this.usuarioBancoCTe = value;
    }

    /**
     * Obtém o valor da propriedade schemaBancoCTe.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSchemaBancoCTe() {
        return schemaBancoCTe;
    }

    /**
     * Define o valor da propriedade schemaBancoCTe.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSchemaBancoCTe(final String value) {
        this.schemaBancoCTe = value;
    }

    /**
     * Obtém o valor da propriedade usuarioProxy.
     *
     * @return possible object is
     * {@link String }
     */
    public String getUsuarioProxy() {
        return usuarioProxy;
    }

    /**
     * Define o valor da propriedade usuarioProxy.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setUsuarioProxy(final String value) {
        this.usuarioProxy = value;
    }

    /**
     * Obtém o valor da propriedade senhaProxy.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSenhaProxy() {
        return senhaProxy;
    }

    /**
     * Define o valor da propriedade senhaProxy.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSenhaProxy(final String value) {
        this.senhaProxy = value;
    }

    /**
     * Obtém o valor da propriedade enderecoProxy.
     *
     * @return possible object is
     * {@link String }
     */
    public String getEnderecoProxy() {
        return enderecoProxy;
    }

    /**
     * Define o valor da propriedade enderecoProxy.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setEnderecoProxy(final String value) {
        this.enderecoProxy = value;
    }

    /**
     * Obtém o valor da propriedade portaProxy.
     *
     * @return possible object is
     * {@link Integer }
     */
    public int getPortaProxy() {
        return portaProxy;
    }

    /**
     * Define o valor da propriedade portaProxy.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setPortaProxy(final int value) {
        this.portaProxy = value;
    }

    /**
     * Obtém o valor da propriedade qtdeEmailDia.
     */
    public short getQtdeEmailDia() {
        return qtdeEmailDia;
    }

    /**
     * Define o valor da propriedade qtdeEmailDia.
     */
    public void setQtdeEmailDia(final short value) {
        // No range check is made. A caller narrowing an int wraps, for example (short) 40000
        // stores 40000 - 65536 = -25536.
        this.qtdeEmailDia = value;
    }

    /**
     * Obtém o valor da propriedade qtdeEmailHora.
     */
    public short getQtdeEmailHora() {
        return qtdeEmailHora;
    }

    /**
     * Define o valor da propriedade qtdeEmailHora.
     */
    public void setQtdeEmailHora(final short value) {
        // The value is stored as given. (short) 32768 wraps to -32768.
        this.qtdeEmailHora = value;
    }

    /**
     * Obtém o valor da propriedade razaoSocialEmpresa.
     *
     * @return possible object is
     * {@link String }
     */
    public String getRazaoSocialEmpresa() {
        return razaoSocialEmpresa;
    }

    /**
     * Define o valor da propriedade razaoSocialEmpresa.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setRazaoSocialEmpresa(final String value) {
        this.razaoSocialEmpresa = value;
    }

    /**
     * Obtém o valor da propriedade telefoneEmpresa.
     *
     * @return possible object is
     * {@link String }
     */
    public String getTelefoneEmpresa() {
        return telefoneEmpresa;
    }

    /**
     * Define o valor da propriedade telefoneEmpresa.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setTelefoneEmpresa(final String value) {
        this.telefoneEmpresa = value;
    }

    /**
     * Obtém o valor da propriedade emailEmpresa.
     *
     * @return possible object is
     * {@link String }
     */
    public String getEmailEmpresa() {
        return emailEmpresa;
    }

    /**
     * Define o valor da propriedade emailEmpresa.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setEmailEmpresa(final String value) {
        this.emailEmpresa = value;
    }

    /**
     * Obtém o valor da propriedade nomeEmpresa.
     *
     * @return possible object is
     * {@link String }
     */
    public String getNomeEmpresa() {
        return nomeEmpresa;
    }

    /**
     * Define o valor da propriedade nomeEmpresa.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setNomeEmpresa(final String value) {
        this.nomeEmpresa = value;
    }

    /**
     * Obtém o valor da propriedade webServicePC.
     *
     * @return possible object is
     * {@link String }
     */
    public String getWebServicePC() {
        return webServicePC;
    }

    /**
     * Define o valor da propriedade webServicePC.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setWebServicePC(final String value) {
        this.webServicePC = value;
    }

    /**
     * Obtém o valor da propriedade nFeAtivo.
     *
     * @return possible object is
     * {@link String }
     */
    public String getNFeAtivo() {
        return nFeAtivo;
    }

    /**
     * Define o valor da propriedade nFeAtivo.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setNFeAtivo(final String value) {
        // Any text is accepted, including null, and a null value omits NFeAtivo on marshalling.
        this.nFeAtivo = value;
    }

    /**
     * Obtém o valor da propriedade cTeAtivo.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCTeAtivo() {
        return cTeAtivo;
    }

    /**
     * Define o valor da propriedade cTeAtivo.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCTeAtivo(final String value) {
        this.cTeAtivo = value;
    }

    /**
     * Obtém o valor da propriedade cCeAtivo.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCCeAtivo() {
        return cCeAtivo;
    }

    /**
     * Define o valor da propriedade cCeAtivo.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCCeAtivo(final String value) {
        this.cCeAtivo = value;
    }

    /**
     * Obtém o valor da propriedade cLeAtivo.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCLeAtivo() {
        return cLeAtivo;
    }

    /**
     * Define o valor da propriedade cLeAtivo.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCLeAtivo(final String value) {
        this.cLeAtivo = value;
    }

    /**
     * Obtém o valor da propriedade mdFeAtivo.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMDFeAtivo() {
        return mdFeAtivo;
    }

    /**
     * Define o valor da propriedade mdFeAtivo.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMDFeAtivo(final String value) {
        this.mdFeAtivo = value;
    }

    /**
     * Obtém o valor da propriedade validarCertificado.
     *
     * @return possible object is
     * {@link String }
     */
    public String getValidarCertificado() {
        return validarCertificado;
    }

    /**
     * Define o valor da propriedade validarCertificado.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setValidarCertificado(final String value) {
        this.validarCertificado = value;
    }

    /**
     * Obtém o valor da propriedade geraLogNFe.
     *
     * @return possible object is
     * {@link String }
     */
    public String getGeraLogNFe() {
        return geraLogNFe;
    }

    /**
     * Define o valor da propriedade geraLogNFe.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setGeraLogNFe(final String value) {
        this.geraLogNFe = value;
    }

    /**
     * Obtém o valor da propriedade geraLogCTe.
     *
     * @return possible object is
     * {@link String }
     */
    public String getGeraLogCTe() {
        return geraLogCTe;
    }

    /**
     * Define o valor da propriedade geraLogCTe.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setGeraLogCTe(final String value) {
        this.geraLogCTe = value;
    }

    /**
     * Obtém o valor da propriedade modoDebug.
     *
     * @return possible object is
     * {@link String }
     */
    public String getModoDebug() {
        return modoDebug;
    }

    /**
     * Define o valor da propriedade modoDebug.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setModoDebug(final String value) {
        this.modoDebug = value;
    }

    /**
     * Obtém o valor da propriedade svcAutomatico.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSVCAutomatico() {
        return svcAutomatico;
    }

    /**
     * Define o valor da propriedade svcAutomatico.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSVCAutomatico(final String value) {
        this.svcAutomatico = value;
    }

    /**
     * Obtém o valor da propriedade svcnFeAutomatico.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSVCNFeAutomatico() {
        return svcnFeAutomatico;
    }

    /**
     * Define o valor da propriedade svcnFeAutomatico.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSVCNFeAutomatico(final String value) {
        this.svcnFeAutomatico = value;
    }

    /**
     * Obtém o valor da propriedade utilizaCancelPorEvento.
     *
     * @return possible object is
     * {@link String }
     */
    public String getUtilizaCancelPorEvento() {
        return utilizaCancelPorEvento;
    }

    /**
     * Define o valor da propriedade utilizaCancelPorEvento.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setUtilizaCancelPorEvento(final String value) {
        this.utilizaCancelPorEvento = value;
    }

    /**
     * Obtém o valor da propriedade utilizaCancelPorEventoCTe.
     *
     * @return possible object is
     * {@link String }
     */
    public String getUtilizaCancelPorEventoCTe() {
        return utilizaCancelPorEventoCTe;
    }

    /**
     * Define o valor da propriedade utilizaCancelPorEventoCTe.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setUtilizaCancelPorEventoCTe(final String value) {
        this.utilizaCancelPorEventoCTe = value;
    }

    /**
     * Obtém o valor da propriedade porta.
     */
    public short getPorta() {
        return porta;
    }

    /**
     * Define o valor da propriedade porta.
     */
    public void setPorta(final short value) {
        // The value is stored as given. (short) 65535 wraps to -1.
        this.porta = value;
    }

    /**
     * Obtém o valor da propriedade emailResponsavel.
     *
     * @return possible object is
     * {@link String }
     */
    public String getEmailResponsavel() {
        return emailResponsavel;
    }

    /**
     * Define o valor da propriedade emailResponsavel.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setEmailResponsavel(final String value) {
        this.emailResponsavel = value;
    }

    /**
     * Obtém o valor da propriedade assuntoEmailNFe.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAssuntoEmailNFe() {
        return assuntoEmailNFe;
    }

    /**
     * Define o valor da propriedade assuntoEmailNFe.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAssuntoEmailNFe(final String value) {
        this.assuntoEmailNFe = value;
    }

    /**
     * Obtém o valor da propriedade mensagemEmailNFe.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMensagemEmailNFe() {
        return mensagemEmailNFe;
    }

    /**
     * Define o valor da propriedade mensagemEmailNFe.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMensagemEmailNFe(final String value) {
        this.mensagemEmailNFe = value;
    }

    /**
     * Obtém o valor da propriedade assuntoEmailNFeCanc.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAssuntoEmailNFeCanc() {
        return assuntoEmailNFeCanc;
    }

    /**
     * Define o valor da propriedade assuntoEmailNFeCanc.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAssuntoEmailNFeCanc(final String value) {
        this.assuntoEmailNFeCanc = value;
    }

    /**
     * Obtém o valor da propriedade mensagemEmailNFeCanc.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMensagemEmailNFeCanc() {
        return mensagemEmailNFeCanc;
    }

    /**
     * Define o valor da propriedade mensagemEmailNFeCanc.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMensagemEmailNFeCanc(final String value) {
        this.mensagemEmailNFeCanc = value;
    }

    /**
     * Obtém o valor da propriedade assuntoEmailCTe.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAssuntoEmailCTe() {
        return assuntoEmailCTe;
    }

    /**
     * Define o valor da propriedade assuntoEmailCTe.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAssuntoEmailCTe(final String value) {
        this.assuntoEmailCTe = value;
    }

    /**
     * Obtém o valor da propriedade mensagemEmailCTe.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMensagemEmailCTe() {
        return mensagemEmailCTe;
    }

    /**
     * Define o valor da propriedade mensagemEmailCTe.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMensagemEmailCTe(final String value) {
        this.mensagemEmailCTe = value;
    }

    /**
     * Obtém o valor da propriedade assuntoEmailCTeCanc.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAssuntoEmailCTeCanc() {
        return assuntoEmailCTeCanc;
    }

    /**
     * Define o valor da propriedade assuntoEmailCTeCanc.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAssuntoEmailCTeCanc(final String value) {
        this.assuntoEmailCTeCanc = value;
    }

    /**
     * Obtém o valor da propriedade mensagemEmailCTeCanc.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMensagemEmailCTeCanc() {
        return mensagemEmailCTeCanc;
    }

    /**
     * Define o valor da propriedade mensagemEmailCTeCanc.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMensagemEmailCTeCanc(final String value) {
        this.mensagemEmailCTeCanc = value;
    }

    /**
     * Obtém o valor da propriedade assuntoEmailCCe.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAssuntoEmailCCe() {
        return assuntoEmailCCe;
    }

    /**
     * Define o valor da propriedade assuntoEmailCCe.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAssuntoEmailCCe(final String value) {
        this.assuntoEmailCCe = value;
    }

    /**
     * Obtém o valor da propriedade mensagemEmailCCe.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMensagemEmailCCe() {
        return mensagemEmailCCe;
    }

    /**
     * Define o valor da propriedade mensagemEmailCCe.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMensagemEmailCCe(final String value) {
        this.mensagemEmailCCe = value;
    }

    /**
     * Obtém o valor da propriedade naoEnviarAnexos.
     *
     * @return possible object is
     * {@link String }
     */
    public String getNaoEnviarAnexos() {
        return naoEnviarAnexos;
    }

    /**
     * Define o valor da propriedade naoEnviarAnexos.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setNaoEnviarAnexos(final String value) {
        this.naoEnviarAnexos = value;
    }

    /**
     * Obtém o valor da propriedade usuarioEmail.
     *
     * @return possible object is
     * {@link String }
     */
    public String getUsuarioEmail() {
        return usuarioEmail;
    }

    /**
     * Define o valor da propriedade usuarioEmail.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setUsuarioEmail(final String value) {
        this.usuarioEmail = value;
    }

    /**
     * Obtém o valor da propriedade senhaEmail.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSenhaEmail() {
        return senhaEmail;
    }

    /**
     * Define o valor da propriedade senhaEmail.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSenhaEmail(final String value) {
        this.senhaEmail = value;
    }

    /**
     * Obtém o valor da propriedade emailRemetente.
     *
     * @return possible object is
     * {@link String }
     */
    public String getEmailRemetente() {
        return emailRemetente;
    }

    /**
     * Define o valor da propriedade emailRemetente.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setEmailRemetente(final String value) {
        this.emailRemetente = value;
    }

    /**
     * Obtém o valor da propriedade nomeRemetente.
     *
     * @return possible object is
     * {@link String }
     */
    public String getNomeRemetente() {
        return nomeRemetente;
    }

    /**
     * Define o valor da propriedade nomeRemetente.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setNomeRemetente(final String value) {
        this.nomeRemetente = value;
    }

    /**
     * Obtém o valor da propriedade enderecoSMTP.
     *
     * @return possible object is
     * {@link String }
     */
    public String getEnderecoSMTP() {
        return enderecoSMTP;
    }

    /**
     * Define o valor da propriedade enderecoSMTP.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setEnderecoSMTP(final String value) {
        this.enderecoSMTP = value;
    }

    /**
     * Obtém o valor da propriedade portaSMTP.
     *
     * @return possible object is
     * {@link Integer }
     */
    public int getPortaSMTP() {
        return portaSMTP;
    }

    /**
     * Define o valor da propriedade portaSMTP.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setPortaSMTP(final int value) {
        // No range check is made; the value given is the PortaSMTP value written out.
        this.portaSMTP = value;
    }

    /**
     * Obtém o valor da propriedade emailResposta.
     *
     * @return possible object is
     * {@link String }
     */
    public String getEmailResposta() {
        return emailResposta;
    }

    /**
     * Define o valor da propriedade emailResposta.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setEmailResposta(final String value) {
        this.emailResposta = value;
    }

    /**
     * Obtém o valor da propriedade dominioEmail.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDominioEmail() {
        return dominioEmail;
    }

    /**
     * Define o valor da propriedade dominioEmail.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDominioEmail(final String value) {
        this.dominioEmail = value;
    }

    /**
     * Obtém o valor da propriedade usuarioProxyEmail.
     *
     * @return possible object is
     * {@link String }
     */
    public String getUsuarioProxyEmail() {
        return usuarioProxyEmail;
    }

    /**
     * Define o valor da propriedade usuarioProxyEmail.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setUsuarioProxyEmail(final String value) {
        this.usuarioProxyEmail = value;
    }

    /**
     * Obtém o valor da propriedade senhaProxyEmail.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSenhaProxyEmail() {
        return senhaProxyEmail;
    }

    /**
     * Define o valor da propriedade senhaProxyEmail.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSenhaProxyEmail(final String value) {
        this.senhaProxyEmail = value;
    }

    /**
     * Obtém o valor da propriedade enderecoProxyEmail.
     *
     * @return possible object is
     * {@link String }
     */
    public String getEnderecoProxyEmail() {
        return enderecoProxyEmail;
    }

    /**
     * Define o valor da propriedade enderecoProxyEmail.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setEnderecoProxyEmail(final String value) {
        this.enderecoProxyEmail = value;
    }

    /**
     * Obtém o valor da propriedade portaProxyEmail.
     *
     * @return possible object is
     * {@link Integer }
     */
    public int getPortaProxyEmail() {
        return portaProxyEmail;
    }

    /**
     * Define o valor da propriedade portaProxyEmail.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setPortaProxyEmail(final int value) {
        this.portaProxyEmail = value;
    }

    /**
     * Obtém o valor da propriedade portaComunicacaoEmail.
     */
    public short getPortaComunicacaoEmail() {
        return portaComunicacaoEmail;
    }

    /**
     * Define o valor da propriedade portaComunicacaoEmail.
     */
    public void setPortaComunicacaoEmail(final short value) {
        // The value is stored as given. (short) 50000 stores 50000 - 65536 = -15536.
        this.portaComunicacaoEmail = value;
    }

    /**
     * Obtém o valor da propriedade emailCopia.
     *
     * @return possible object is
     * {@link String }
     */
    public String getEmailCopia() {
        return emailCopia;
    }

    /**
     * Define o valor da propriedade emailCopia.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setEmailCopia(final String value) {
        this.emailCopia = value;
    }

    /**
     * Obtém o valor da propriedade ativarSSL.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAtivarSSL() {
        return ativarSSL;
    }

    /**
     * Define o valor da propriedade ativarSSL.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAtivarSSL(final String value) {
        // Any text is accepted. A null value omits AtivarSSL on marshalling.
        this.ativarSSL = value;
    }

}
