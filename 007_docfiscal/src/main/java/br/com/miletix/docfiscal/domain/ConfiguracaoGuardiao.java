/*
 * Holds the service settings that JAXB reads from and writes to an XML document whose root element
 * is ConfiguracaoGuardiao. Each field maps one-to-one to the child element named in its
 * @XmlElement annotation. Because access is FIELD-based, JAXB reads and writes the fields directly
 * and never calls the getters or setters. The propOrder list fixes the order of child elements on
 * marshalling, and it must name every mapped field by its Java name, or building the JAXBContext
 * fails. The accessors only read or assign a field, with no validation, conversion or defaulting.
 */
package br.com.miletix.docfiscal.domain;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The empty XmlType name makes the type anonymous, so a generated schema declares it inline under
 * the root element rather than as a named complex type. The class is a plain mutable bean with no
 * synchronization. A single instance updated by one thread and read by another needs external
 * synchronization for the new values to be seen.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"diretorioPadrao", "diretorioBackup", "intervaloTesteConexaoBanco", "intervaloValidacao", "intervaloLeituraBanco", "intervaloEnvioSEFAZ", "intervaloBuscaRetorno", "diretorioNFePDF", "diretorioCTePDF", "totalNFeLote", "totalNFeLoteDPEC", "totalNFeBuscar", "totalDiasNFe", "totalCTeLote", "totalCTeBuscar", "totalDiasCTe", "totalMDFeLote", "totalMDFeBuscar", "totalDiasMDFe", "servidorBancoNFe", "senhaBancoNFe", "usuarioBancoNFe", "schemaBancoNFe", "servidorBancoCTe", "senhaBancoCTe", "usuarioBancoCTe", "schemaBancoCTe", "usuarioProxy", "senhaProxy", "enderecoProxy", "portaProxy", "qtdeEmailDia", "qtdeEmailHora", "razaoSocialEmpresa", "telefoneEmpresa", "emailEmpresa", "nomeEmpresa", "webServicePC", "nFeAtivo", "cTeAtivo", "cCeAtivo", "cLeAtivo", "mdFeAtivo", "validarCertificado", "geraLogNFe", "geraLogCTe", "modoDebug", "svcAutomatico", "svcnFeAutomatico", "utilizaCancelPorEvento", "utilizaCancelPorEventoCTe", "porta", "emailResponsavel", "assuntoEmailNFe", "mensagemEmailNFe", "assuntoEmailNFeCanc", "mensagemEmailNFeCanc", "assuntoEmailCTe", "mensagemEmailCTe", "assuntoEmailCTeCanc", "mensagemEmailCTeCanc", "assuntoEmailCCe", "mensagemEmailCCe", "naoEnviarAnexos", "usuarioEmail", "senhaEmail", "emailRemetente", "nomeRemetente", "enderecoSMTP", "portaSMTP", "emailResposta", "dominioEmail", "usuarioProxyEmail", "senhaProxyEmail", "enderecoProxyEmail", "portaProxyEmail", "portaComunicacaoEmail", "emailCopia", "ativarSSL"})
@XmlRootElement(name = "ConfiguracaoGuardiao")
public class ConfiguracaoGuardiao {

