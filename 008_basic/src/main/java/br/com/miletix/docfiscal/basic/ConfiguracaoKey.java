/*
 * Holds the dotted string keys under which the server's settings are named, each starting with
 * "servidor." and then a group such as proxy, geral, configuracao or email. Because this is an
 * interface, every field is implicitly public, static and final, so the keys are compile-time
 * constants that callers read directly or pick up unqualified by implementing the interface. Only
 * the key names are defined here; no values, defaults or lookup logic.
 */
package br.com.miletix.docfiscal.basic;

public interface ConfiguracaoKey {
    /**
     * The four proxy keys share the prefix "servidor.proxy.configuracao.", and the port is named
     * by a string key like the others, so any conversion to a number happens wherever the value is
     * read.
     */
    public String PROXY_USUARIO = "servidor.proxy.configuracao.usuario";
    public String PROXY_SENHA = "servidor.proxy.configuracao.senha";
    public String PROXY_ENDERECO = "servidor.proxy.configuracao.endereco";
    public String PROXY_PORTA = "servidor.proxy.configuracao.porta";
    /**
     * A constant's name does not settle its key's prefix: the default directory and the two
     * service intervals sit under "servidor.geral." while the other interval and status keys sit
     * under "servidor.configuracao.", so match stored settings by the literal value.
     */
    public String SERVIDOR_DIRETORIO_PADRAO = "servidor.geral.diretorio.padrao";
    public String SERVIDOR_INTERVALO_VALIDACAO = "servidor.configuracao.intervalo.validacao";
    public String SERVIDOR_INTERVALO_BANCO_TESTE = "servidor.configuracao.intervalo.banco.teste";
    public String SERVIDOR_INTERVALO_BANCO_LEITURA = "servidor.configuracao.intervalo.banco.leitura";
    public String SERVIDOR_INTERVALO_SERVICO_ENVIO = "servidor.geral.intervalo.envio";
    public String SERVIDOR_INTERVALO_SERVICO_RETORNO = "servidor.geral.intervalo.retorno";
    public String SERVIDOR_LOG_PROCESS_ATIVO = "servidor.geral.log.processamento";
    public String SERVIDOR_STATUS_ATIVO = "servidor.configuracao.status.ativo";
    public String NFCE_QRCODE_CSC = "servidor.configuracao.nfce.qrcode.csc";
    /**
     * This QR-code certificate key sits under "servidor.geral.certificado." beside the general
     * certificate keys, not under "servidor.configuracao.nfce." like its neighbours.
     */
    public String NFCE_QRCODE_CERTIFICADO = "servidor.geral.certificado.qrcode";
    public String NFCE_QRCODE_SENHA = "servidor.configuracao.nfce.qrcode.senha";
    public String NFCE_DIRETORIO_LEITURA = "servidor.configuracao.nfce.diretorio.leitura";
    public String NFCE_DIRETORIO_RETORNO = "servidor.configuracao.nfce.diretorio.retorno";
    public String NFCE_DIRETORIO_CONTINGENCIA = "servidor.configuracao.nfce.diretorio.contingencia";
    public String NFCE_STATUS_ATIVO = "servidor.configuracao.nfce.status.ativo";
    public String NFCE_STATUS_CONTINGENCIA = "servidor.configuracao.nfce.status.contingencia";
    public String NFCE_STATUS_DEBUG = "servidor.configuracao.nfce.status.debug";
    public String NFCE_INTERVALO_DEBUG = "servidor.configuracao.nfce.intervalo.debug";
    /**
     * The NFe and CTe groups here have only debug and contingency flags, while the NFCe group
     * above also has active, interval and directory keys.
     */
    public String NFE_STATUS_DEBUG = "servidor.configuracao.nfe.status.debug";
    public String NFE_STATUS_CONTINGENCIA = "servidor.configuracao.nfe.status.contingencia";

