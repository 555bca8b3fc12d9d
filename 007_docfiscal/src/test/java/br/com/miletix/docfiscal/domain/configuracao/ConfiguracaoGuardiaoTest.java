package br.com.miletix.docfiscal.domain.configuracao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;

/**
 * O arquivo de configuração antigo, lido como ConfiguracaoBs o importa: as portas de proxy e SMTP de uso comum
 * chegam inteiras.
 */
class ConfiguracaoGuardiaoTest {

    @Test
    void portasDoArquivoAntigoAcimaDe127SaoLidas() throws Exception {
        String xml = "<Configuracao><PortaProxy>8080</PortaProxy><PortaSMTP>587</PortaSMTP>"
                + "<PortaProxyEmail>3128</PortaProxyEmail></Configuracao>";
        ConfiguracaoGuardiao config = (ConfiguracaoGuardiao) JAXBContext.newInstance(ConfiguracaoGuardiao.class)
                .createUnmarshaller().unmarshal(new StringReader(xml));
        assertEquals(8080, config.getPortaProxy());
        assertEquals(587, config.getPortaSMTP());
        assertEquals(3128, config.getPortaProxyEmail());
    }
}