    // required=true marks the element as mandatory in a generated schema. Unless a Schema is set
    // on the unmarshaller, a document that lacks the element still loads, and this field simply
    // stays null. Every String field below behaves the same way, so callers must handle null.
    @XmlElement(name = "DiretorioPadrao", required = true)
    protected String diretorioPadrao;
    @XmlElement(name = "DiretorioBackup", required = true)
    protected String diretorioBackup;
    // The five interval fields are bytes, so each can only hold -128 to 127. If the element is
    // absent, the field keeps the primitive default 0, which cannot be told apart from an explicit
    // 0 in the XML.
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
    // The two PDF directory paths are stored exactly as written in the XML. Nothing here checks
    // that the directories exist or normalizes separators.
    @XmlElement(name = "DiretorioNFePDF", required = true)
    protected String diretorioNFePDF;
    @XmlElement(name = "DiretorioCTePDF", required = true)
    protected String diretorioCTePDF;
    // The lot, search and day-count limits for each document kind are also bytes, limited to 127
    // at most. An absent element reads as 0.
    @XmlElement(name = "TotalNFeLote")
    protected byte totalNFeLote;
    @XmlElement(name = "TotalNFeLoteDPEC")
    protected byte totalNFeLoteDPEC;
    @XmlElement(name = "TotalNFeBuscar")
    protected byte totalNFeBuscar;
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
    @XmlElement(name = "TotalDiasMDFe")
    protected byte totalDiasMDFe;
    // These four elements hold the connection details for the NFe database: server, password, user
    // and schema. They are kept separate from the CTe group that starts at ServidorBancoCTe, so
    // the two kinds can point at different databases.
    @XmlElement(name = "ServidorBancoNFe", required = true)
    protected String servidorBancoNFe;
    @XmlElement(name = "SenhaBancoNFe", required = true)
    protected String senhaBancoNFe;
    @XmlElement(name = "UsuarioBancoNFe", required = true)
    protected String usuarioBancoNFe;
    @XmlElement(name = "SchemaBancoNFe", required = true)
    protected String schemaBancoNFe;
    // This CTe connection group mirrors the NFe group field for field. Any change to one group's
    // shape usually needs the same change here and in propOrder.
    @XmlElement(name = "ServidorBancoCTe", required = true)
    protected String servidorBancoCTe;
    @XmlElement(name = "SenhaBancoCTe", required = true)
    protected String senhaBancoCTe;
    @XmlElement(name = "UsuarioBancoCTe", required = true)
    protected String usuarioBancoCTe;
    @XmlElement(name = "SchemaBancoCTe", required = true)
    protected String schemaBancoCTe;
    // These are the general proxy credentials and address. The email proxy further down uses its
    // own independent set of fields, so configuring one proxy does not affect the other.
    @XmlElement(name = "UsuarioProxy", required = true)
    protected String usuarioProxy;
    @XmlElement(name = "SenhaProxy", required = true)
    protected String senhaProxy;
    @XmlElement(name = "EnderecoProxy", required = true)
    protected String enderecoProxy;
    // The proxy port is an int, so the full 0 to 65535 port range fits. Some other port fields in
    // this class are shorts and do not have that headroom.
    @XmlElement(name = "PortaProxy")
    protected int portaProxy;
    // The daily and hourly email quantities are shorts, so they hold at most 32767. An absent
    // element reads as 0.
    @XmlElement(name = "QtdeEmailDia")
    protected short qtdeEmailDia;
    @XmlElement(name = "QtdeEmailHora")
    protected short qtdeEmailHora;
    // The company identity strings are carried verbatim. Nothing in this class ties them to the
    // email sender fields.
    @XmlElement(name = "RazaoSocialEmpresa", required = true)
    protected String razaoSocialEmpresa;
    @XmlElement(name = "TelefoneEmpresa", required = true)
    protected String telefoneEmpresa;
    @XmlElement(name = "EmailEmpresa", required = true)
    protected String emailEmpresa;
    @XmlElement(name = "NomeEmpresa", required = true)
    protected String nomeEmpresa;
    @XmlElement(name = "WebServicePC", required = true)
    protected String webServicePC;
    // The on/off switches from here through UtilizaCancelPorEventoCTe are stored as raw String
    // text, not booleans. This class never parses them, so whatever literal the XML contains is
    // what callers receive and must compare against. The accessors are named getNFeAtivo and
    // similar while the field is nFeAtivo. Since JAXB binds the field, the XML name comes only
    // from the annotation, and propOrder must use the field spelling.
    @XmlElement(name = "NFeAtivo", required = true)
    protected String nFeAtivo;
    @XmlElement(name = "CTeAtivo", required = true)
    protected String cTeAtivo;
    @XmlElement(name = "CCeAtivo", required = true)
    protected String cCeAtivo;
    @XmlElement(name = "CLeAtivo", required = true)
    protected String cLeAtivo;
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
    // Here the field spelling svcnFeAutomatico differs from both the element name SVCNFeAutomatico
    // and the accessor getSVCNFeAutomatico. Renaming the field requires the matching entry in
    // propOrder to change as well.
    @XmlElement(name = "SVCAutomatico", required = true)
    protected String svcAutomatico;
    @XmlElement(name = "SVCNFeAutomatico", required = true)
    protected String svcnFeAutomatico;
    @XmlElement(name = "UtilizaCancelPorEvento", required = true)
    protected String utilizaCancelPorEvento;
    @XmlElement(name = "UtilizaCancelPorEventoCTe", required = true)
    protected String utilizaCancelPorEventoCTe;
    // Porta is a short, so it can only hold ports up to 32767. For example, 8080 fits, but an XML
    // value such as 40000 cannot be represented in this field.
    @XmlElement(name = "Porta")
    protected short porta;
    // The subject and message templates come in pairs for each document kind and for its
    // cancellation. They are returned unchanged, so any placeholder substitution happens with the
    // caller.
    @XmlElement(name = "EmailResponsavel", required = true)
    protected String emailResponsavel;
    @XmlElement(name = "AssuntoEmailNFe", required = true)
    protected String assuntoEmailNFe;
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
    // This is another String switch. Its text is handed back as-is for the email code to
    // interpret.
    @XmlElement(name = "NaoEnviarAnexos", required = true)
    protected String naoEnviarAnexos;
    // The SMTP account group covers the login user, password, sender address and display name, and
    // the server address. The port for this account is the int field PortaSMTP.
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
    // The SMTP port is an int, so any valid TCP port fits. The separate PortaComunicacaoEmail
    // field is a short.
    @XmlElement(name = "PortaSMTP")
    protected int portaSMTP;
    @XmlElement(name = "EmailResposta", required = true)
    protected String emailResposta;
    @XmlElement(name = "DominioEmail", required = true)
    protected String dominioEmail;
    // The email proxy group is independent of the general proxy at UsuarioProxy. Its port,
    // PortaProxyEmail, is likewise an int.
    @XmlElement(name = "UsuarioProxyEmail", required = true)
    protected String usuarioProxyEmail;
    @XmlElement(name = "SenhaProxyEmail", required = true)
    protected String senhaProxyEmail;
    @XmlElement(name = "EnderecoProxyEmail", required = true)
    protected String enderecoProxyEmail;
    @XmlElement(name = "PortaProxyEmail")
    protected int portaProxyEmail;
    // This field is a short, so it can only hold values up to 32767. That differs from the int
    // PortaSMTP above.
    @XmlElement(name = "PortaComunicacaoEmail")
    protected short portaComunicacaoEmail;
    @XmlElement(name = "EmailCopia", required = true)
    protected String emailCopia;
    // AtivarSSL is last in propOrder, so on marshalling it is written as the final child element.
    @XmlElement(name = "AtivarSSL", required = true)
    protected String ativarSSL;

