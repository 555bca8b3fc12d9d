/*
 * Turns a pipe-delimited request into a ready ServiceInfo in three steps. A static
 * getServico(String), found by reflection on the given enum class, resolves the first field to a
 * HasService. The service class that entry names is then fetched from the Spring context. Finally
 * the whole field array is handed to that bean's extrair.
 */
package br.com.miletix.docfiscal.domain.nfe.socket;

import br.com.miletix.docfiscal.domain.nfe.service.ServiceInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class SocketDataExtractor implements ApplicationContextAware {

    private ApplicationContext applicationContext;
    private final static Logger log = LoggerFactory.getLogger(SocketDataExtractor.class);

    /**
     * Returns null when the code maps to an entry without a service class, or when the split
     * yields no fields. Reflection failures, including exceptions thrown inside getServico, are
     * rethrown as RuntimeException.
     */
    public <T extends HasService> ServiceInfo extract(String data, Class<T> clazz) {
        log.debug(data);
        ServiceInfo bean=null;
        // Pipe
        String[] serviceData = data.split("\\|");
        if (serviceData.length > 0) {
            try {
                // clazz must declare getServico(String) itself, and invoking it with a null target
                // works only because the method is static.
                Method declaredMethod = clazz.getDeclaredMethod("getServico", String.class);
                HasService ts = (HasService) declaredMethod.invoke(null, serviceData[0]);
                if (ts == null || ts.getService() == null) {
                    return null;
                }
                bean = (ServiceInfo) applicationContext.getBean(ts.getService());
                // extrair receives all fields, including the service code at index 0.
                bean.extrair(serviceData);
            } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }
        return bean;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

}
