package br.com.miletix.pcf.core.freemarker;

import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.ModelError;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Renderiza um template FreeMarker (por exemplo um SQL) guardado no classpath ao lado de uma classe:
 * parseFile(Foo.class, "bar.sql", model) le "pacote/de/Foo/bar.sql" pelo class loader de Foo.
 */
public final class FreemarkerTemplate {

    private static final Map<ClassLoader, Configuration> CONFIGURATIONS = new ConcurrentHashMap<>();

    private FreemarkerTemplate() {
    }

    /** Um model nulo renderiza o template sem variaveis. */
    public static String parseFile(Class<?> clazz, String fileName, Model model) {
        String path = clazz.getPackageName().replace('.', '/') + "/" + fileName;
        ClassLoader loader = clazz.getClassLoader() != null ? clazz.getClassLoader() : ClassLoader.getSystemClassLoader();
        try {
            Template template = CONFIGURATIONS.computeIfAbsent(loader, FreemarkerTemplate::newConfiguration).getTemplate(path);
            StringWriter out = new StringWriter();
            template.process(model != null ? model : new Model(), out);
            return out.toString();
        } catch (IOException | TemplateException e) {
            throw new PCFException(ModelError.GENERAL, "Erro ao processar o template " + path + ": " + e.getMessage());
        }
    }

    private static Configuration newConfiguration(ClassLoader loader) {
        Configuration configuration = new Configuration(Configuration.VERSION_2_3_31);
        configuration.setClassLoaderForTemplateLoading(loader, "");
        configuration.setDefaultEncoding("UTF-8");
        configuration.setLocale(new Locale("pt", "BR"));
        // numeros escritos no texto sem separador de milhar (1234.5)
        configuration.setNumberFormat("computer");
        configuration.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
        configuration.setLogTemplateExceptions(false);
        return configuration;
    }
}
