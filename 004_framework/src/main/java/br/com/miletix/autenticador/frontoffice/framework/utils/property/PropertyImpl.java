/*
 * Resolves the pcserver and backoffice service URLs and keeps an editable copy of their connection
 * settings in a properties file whose path comes from autenticador.dir.config. At startup,
 * afterPropertiesSet loads that file into the shared prop field. If reading fails, the defaults
 * from auntenticador.properties are copied into prop and written out as a new file. Each address
 * getter reads prop first and falls back to the environment, while run.teste switches all three
 * addresses to separate test keys. loadConfiguration overwrites prop from a map and persists it,
 * so later address calls see the new values.
 */
package br.com.miletix.autenticador.frontoffice.framework.utils.property;

import br.com.miletix.autenticador.frontoffice.framework.utils.ConfigurationReader;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.Environment;
import org.springframework.scheduling.support.CronTrigger;

@Configuration
@PropertySource("classpath:auntenticador.properties")
public class PropertyImpl implements Property, InitializingBean {

	@Autowired
	private Environment env;

	/**
	 * In-memory settings that take precedence over environment values. They are filled by
	 * configurer or createFileProperties and replaced by loadConfiguration.
	 */
	private final Properties prop = new Properties();

	/**
	 * Suffix appended to every address, in both test and normal mode.
	 */
	private static final String SERVICES = "/services";

	private final static Logger LOGGER = LoggerFactory.getLogger(PropertyImpl.class);

	/**
	 * Runs after Spring has injected env, so the file path and defaults can be resolved before any
	 * address is requested.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		configurer();
	}

	/**
	 * getRequiredProperty throws IllegalStateException if scheduler.cron is absent, and
	 * CronTrigger rejects a malformed expression with IllegalArgumentException.
	 */
	@Bean
	CronTrigger getCronTrigger(Environment env) {
		String tempo = env.getRequiredProperty(PropertyEnum.SCHEDULER_CRON.key());
		LOGGER.info("Criou  a TRIGGER com: {} ", tempo);
		return new CronTrigger(env.getRequiredProperty(PropertyEnum.SCHEDULER_CRON.key()));
	}

	@Override
	public String pcserverAddress() {
		// Boolean.parseBoolean is case-insensitive and gives false for a missing key, so test mode
		// applies only when run.teste is "true".
		if(Boolean.parseBoolean(env.getProperty(PropertyEnum.RUN_TESTE.key())))
			return getAddressPcseverTest();
		return getPcserverHost() + getPcserverPort() + getPcserverContext() + SERVICES;
	}

	@Override
	public String backofficeAddressPrimary() {
		// Primary and secondary return the same test address, so test mode has no separate
		// secondary backend.
		if(Boolean.parseBoolean(env.getProperty(PropertyEnum.RUN_TESTE.key())))
			return getAddressBackofficeTest();
		
		return getBackofficeAddressPrimary() + getBackofficePortPrimary() + getBackofficeContextPrimary() + SERVICES;
	}

	@Override
    public String backofficeAddressSecondary() {
        if (Boolean.parseBoolean(env.getProperty(PropertyEnum.RUN_TESTE.key())))
            return getAddressBackofficeTest();

        return getBackofficeAddressSecondary() + getBackofficePortSecondary() + getBackofficeContextSecondary()
                + SERVICES;
    }

	@Override
	public void loadConfiguration(Map<String, String> param) {
		// A null or empty map leaves both prop and the file untouched.
		if (notNullEmpty(param)) {
			OutputStream output = null;
			try {
				// Every key must be present in the map. A missing key yields null, which
				// Properties rejects with a NullPointerException, and any keys set before it stay
				// changed in prop while nothing is written.
				setProperty(prop, PropertyEnum.PCSERVER_HOST.key(), param.get(PropertyEnum.PCSERVER_HOST.key()));
				setProperty(prop, PropertyEnum.PCSERVER_CONTEXT.key(), param.get(PropertyEnum.PCSERVER_CONTEXT.key()));

				setProperty(prop, PropertyEnum.BACKOFFICE_ADDRESS_PRIMARY.key(), param.get(PropertyEnum.BACKOFFICE_ADDRESS_PRIMARY.key()));
				setProperty(prop, PropertyEnum.BACKOFFICE_ADDRESS_SECONDARY.key(), param.get(PropertyEnum.BACKOFFICE_ADDRESS_SECONDARY.key()));

				setProperty(prop, PropertyEnum.BACKOFFICE_CONTEXT_PRIMARY.key(), param.get(PropertyEnum.BACKOFFICE_CONTEXT_PRIMARY.key()));
				setProperty(prop, PropertyEnum.BACKOFFICE_CONTEXT_SECONDARY.key(), param.get(PropertyEnum.BACKOFFICE_CONTEXT_SECONDARY.key()));

				setProperty(prop, PropertyEnum.BACKOFFICE_PORT_PRIMARY.key(), param.get(PropertyEnum.BACKOFFICE_PORT_PRIMARY.key()));
				setProperty(prop, PropertyEnum.BACKOFFICE_PORT_SECONDARY.key(), param.get(PropertyEnum.BACKOFFICE_PORT_SECONDARY.key()));

				// The file is written only after all keys are set. If opening or storing fails,
				// prop keeps the new values in memory while the file keeps the old ones.
				output = new FileOutputStream(propertyValue(PropertyEnum.ADDRESS_DIR_CONFIG));
				prop.store(output, "Propriedade de configuração para a aplicação Autenticador Exemplo Software");
				IOUtils.closeQuietly(output);
			} catch (IOException e) {
				LOGGER.error("Erro ao gravar o arquivo de configuração", e);
				IOUtils.closeQuietly(output);
			}
		}
	}
	
