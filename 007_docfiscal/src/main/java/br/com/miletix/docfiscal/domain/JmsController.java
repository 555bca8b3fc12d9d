/*
 * Builds the JMS connection factory once, on first use, and hands the same cached instance to
 * later callers. The broker address is read from the configuration service and wrapped in an
 * ActiveMQ failover URL. The broker login comes from system properties. A Spring
 * CachingConnectionFactory wraps it so sessions and producers are reused.
 */
package br.com.miletix.docfiscal.domain;

import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.nfe.bs.PublisherQueue;
import br.com.miletix.pcf.basic.models.Model;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.connection.CachingConnectionFactory;
import org.springframework.stereotype.Service;

@Service
public class JmsController {

    @Autowired
    private ConfiguracaoBs configuracaoBs;

    @Autowired
    private PublisherQueue publisherQueue;

    private static final Logger logger = LoggerFactory.getLogger(JmsController.class);

    private CachingConnectionFactory pooledConnectionFactory;

    /**
     * Synchronized so that concurrent first calls build only one factory. If the build fails, the
     * field stays null, null is returned, and the next call tries again.
     */
    public synchronized CachingConnectionFactory jmsConnection() {
        if (pooledConnectionFactory == null) {
            build();
        }
        return pooledConnectionFactory;
    }

    /**
     * Logs any exception and does not rethrow it, so a configuration or broker setup failure
     * leaves the factory null and never reaches the caller.
     */
    public void build() {
        try {
            pooledConnectionFactory = pooledConnectionFactory();
        } catch (Exception ex) {
            logger.error("Erro ao escrever na fila activemq: {}", ex.getMessage());
        }
    }

    private CachingConnectionFactory pooledConnectionFactory() {
        ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory();
        connectionFactory.setBrokerURL(String.format("failover:(%s)", getUrlMensageiro()));
        // The broker account comes from -Ddocfiscal.mensageiro.usuario/-Ddocfiscal.mensageiro.senha
        // (both "admin" when not set).
        connectionFactory.setUserName(System.getProperty("docfiscal.mensageiro.usuario", "admin"));
        connectionFactory.setPassword(System.getProperty("docfiscal.mensageiro.senha", "admin"));
        // Timeout in milliseconds, so a blocked send gives up after 20 seconds instead of waiting
        // forever.
        connectionFactory.setSendTimeout(20000);
        CachingConnectionFactory cachingConnectionFactory = new CachingConnectionFactory();
        cachingConnectionFactory.setTargetConnectionFactory(connectionFactory);
        return cachingConnectionFactory;
    }


    public String getUrlMensageiro() {
        Model modelo = configuracaoBs.obterParametroIpPortaWta();
        // Takes the broker address from the "urlmensageiro" entry of the model returned by the
        // configuration service.
        return modelo.getStr("urlmensageiro");
    }
}
