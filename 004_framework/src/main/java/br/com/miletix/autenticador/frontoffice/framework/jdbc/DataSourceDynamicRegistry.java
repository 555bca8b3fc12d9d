/*
 * Registers an Oracle connection pool at runtime as a lazily created Hikari bean under a
 * caller-chosen name. Alongside it goes a TransactionTemplate bean named with that name plus the
 * suffix "TransactionTemplate", which runs transactions on the same pool. removeDataSource derives
 * the same two names, so both beans are dropped together.
 */
package br.com.miletix.autenticador.frontoffice.framework.jdbc;

import com.zaxxer.hikari.HikariDataSource;

import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionTemplate;

@Service
public class DataSourceDynamicRegistry {

	private static final String TRANSACTION_TEMPLATE = "TransactionTemplate";

	@Autowired
	private AbstractApplicationContext context;

	public void registerDataSourceHolder(String beanName, String jdbcUrl, String jdbcUsername, String jdbcPassword) {
		DefaultListableBeanFactory beanFactory = (DefaultListableBeanFactory) context.getBeanFactory();
		
		//Hikari
		GenericBeanDefinition dataSourceBeanDefinition = new GenericBeanDefinition();
		dataSourceBeanDefinition.setBeanClass(HikariDataSource.class);
		// Lazy init means no pool is built and no connection is opened until the bean is first
		// looked up; the destroy method closes the pool when the bean is removed or the context
		// shuts down.
		dataSourceBeanDefinition.setLazyInit(true);
		dataSourceBeanDefinition.setDestroyMethodName("close");
		
		MutablePropertyValues mpv = new MutablePropertyValues();
		mpv.add("jdbcUrl", jdbcUrl);
		mpv.add("username", jdbcUsername);
		mpv.add("password", jdbcPassword);
		mpv.add("poolName", "autenticador-database-pool");
		mpv.add("connectionTestQuery", "select 1 from dual");
		// Hikari runs this statement on every new physical connection, so each pooled session gets
		// the same Oracle calendar and numeric settings.
		mpv.add("connectionInitSql", alterSessionInit());		
		// Spring converts these string values to the pool's numeric properties: a caller waits up
		// to 10000 ms for a connection, and the pool keeps 1 to 3 connections.
		mpv.add("connectionTimeout", "10000");
		mpv.add("minimumIdle", "1");
		mpv.add("maximumPoolSize", "3");
		mpv.add("driverClassName", "oracle.jdbc.OracleDriver");
		
		dataSourceBeanDefinition.setPropertyValues(mpv);
		beanFactory.registerBeanDefinition(beanName, dataSourceBeanDefinition);

		// The transactions of this source, looked up by name as DataBaseType.getTransactionName() gives it.
		GenericBeanDefinition transactionBeanDefinition = new GenericBeanDefinition();
		transactionBeanDefinition.setBeanClass(TransactionTemplate.class);
		transactionBeanDefinition.setLazyInit(true);
		GenericBeanDefinition transactionManagerDefinition = new GenericBeanDefinition();
		transactionManagerDefinition.setBeanClass(DataSourceTransactionManager.class);
		// The manager is an inner definition that refers to the pool by bean name, so it resolves
		// to whatever pool is registered under that name when the template is first created.
		transactionManagerDefinition.getConstructorArgumentValues().addGenericArgumentValue(new RuntimeBeanReference(beanName));
		transactionBeanDefinition.getConstructorArgumentValues().addGenericArgumentValue(transactionManagerDefinition);
		beanFactory.registerBeanDefinition(beanName + TRANSACTION_TEMPLATE, transactionBeanDefinition);
	}
	
	public void removeDataSource(String beanName) {
		DefaultListableBeanFactory beanFactory = (DefaultListableBeanFactory) context.getBeanFactory();
		// The existence checks keep removal of a name that was never registered from failing.
		if (beanFactory.containsBean(beanName)) {
			beanFactory.removeBeanDefinition(beanName);
		}
		if (beanFactory.containsBean(beanName + TRANSACTION_TEMPLATE)) {
			beanFactory.removeBeanDefinition(beanName + TRANSACTION_TEMPLATE);
		}
	}

	/**
	 * Leading and trailing spaces are part of the returned SQL text.
	 */
	private String alterSessionInit() {
		StringBuilder sql = new StringBuilder("");
		sql.append(" ALTER SESSION SET NLS_CALENDAR = 'GREGORIAN' NLS_NUMERIC_CHARACTERS = '. ' ");
		return sql.toString();
	}

}