    private String getPcserverHost() {
		// Falls back to the environment only when prop lacks the key, that is, when neither the
		// file nor loadConfiguration supplied it.
		return prop.getProperty(PropertyEnum.PCSERVER_HOST.key(), propertyValue(PropertyEnum.PCSERVER_HOST));
	}

	private String getPcserverPort() {
		return ":" + ConfigurationReader.getPort();
	}
	
	private String getPcserverContext() {
		return "/" + prop.getProperty(PropertyEnum.PCSERVER_CONTEXT.key(), propertyValue(PropertyEnum.PCSERVER_CONTEXT));
	}

	private String getBackofficeAddressPrimary() {
		return prop.getProperty(PropertyEnum.BACKOFFICE_ADDRESS_PRIMARY.key(), propertyValue(PropertyEnum.BACKOFFICE_ADDRESS_PRIMARY));
	}

	private String getBackofficeContextPrimary() {
		return "/" + prop.getProperty(PropertyEnum.BACKOFFICE_CONTEXT_PRIMARY.key(), propertyValue(PropertyEnum.BACKOFFICE_CONTEXT_PRIMARY));
	}

	private String getBackofficePortPrimary() {
		return ":" + prop.getProperty(PropertyEnum.BACKOFFICE_PORT_PRIMARY.key(), propertyValue(PropertyEnum.BACKOFFICE_PORT_PRIMARY));
	}

	private String getBackofficeAddressSecondary() {
        return prop.getProperty(PropertyEnum.BACKOFFICE_ADDRESS_SECONDARY.key(),
                propertyValue(PropertyEnum.BACKOFFICE_ADDRESS_SECONDARY));
    }

    private String getBackofficeContextSecondary() {
        return "/" + prop.getProperty(PropertyEnum.BACKOFFICE_CONTEXT_SECONDARY.key(),
                propertyValue(PropertyEnum.BACKOFFICE_CONTEXT_SECONDARY));
    }

    private String getBackofficePortSecondary() {
        return ":" + prop.getProperty(PropertyEnum.BACKOFFICE_PORT_SECONDARY.key(),
                propertyValue(PropertyEnum.BACKOFFICE_PORT_SECONDARY));
    }

    private void configurer() {
		FileInputStream in = null;
		try {
			in = new FileInputStream(propertyValue(PropertyEnum.ADDRESS_DIR_CONFIG));
			prop.load(in);
			IOUtils.closeQuietly(in);
		} catch (IOException e) {
			IOUtils.closeQuietly(in);
			// Any IOException, including a missing file, is treated as having no saved
			// configuration. The environment defaults are then set over whatever was loaded and
			// written out.
			createFileProperties();
		}
	}

	private void createFileProperties() {
		LOGGER.info("Carregado as propriedades");
		OutputStream output = null;
		try {
			// The output file is opened before any value is set, so an existing file at that path
			// is truncated even if a later step fails. A default missing from the environment
			// gives null, which Properties rejects.
			output = new FileOutputStream(propertyValue(PropertyEnum.ADDRESS_DIR_CONFIG));
			setProperty(prop, PropertyEnum.PCSERVER_HOST.key(), propertyValue(PropertyEnum.PCSERVER_HOST));
			setProperty(prop, PropertyEnum.PCSERVER_CONTEXT.key(), propertyValue(PropertyEnum.PCSERVER_CONTEXT));

			setProperty(prop, PropertyEnum.BACKOFFICE_ADDRESS_PRIMARY.key(), propertyValue(PropertyEnum.BACKOFFICE_ADDRESS_PRIMARY));
			setProperty(prop, PropertyEnum.BACKOFFICE_ADDRESS_SECONDARY.key(), propertyValue(PropertyEnum.BACKOFFICE_ADDRESS_SECONDARY));	
			
			setProperty(prop, PropertyEnum.BACKOFFICE_CONTEXT_PRIMARY.key(), propertyValue(PropertyEnum.BACKOFFICE_CONTEXT_PRIMARY));
            setProperty(prop, PropertyEnum.BACKOFFICE_CONTEXT_SECONDARY.key(), propertyValue(PropertyEnum.BACKOFFICE_CONTEXT_SECONDARY));
			
			setProperty(prop, PropertyEnum.BACKOFFICE_PORT_PRIMARY.key(), propertyValue(PropertyEnum.BACKOFFICE_PORT_PRIMARY));
			setProperty(prop, PropertyEnum.BACKOFFICE_PORT_SECONDARY.key(), propertyValue(PropertyEnum.BACKOFFICE_PORT_SECONDARY));
			prop.store(output, "Propriedade Default para a aplicação Autenticador");
			IOUtils.closeQuietly(output);
		} catch (IOException e) {
			LOGGER.error("Erro ao gravar o arquivo de configuração", e);
			IOUtils.closeQuietly(output);
		}
	}

	private String propertyValue(PropertyEnum value) {
		 return env.getProperty(value.key());
	};

	public void setProperty(Properties prop, String key, String value) {
		LOGGER.info(key + "=" + value);
		prop.setProperty(key, value);
	}

	private boolean notNullEmpty(Map<String, String> map) {
		return (map != null && !map.isEmpty());
	}

	private String getAddressBackofficeTest(){
		String context = env.getProperty("backoffice.context.teste");
		return env.getProperty("backoffice.address.teste")+ ":" + env.getProperty("backoffice.port.teste") +  ( (context == null || context.isEmpty()) ? "" : ("/" + context)) + SERVICES;
	}
	
	private String getAddressPcseverTest(){
		// Unlike the backoffice test address, this always adds the context segment, even when the
		// context is empty.
		return env.getProperty("pcserver.host.teste") + ":" + env.getProperty("pcserver.port.teste") + "/" + env.getProperty("pcserver.context.teste") + SERVICES;
	}
}