    public String CTE_STATUS_DEBUG = "servidor.configuracao.cte.status.debug";
    public String CTE_STATUS_CONTINGENCIA = "servidor.configuracao.cte.status.contingencia";
    /**
     * The database connection settings all share "servidor.configuracao.nfe.bancodados.", with
     * separate keys for service name and SID so each can be set on its own.
     */
    public String NFE_BANCODADOS_SERVIDOR = "servidor.configuracao.nfe.bancodados.servidor";
    public String NFE_BANCODADOS_HOST = "servidor.configuracao.nfe.bancodados.host";
    public String NFE_BANCODADOS_PORT = "servidor.configuracao.nfe.bancodados.port";
    public String NFE_BANCODADOS_SERVICENAME = "servidor.configuracao.nfe.bancodados.servicename";
    public String NFE_BANCODADOS_SID = "servidor.configuracao.nfe.bancodados.sid";
    public String NFE_BANCODADOS_SCHEMA = "servidor.configuracao.nfe.bancodados.schema";
    public String NFE_BANCODADOS_USUARIO = "servidor.configuracao.nfe.bancodados.usuario";
    public String NFE_BANCODADOS_SENHA = "servidor.configuracao.nfe.bancodados.senha";
    public String NFE_BANCODADOS_OCI = "servidor.configuracao.nfe.bancodados.oci";
    /**
     * Most e-mail keys use "servidor.email.configuracao.", but the SMTP port key uses
     * "servidor.configuracao.email.smtp." while the SMTP host key uses
     * "servidor.email.configuracao.smtp.", so the two SMTP keys do not share a prefix.
     */
    public String EMAIL_SMTP_SERVIDOR = "servidor.email.configuracao.smtp.host";
    public String EMAIL_AUTENTICACAO = "servidor.email.configuracao.smtp.auth";
    public String EMAIL_DOMINIO = "servidor.email.configuracao.dominio";
    public String EMAIL_SMTP_PORTA = "servidor.configuracao.email.smtp.porta";
    public String EMAIL_RESPOSTA = "servidor.email.configuracao.emailresposta";
    public String EMAIL_COPIA = "servidor.email.configuracao.emailcopia";
    public String EMAIL_SSL = "servidor.email.configuracao.ssl";
    public String EMAIL_TLS = "servidor.email.configuracao.tls";
    public String EMAIL_USUARIO = "servidor.email.configuracao.usuario";
    public String EMAIL_SENHA = "servidor.email.configuracao.senha";
    public String EMAIL_REMETENTE_NOME = "servidor.email.configuracao.nomeremetente";
    public String EMAIL_REMETENTE_EMAIL = "servidor.email.configuracao.emailremetente";
    /**
     * Keys under "servidor.email.envioemail." cover the PDF directories, the daily and hourly send
     * quotas, and the subject and message pairs for normal, cancellation and cc mails.
     */
    public String EMAIL_DIRETORIO_PDF_DANFE = "servidor.email.envioemail.diretoriopdf.danfe";
    public String EMAIL_DIRETORIO_PDF_DACTE = "servidor.email.envioemail.diretoriopdf.dacte";
    public String EMAIL_QUANTIDADE_DIA = "servidor.email.envioemail.qtdeemailsdia";
    public String EMAIL_QUANTIDADE_HORA = "servidor.email.envioemail.qtdeemailshora";
    public String EMAIL_NF_ASSUNTO = "servidor.email.envioemail.assunto";
    public String EMAIL_NF_MENSAGEM = "servidor.email.envioemail.mensagem";
    public String EMAIL_NF_ASSUNTO_CANC = "servidor.email.envioemail.canc.assunto";
    public String EMAIL_NF_MENSAGEM_CANC = "servidor.email.envioemail.canc.mensagem";
    /**
     * The CT subject and message keys use "servidor.configuracao.email.ct." instead of the
     * "envioemail" branch used by the NF and cc pairs.
     */
    public String EMAIL_CT_ASSUNTO = "servidor.configuracao.email.ct.assunto";
    public String EMAIL_CT_MENSAGEM = "servidor.configuracao.email.ct.mensagem";
    public String EMAIL_CT_ASSUNTO_CANC = "servidor.configuracao.email.ct.canc.assunto";
    public String EMAIL_CT_MENSAGEM_CANC = "servidor.configuracao.email.ct.canc.mensagem";
    public String EMAIL_CC_ASSUNTO = "servidor.email.envioemail.cc.assunto";
    public String EMAIL_CC_MENSAGEM = "servidor.email.envioemail.cc.mensagem";
    public String EMAIL_ATIVO = "servidor.email.habilitado";
    /**
     * Each document type gets its own on/off key, with separate keys for the cce variants of NFe
     * and CTe.
     */
    public String SERVICO_ATIVO_NFE = "servidor.configuracao.servicos.ativos.nfe";
    public String SERVICO_ATIVO_CCE_NFE = "servidor.configuracao.servicos.ativos.cce.nfe";
    public String SERVICO_ATIVO_CTE = "servidor.configuracao.servicos.ativos.cte";
    public String SERVICO_ATIVO_CCE_CTE = "servidor.configuracao.servicos.ativos.cce.cte";
    public String SERVICO_ATIVO_MDFE = "servidor.configuracao.servicos.ativos.mdfe";
    public String SERVIDOR_GERAL_CERTIFICADO_CAMINHO = "servidor.geral.certificado.caminho";
    public String SERVIDOR_CONFIGURACAO_IMPORTADO = "servidor.configuracao.importado";
    public String SERVIDOR_GERAL_CERTIFICADO_TIPO = "servidor.geral.certificado.tipo";
    /**
     * These scheduler keys live under "servidor.configuracao.scheduler." even though their
     * constant names begin with SERVIDOR_GERAL_.
     */
    public String SERVIDOR_GERAL_SCHEDULER_DANFESEMPARCELAS = "servidor.configuracao.scheduler.danfesemparcelas";
    public String SERVIDOR_GERAL_SCHEDULER_XMLDISTRIBUICAOFALTANTES = "servidor.configuracao.scheduler.xmldistribuicaofaltantes";
    public String SERVIDOR_GERAL_SCHEDULER_VINCULARNOTASENTRADAS = "servidor.configuracao.scheduler.vincularnotasentradas";
    public String QTDE_DOCUMENTOS = "servidor.configuracao.formacao.lote.qtde.documentos";
    /**
     * The EPEC key is the plain document-count key plus ".epec", so a prefix match on
     * QTDE_DOCUMENTOS would also catch it.
     */
    public String QTDE_DOCUMENTOS_EPEC = "servidor.configuracao.formacao.lote.qtde.documentos.epec";
    public String QTDE_DIAS = "servidor.configuracao.formacao.lote.qtde.dias";
    public String SERVIDOR_GERAL_ORDENACAO_NFE = "servidor.geral.formacao.lote.ordenacao.nfe";
    /**
     * Both signing keys share "servidor.configuracao.assinatura.certificado.".
     */
    public String CERTIFICADO_DOTNET = "servidor.configuracao.assinatura.certificado.dotnet";
    public String CERTIFICADO_TIMEOUT = "servidor.configuracao.assinatura.certificado.timeout";
    public String IPNFE = "servidor.configuracao.geral.ipnfe";
}