    // The getters return the field reference directly, and the setters store whatever they
    // receive, including null. If a field is null, marshalling omits that element from the output.
    public String getDiretorioPadrao() {
        return diretorioPadrao;
    }

    public void setDiretorioPadrao(String value) {
        this.diretorioPadrao = value;
    }

    public String getDiretorioBackup() {
        return diretorioBackup;
    }

    public void setDiretorioBackup(String value) {
        this.diretorioBackup = value;
    }

    // The getter returns the primitive, so a missing element and an explicit 0 both come back as
    // 0.
    public byte getIntervaloTesteConexaoBanco() {
        return intervaloTesteConexaoBanco;
    }

    // The setter takes a byte, so callers holding an int must cast. A cast narrows silently: for
    // example, (byte) 200 stores 200 - 256 = -56.
    public void setIntervaloTesteConexaoBanco(byte value) {
        this.intervaloTesteConexaoBanco = value;
    }

    public byte getIntervaloValidacao() {
        return intervaloValidacao;
    }

    public void setIntervaloValidacao(byte value) {
        this.intervaloValidacao = value;
    }

    public byte getIntervaloLeituraBanco() {
        return intervaloLeituraBanco;
    }

    public void setIntervaloLeituraBanco(byte value) {
        this.intervaloLeituraBanco = value;
    }

    public byte getIntervaloEnvioSEFAZ() {
        return intervaloEnvioSEFAZ;
    }

    public void setIntervaloEnvioSEFAZ(byte value) {
        this.intervaloEnvioSEFAZ = value;
    }

    public byte getIntervaloBuscaRetorno() {
        return intervaloBuscaRetorno;
    }

    public void setIntervaloBuscaRetorno(byte value) {
        this.intervaloBuscaRetorno = value;
    }

    public String getDiretorioNFePDF() {
        return diretorioNFePDF;
    }

    public void setDiretorioNFePDF(String value) {
        this.diretorioNFePDF = value;
    }

    public String getDiretorioCTePDF() {
        return diretorioCTePDF;
    }

    public void setDiretorioCTePDF(String value) {
        this.diretorioCTePDF = value;
    }

