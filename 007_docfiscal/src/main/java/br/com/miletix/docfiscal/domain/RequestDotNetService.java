package br.com.miletix.docfiscal.domain;

import br.com.miletix.docfiscal.domain.certificado.CertificadoFilial;
import br.com.miletix.docfiscal.domain.nfe.service.information.SefazServiceInformation;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class RequestDotNetService {

    private static Logger logger = LoggerFactory.getLogger(RequestDotNetService.class);

    private final String FIM_REQUISICAO = "<EOF>";

    private final String CHAVE_DELIMITER = "{0FE9F6F1-320B-4585-9022-079C8C23D931}";

    private static String propCertPath = System.getenv("MILETIX_HOME") + "/produtos/docfiscal/exe/DocFiscalServices.properties";

    private Socket client = null;

    private DataOutputStream saida = null;

    private DataInputStream entrada = null;

    private String xml10pattern = "[^"
            + "\u0009\r\n"
            + "\u0020-\uD7FF"
            + "\uE000-\uFFFD"
            + "\ud800\udc00-\udbff\udfff"
            + "]";


    private ServidorSocketDotNet getServicoEnvioDotNet() {
        Properties prop = new Properties();
        try {
            try (FileInputStream arquivoProp = new FileInputStream(propCertPath)) {
                prop.load(arquivoProp);
            }

            String host = prop.getProperty("EnderecoServidor");
            String porta = prop.getProperty("PortaServidor");

            if (!StringUtils.hasText(host) || !StringUtils.hasLength(porta)) {
                return null;
            }

            ServidorSocketDotNet servidor = new ServidorSocketDotNet(host, Integer.parseInt(porta));
            return servidor;
        } catch (Exception e) {
            logger.error("Erro ao obter configuracao do servico .NET em " + propCertPath, e);
        }
        return null;
    }

    public boolean testarServicoAtivo(String host, int porta) {
        return conectar();
    }

    public boolean conectar() {

        if (client != null &&
                !client.isClosed() &&
                client.isConnected()) {
            return true;
        }

        ServidorSocketDotNet serverDotNet = getServicoEnvioDotNet();

        if (serverDotNet != null) {
            try {
                client = new Socket();

                InetSocketAddress enderecoo = new InetSocketAddress(serverDotNet.getHost(), serverDotNet.getPorta());

                // tentar conectar com o servidor durante 5 segundos... caso contrario
                // abortar tentativa
                client.connect(enderecoo, (5 * 1000));

                saida = new DataOutputStream(client.getOutputStream());
                entrada = new DataInputStream(client.getInputStream());

                return true;
            } catch (IOException e) {
                return false;
            }

        }
        return false;
    }

    private String enviarReceber(String requisicao) throws IOException {

        if (!conectar()) {
            throw new IOException("Servico .NET indisponivel");
        }
        // a requisicao de proxy contem a senha e nao deve ir para o log
        if (requisicao.startsWith("SET_PROXY_SETTINGS")) {
            logger.debug("Enviando via socket: SET_PROXY_SETTINGS");
        } else {
            logger.debug("Enviando via socket: " + requisicao);
        }
        // envia a requisicao
        byte[] bytesEnviar = requisicao.getBytes("UTF-8");

        String retorno = null;

        if (ValidatorUtils.notNull(bytesEnviar) && bytesEnviar.length > 0) {
            try {
                saida.write(bytesEnviar);
                saida.flush();

                // obtem o retorno
                retorno = IOUtils.toString(entrada, "UTF-8");

                if (retorno != null) {
                    retorno = retorno.trim();
                }

                saida.close();
            } catch (IOException e) {
                fechar();
                throw e;
            }
            logger.debug("Recebido via socket: " + retorno);

        }

        return retorno;
    }

    public String assinar(String xmlLote, String tagToList, String tagToSign, CertificadoFilial certificado) throws IOException {
        String requisicao = "REQUEST_SIGN";
        requisicao = requisicao.concat(CHAVE_DELIMITER);
        requisicao = requisicao.concat(xmlLote.concat(CHAVE_DELIMITER));
        requisicao = requisicao.concat(tagToList.concat(CHAVE_DELIMITER));
        requisicao = requisicao.concat(tagToSign.concat(CHAVE_DELIMITER));
        requisicao = requisicao.concat(certificado.getSerial().concat(FIM_REQUISICAO));
        return enviarReceber(requisicao);
    }

    public String enviar(SefazServiceInformation ssi, String requestData, CertificadoFilial certificado) throws IOException {

        String requisicao = "REQUEST_SEFAZ";
        requisicao = requisicao.concat(CHAVE_DELIMITER);
        requisicao = requisicao.concat(ssi.getHeader().concat(CHAVE_DELIMITER));
        requisicao = requisicao.concat(ssi.getSoapAction().concat(CHAVE_DELIMITER));
        requisicao = requisicao.concat(ssi.getUri().concat(CHAVE_DELIMITER));
        requisicao = requisicao.concat(certificado.getSerial().concat(CHAVE_DELIMITER));
        requisicao = requisicao.concat(requestData.concat(FIM_REQUISICAO));

        return enviarReceber(requisicao);
    }

    public String enviarProxy(String enderecoProxy, String portaProxy, String usuarioProxy, String senhaProxy) throws IOException {
        String requisicao = "SET_PROXY_SETTINGS";
        requisicao = requisicao.concat(CHAVE_DELIMITER);
        requisicao = requisicao.concat(enderecoProxy.concat(CHAVE_DELIMITER));
        requisicao = requisicao.concat(portaProxy.concat(CHAVE_DELIMITER));
        requisicao = requisicao.concat(usuarioProxy.concat(CHAVE_DELIMITER));
        requisicao = requisicao.concat(senhaProxy.concat(FIM_REQUISICAO));
        return enviarReceber(requisicao);
    }

    public String obterVersaoServico() throws IOException {
        String requisicao = "GET_SERVICE_VERSION";
        requisicao = requisicao.concat(FIM_REQUISICAO);
        return enviarReceber(requisicao);
    }

    public String buscarCertificados() throws IOException {
        // executar a pesquisa dos certificados no serviço .net
        String requisicao = "REQUEST_CERTIFICATES";
        requisicao = requisicao.concat(FIM_REQUISICAO);
        String retorno = enviarReceber(requisicao);
        retorno = StringUtilsCustom.removerCaracteresInvalidosXml(retorno);
        retorno = retorno.replaceAll("&#x(.){1,4};", "");
        return retorno;
    }

    public String assinarTexto(String texto, String serial) throws IOException {
        String requisicao = "CRYPTO_STRING";
        requisicao = requisicao.concat(CHAVE_DELIMITER);
        requisicao = requisicao.concat(texto.concat(CHAVE_DELIMITER));
        requisicao = requisicao.concat(serial);
        requisicao = requisicao.concat(FIM_REQUISICAO);
        String retorno = enviarReceber(requisicao);
        return retorno;
    }


    public void fechar() {
        try {
            client.close();
        } catch (Exception e) {

        }
    }
}