    // This lot size is bounded by the byte range. A value of 127 is the largest that can be
    // stored.
    public byte getTotalNFeLote() {
        return totalNFeLote;
    }

    public void setTotalNFeLote(byte value) {
        this.totalNFeLote = value;
    }

    public byte getTotalNFeLoteDPEC() {
        return totalNFeLoteDPEC;
    }

    public void setTotalNFeLoteDPEC(byte value) {
        this.totalNFeLoteDPEC = value;
    }

    public byte getTotalNFeBuscar() {
        return totalNFeBuscar;
    }

    public void setTotalNFeBuscar(byte value) {
        this.totalNFeBuscar = value;
    }

    public byte getTotalDiasNFe() {
        return totalDiasNFe;
    }

    public void setTotalDiasNFe(byte value) {
        this.totalDiasNFe = value;
    }

    public byte getTotalCTeLote() {
        return totalCTeLote;
    }

    public void setTotalCTeLote(byte value) {
        this.totalCTeLote = value;
    }

    public byte getTotalCTeBuscar() {
        return totalCTeBuscar;
    }

    public void setTotalCTeBuscar(byte value) {
        this.totalCTeBuscar = value;
    }

    public byte getTotalDiasCTe() {
        return totalDiasCTe;
    }

    public void setTotalDiasCTe(byte value) {
        this.totalDiasCTe = value;
    }

    public byte getTotalMDFeLote() {
        return totalMDFeLote;
    }

    public void setTotalMDFeLote(byte value) {
        this.totalMDFeLote = value;
    }

    public byte getTotalMDFeBuscar() {
        return totalMDFeBuscar;
    }

    public void setTotalMDFeBuscar(byte value) {
        this.totalMDFeBuscar = value;
    }

    public byte getTotalDiasMDFe() {
        return totalDiasMDFe;
    }

    public void setTotalDiasMDFe(byte value) {
        this.totalDiasMDFe = value;
    }

    public String getServidorBancoNFe() {
        return servidorBancoNFe;
    }

    public void setServidorBancoNFe(String value) {
        this.servidorBancoNFe = value;
    }

    public String getSenhaBancoNFe() {
        return senhaBancoNFe;
    }

    public void setSenhaBancoNFe(String value) {
        this.senhaBancoNFe = value;
    }

    public String getUsuarioBancoNFe() {
        return usuarioBancoNFe;
    }

    public void setUsuarioBancoNFe(String value) {
        this.usuarioBancoNFe = value;
    }

    public String getSchemaBancoNFe() {
        return schemaBancoNFe;
    }

    public void setSchemaBancoNFe(String value) {
        this.schemaBancoNFe = value;
    }

    public String getServidorBancoCTe() {
        return servidorBancoCTe;
    }

    public void setServidorBancoCTe(String value) {
        this.servidorBancoCTe = value;
    }

    public String getSenhaBancoCTe() {
        return senhaBancoCTe;
    }

    public void setSenhaBancoCTe(String value) {
        this.senhaBancoCTe = value;
    }

    public String getUsuarioBancoCTe() {
        return usuarioBancoCTe;
    }

    public void setUsuarioBancoCTe(String value) {
        this.usuarioBancoCTe = value;
    }

    public String getSchemaBancoCTe() {
        return schemaBancoCTe;
    }

    public void setSchemaBancoCTe(String value) {
        this.schemaBancoCTe = value;
    }

    public String getUsuarioProxy() {
        return usuarioProxy;
    }

    public void setUsuarioProxy(String value) {
        this.usuarioProxy = value;
    }

    public String getSenhaProxy() {
        return senhaProxy;
    }

    public void setSenhaProxy(String value) {
        this.senhaProxy = value;
    }

    public String getEnderecoProxy() {
        return enderecoProxy;
    }

    public void setEnderecoProxy(String value) {
        this.enderecoProxy = value;
    }

    // The getter returns the int exactly as unmarshalled, and an absent element gives 0.
    public int getPortaProxy() {
        return portaProxy;
    }

    public void setPortaProxy(int value) {
        this.portaProxy = value;
    }

    public short getQtdeEmailDia() {
        return qtdeEmailDia;
    }

    // A short setter narrows on cast. For example, (short) 40000 stores 40000 - 65536 = -25536.
    public void setQtdeEmailDia(short value) {
        this.qtdeEmailDia = value;
    }

    public short getQtdeEmailHora() {
        return qtdeEmailHora;
    }

    public void setQtdeEmailHora(short value) {
        this.qtdeEmailHora = value;
    }

    public String getRazaoSocialEmpresa() {
        return razaoSocialEmpresa;
    }

    public void setRazaoSocialEmpresa(String value) {
        this.razaoSocialEmpresa = value;
    }

    public String getTelefoneEmpresa() {
        return telefoneEmpresa;
    }

    public void setTelefoneEmpresa(String value) {
        this.telefoneEmpresa = value;
    }

    public String getEmailEmpresa() {
        return emailEmpresa;
    }

    public void setEmailEmpresa(String value) {
        this.emailEmpresa = value;
    }

    public String getNomeEmpresa() {
        return nomeEmpresa;
    }

    public void setNomeEmpresa(String value) {
        this.nomeEmpresa = value;
    }

    public String getWebServicePC() {
        return webServicePC;
    }

    public void setWebServicePC(String value) {
        this.webServicePC = value;
    }

    // This returns the raw switch text for NFe with no trimming or case folding. A value of " S"
    // and a value of "S" are different strings here.
    public String getNFeAtivo() {
        return nFeAtivo;
    }

    public void setNFeAtivo(String value) {
        this.nFeAtivo = value;
    }

    public String getCTeAtivo() {
        return cTeAtivo;
    }

    public void setCTeAtivo(String value) {
        this.cTeAtivo = value;
    }

    public String getCCeAtivo() {
        return cCeAtivo;
    }

    public void setCCeAtivo(String value) {
        this.cCeAtivo = value;
    }

    public String getCLeAtivo() {
        return cLeAtivo;
    }

    public void setCLeAtivo(String value) {
        this.cLeAtivo = value;
    }

    public String getMDFeAtivo() {
        return mdFeAtivo;
    }

    public void setMDFeAtivo(String value) {
        this.mdFeAtivo = value;
    }

    public String getValidarCertificado() {
        return validarCertificado;
    }

    public void setValidarCertificado(String value) {
        this.validarCertificado = value;
    }

    public String getGeraLogNFe() {
        return geraLogNFe;
    }

    public void setGeraLogNFe(String value) {
        this.geraLogNFe = value;
    }

    public String getGeraLogCTe() {
        return geraLogCTe;
    }

    public void setGeraLogCTe(String value) {
        this.geraLogCTe = value;
    }

    public String getModoDebug() {
        return modoDebug;
    }

    public void setModoDebug(String value) {
        this.modoDebug = value;
    }

    // The accessor uses the SVC casing while the field is svcAutomatico. JAXB ignores this
    // accessor, so renaming it does not change the XML.
    public String getSVCAutomatico() {
        return svcAutomatico;
    }

    public void setSVCAutomatico(String value) {
        this.svcAutomatico = value;
    }

    public String getSVCNFeAutomatico() {
        return svcnFeAutomatico;
    }

    public void setSVCNFeAutomatico(String value) {
        this.svcnFeAutomatico = value;
    }

    public String getUtilizaCancelPorEvento() {
        return utilizaCancelPorEvento;
    }

    public void setUtilizaCancelPorEvento(String value) {
        this.utilizaCancelPorEvento = value;
    }

    public String getUtilizaCancelPorEventoCTe() {
        return utilizaCancelPorEventoCTe;
    }

    public void setUtilizaCancelPorEventoCTe(String value) {
        this.utilizaCancelPorEventoCTe = value;
    }

    public short getPorta() {
        return porta;
    }

    // The porta value is a short. Passing (short) 8080 keeps 8080, while (short) 40000 becomes
    // -25536.
    public void setPorta(short value) {
        this.porta = value;
    }

    public String getEmailResponsavel() {
        return emailResponsavel;
    }

    public void setEmailResponsavel(String value) {
        this.emailResponsavel = value;
    }

    public String getAssuntoEmailNFe() {
        return assuntoEmailNFe;
    }

    public void setAssuntoEmailNFe(String value) {
        this.assuntoEmailNFe = value;
    }

    public String getMensagemEmailNFe() {
        return mensagemEmailNFe;
    }

    public void setMensagemEmailNFe(String value) {
        this.mensagemEmailNFe = value;
    }

    public String getAssuntoEmailNFeCanc() {
        return assuntoEmailNFeCanc;
    }

    public void setAssuntoEmailNFeCanc(String value) {
        this.assuntoEmailNFeCanc = value;
    }

    public String getMensagemEmailNFeCanc() {
        return mensagemEmailNFeCanc;
    }

    public void setMensagemEmailNFeCanc(String value) {
        this.mensagemEmailNFeCanc = value;
    }

    public String getAssuntoEmailCTe() {
        return assuntoEmailCTe;
    }

    public void setAssuntoEmailCTe(String value) {
        this.assuntoEmailCTe = value;
    }

    public String getMensagemEmailCTe() {
        return mensagemEmailCTe;
    }

    public void setMensagemEmailCTe(String value) {
        this.mensagemEmailCTe = value;
    }

    public String getAssuntoEmailCTeCanc() {
        return assuntoEmailCTeCanc;
    }

    public void setAssuntoEmailCTeCanc(String value) {
        this.assuntoEmailCTeCanc = value;
    }

    public String getMensagemEmailCTeCanc() {
        return mensagemEmailCTeCanc;
    }

    public void setMensagemEmailCTeCanc(String value) {
        this.mensagemEmailCTeCanc = value;
    }

    public String getAssuntoEmailCCe() {
        return assuntoEmailCCe;
    }

    public void setAssuntoEmailCCe(String value) {
        this.assuntoEmailCCe = value;
    }

    public String getMensagemEmailCCe() {
        return mensagemEmailCCe;
    }

    public void setMensagemEmailCCe(String value) {
        this.mensagemEmailCCe = value;
    }

    public String getNaoEnviarAnexos() {
        return naoEnviarAnexos;
    }

    public void setNaoEnviarAnexos(String value) {
        this.naoEnviarAnexos = value;
    }

    public String getUsuarioEmail() {
        return usuarioEmail;
    }

    public void setUsuarioEmail(String value) {
        this.usuarioEmail = value;
    }

    // This returns the stored password text unchanged, exactly as it was read from the XML.
    public String getSenhaEmail() {
        return senhaEmail;
    }

    public void setSenhaEmail(String value) {
        this.senhaEmail = value;
    }

    public String getEmailRemetente() {
        return emailRemetente;
    }

    public void setEmailRemetente(String value) {
        this.emailRemetente = value;
    }

    public String getNomeRemetente() {
        return nomeRemetente;
    }

    public void setNomeRemetente(String value) {
        this.nomeRemetente = value;
    }

    public String getEnderecoSMTP() {
        return enderecoSMTP;
    }

    public void setEnderecoSMTP(String value) {
        this.enderecoSMTP = value;
    }

    public int getPortaSMTP() {
        return portaSMTP;
    }

    // This stores the SMTP port without checking its range, so 0 or negative values are accepted
    // as given.
    public void setPortaSMTP(int value) {
        this.portaSMTP = value;
    }

    public String getEmailResposta() {
        return emailResposta;
    }

    public void setEmailResposta(String value) {
        this.emailResposta = value;
    }

    public String getDominioEmail() {
        return dominioEmail;
    }

    public void setDominioEmail(String value) {
        this.dominioEmail = value;
    }

    public String getUsuarioProxyEmail() {
        return usuarioProxyEmail;
    }

    public void setUsuarioProxyEmail(String value) {
        this.usuarioProxyEmail = value;
    }

    public String getSenhaProxyEmail() {
        return senhaProxyEmail;
    }

    public void setSenhaProxyEmail(String value) {
        this.senhaProxyEmail = value;
    }

    public String getEnderecoProxyEmail() {
        return enderecoProxyEmail;
    }

    public void setEnderecoProxyEmail(String value) {
        this.enderecoProxyEmail = value;
    }

    public int getPortaProxyEmail() {
        return portaProxyEmail;
    }

    public void setPortaProxyEmail(int value) {
        this.portaProxyEmail = value;
    }

    public short getPortaComunicacaoEmail() {
        return portaComunicacaoEmail;
    }

    // As with setPorta, the value is a short. Callers converting an int port above 32767 end up
    // with a negative number.
    public void setPortaComunicacaoEmail(short value) {
        this.portaComunicacaoEmail = value;
    }

    public String getEmailCopia() {
        return emailCopia;
    }

    public void setEmailCopia(String value) {
        this.emailCopia = value;
    }

    public String getAtivarSSL() {
        return ativarSSL;
    }

    // The value is stored as plain text. It is interpreted only by whatever code reads
    // getAtivarSSL.
    public void setAtivarSSL(String value) {
        this.ativarSSL = value;
    }

}
