package br.com.miletix.fw.core.utils;

import SQLinForm_200.SQLForm;

import br.com.miletix.fw.core.Distribuivel;
import br.com.miletix.fw.core.Servico;
import br.com.miletix.fw.core.factory.ContextBeans;
import br.com.miletix.fw.core.jdbc.Dao;
import br.com.miletix.fw.core.jdbc.InfoConexao;
import br.com.miletix.fw.core.oracle.Parametro;
import br.com.miletix.fw.core.oracle.TipoParametro;
import br.com.miletix.fw.core.oracle.TipoParseParametros;

import ch.qos.logback.classic.Level;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe utilitária com utils compartilhados pelo framework em geral.
 *
 */
public class FwUtils {

    /**
     * Variável estática de utilização do logger de mensagens.
     */
    private static final Logger logger = LoggerFactory.getLogger(FwUtils.class);

    /**
     * Normaliza as barras do path e, fora do Windows, troca "c:/" pela raiz "/".
     *
     * @param path
     * @return
     */
    public static String parsePathForSO(String path) {
        boolean isWindows = (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0);

        // Runs first so "c:\dir" also maps to "/dir"; an uppercase "C:" is left unchanged.
        path = path.replace("\\", "/");

        if (!isWindows) {
            path = path.replace("c:/", "/");
        }

        return path;
    }

    /**
     * Método utilizado para alterar o nível do log de forma dinâmica.
     *
     * @param ativar
     */
    public static void alterarStatusDebug(boolean ativar) {
        try {
            // The cast holds only when logback backs SLF4J; a failure is caught and logged below.
            ch.qos.logback.classic.Logger miletixLogger = (ch.qos.logback.classic.Logger) org.slf4j.LoggerFactory
                    .getLogger("br.com.miletix");

            if (ativar) {
                miletixLogger.setLevel(Level.DEBUG);
            } else {
                miletixLogger.info("Desabilitando debug");
                // A null level makes this logger inherit its level from its parent again. The
                // message is logged before the level drops.
                miletixLogger.setLevel(null);
            }
        } catch (Exception e) {
            logger.error("Nâo foi possível alterar o nível do log.", e);
        }
    }

    /**
     * Efetua a varredura no diretório recebido procurando pelo arquivo "pom.properties"
     *
     * @param path
     * @return
     * @throws FwCoreException
     */
    public static File obterPomProperties(String path) throws FwCoreException {
        File arquivos = new File(path);

        if (arquivos.isDirectory()) {
            logger.trace("Buscando pom.properties no camiho: {}", arquivos.getAbsolutePath());

            // Depth-first search in listFiles order; the first pom.properties found wins. A path
            // that is not a directory yields null.
            for (File arquivo : arquivos.listFiles()) {
                if (arquivo.isFile() && arquivo.getName().equals("pom.properties")) {
                    return arquivo;
                }

                if (arquivo.isDirectory()) {
                    File pom = obterPomProperties(arquivo.getAbsolutePath());

                    if (pom != null) {
                        return pom;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Obtém a versão através do manifesto do arquivo JAR.
     *
     * @param clazz
     * @return
     * @throws IOException
     * @throws URISyntaxException
     */
    public static String obterVersaoJar(Class clazz) throws IOException, URISyntaxException {
        String path = obterPathClass(clazz).getPath();

        logger.trace("Buscando pom.properties no camiho: {}", path);

        JarFile jar = new JarFile(path);
        String versao;
        try {
            // null when the manifest has no "version" attribute.
            versao = jar.getManifest().getMainAttributes().getValue("version");
        } finally {
            jar.close();
        }

        return versao;
    }

    /**
     * Obtém o status de debug da máquina virtual conforme parâmetro de inicialização.
     *
     * @return
     */
    public static boolean isDebugging() {
        // The list's toString starts with "[", so a match never lands at index 0 and "> 0" is
        // enough.
        return (ManagementFactory.getRuntimeMXBean().getInputArguments().toString().indexOf("jdwp") > 0);

    }

    /**
     * Busca a classe e arquivo de acordo com os parâmetros recebidos.
     *
     * @param clazz
     * @param nomeArquivo
     * @return
     */
    public static String parseFuncionalidade(Class clazz, String nomeArquivo) {
        try {
            String path = null, conteudo = null;

            path = obterPathClass(clazz).getPath();

            // Outside a jar the file is read from "sql" under the package directory. Inside a jar
            // the first entry whose name ends with nomeArquivo wins.
            boolean isFileJar = path.endsWith(".jar");

            if (!isFileJar) {
                path += "/sql/" + nomeArquivo;

                logger.trace("Obtendo conteudo do arquivo (debugging): {}", path);

                File arquivo = new File(path);
                conteudo = FileUtils.readFileToString(arquivo, "UTF-8");
            } else {
                logger.trace("Obtendo conteudo do arquivo (Jar): {}", path);

                ZipInputStream zip = new ZipInputStream(new FileInputStream(path));

                try {
                    for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                        if (entry.getName().endsWith(nomeArquivo)) {
                            URL urlArquivo = new URL("jar:file:" + path + "!/" + entry.getName());

                            logger.trace("Caminho da URL: {}", urlArquivo);

                            InputStream is = urlArquivo.openStream();
                            conteudo = IOUtils.toString(is, "UTF-8");

                            break;
                        }
                    }
                } finally {
                    zip.close();
                }
            }

            // null when no jar entry matched.
            return conteudo;
        } catch (Exception e) {
            logger.error("Erro ao carregar arquivo .sql", e);

            // The cause is only logged; the thrown exception carries neither message nor cause.
            throw new java.lang.RuntimeException();
        }
    }

    /**
     * Gera a chave conforme algoritmo
     *
     * @param servico
     * @return
     * @throws NoSuchAlgorithmException
     * @throws UnsupportedEncodingException
     * @throws ClassNotFoundException
     * @throws SQLException
     */
    public static String gerarHash(Servico servico) throws NoSuchAlgorithmException, UnsupportedEncodingException, ClassNotFoundException, SQLException {
        // Parts are joined with no separator in this order: name, version, date, patch, S/N flag,
        // script. Changing any part or the order changes the hash. The dd/MM/yyyy date is reparsed
        // and written as ddMMyyyy; an unparseable date becomes null and formatting it throws.
        SimpleDateFormat formatInclusao = new SimpleDateFormat("ddMMyyyy");
        String chave = servico.getNome()
                .concat(servico.getVersao())
                .concat(formatInclusao.format(parseDataServico(servico.getDataInclusao())))
                .concat(Integer.toString(servico.getPatch()))
                .concat(servico.isCriptografado() ? "S" : "N")
                .concat(servico.getScript());

        // 1° Remoção de quebras de linhas
        chave = removerEspacosBrancos(chave);

        // 2° Codificar a chave no formato Base64.
        chave = Base64.getEncoder().encodeToString(chave.getBytes(StandardCharsets.UTF_8));

        // 3° Remover novas linhas e espaços em branco da String do Base64
        chave = removerEspacosBrancos(chave);

        // 4° Inverter o resultado do passo 3, sendo assim, o último caractere
        // passará a ser o primeiro e assim sucessivamente.
        chave = inverterString(chave);

        // 5° Usar a chave resultado do passo anterior em um HASH do Oracle
        // e o
        // resultado desse HASH será a nova chave.
        return gerarHashOracle(chave);
    }

    /**
     * Only spaces and line breaks are removed; a lone "\r" and tabs stay. For example, "a b\r\nc"
     * becomes "abc".
     */
    private static String removerEspacosBrancos(String str) {
        str = str.replaceAll("\r\n", "");
        str = str.replaceAll("\n", "");
        str = str.replaceAll(" ", "");
        return str;
    }

    /**
     * Reverses by char, so "abc" gives "cba". The input here is Base64, so it is plain ASCII.
     */
    private static String inverterString(String str) {
        String invertida = "";
        for (int i = str.length() - 1; i >= 0; i--) {
            invertida += str.charAt(i);
        }
        return invertida;
    }

    private static String gerarHashOracle(String entrada) throws ClassNotFoundException, SQLException {
        // The final hash is computed in the database, so this needs the Dao bean and a live
        // connection.
        return ((Dao) ContextBeans.getBean(Dao.class)).gerarHashOracle(entrada);
    }

    /**
     * Converte uma String recebida e converte para data conforme o formato fornecido.
     * dd/MM/yyyy
     *
     * @param data
     * @return
     */
    public static java.util.Date parseDataServico(String data) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. Parsing is
        // lenient, so out-of-range days roll over; only a ParseException maps to null.
        SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");

        try {
            return fmt.parse(data);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Converte uma dara recebida conforme o pré-formato estabelecido.
     * dd/MM/yyyy
     *
     * @param data
     * @return
     */
    public static String dataServicoToString(java.util.Date data) {
        SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
        return fmt.format(data);

    }

    /**
     * Gera o arquivo XML a partir do serviço. Define o nome e path conforme o
     * serviço.
     *
     * @param distribuivel
     * @return
     */
    public static Servico gerarXmlDistribuicao(Distribuivel distribuivel) {
        try {
            Servico servico = new Servico();

            servico.setNome(obterNomeServico(distribuivel));
            servico.setDataInclusao(dataServicoToString(new Date()));

            String versao = obterVersao(distribuivel);

            // Fewer than five characters cannot hold "x.y.z".
            if (versao == null || versao.length() < 5) {
                throw new FwCoreException("Não foi possível identificar a versão do projeto ou ela é inválida: " + versao);
            }

            // Keeps only digits and dots, so "1.2.3-SNAPSHOT" gives version "1.2" and patch 3.
            // Fewer than three parts throws, and the exception is wrapped below.
            versao = versao.replaceAll("[^0-9.]", "");
            String[] versoes = versao.split("\\.");

            servico.setVersao(String.format("%s.%s", versoes[0], versoes[1]));
            servico.setPatch(Integer.parseInt(versoes[2]));
            servico.setScript(distribuivel.getInterface());
            servico.setCriptografado(false);
            // Must run after every other field is set, because gerarHash reads them.
            servico.setHash(gerarHash(servico));

            JAXBContext contexto = JAXBContext.newInstance(Servico.class);
            Writer result = new StringWriter();
            Marshaller marshaller = contexto.createMarshaller();
            // JAXB_FRAGMENT leaves out the XML declaration.
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
            marshaller.marshal(servico, result);

            String xml = result.toString();

            // Written beside the code source, named "<service name>_<cleaned version>.xml".
            File arquivoXml = new File(obterPathClassRaiz(distribuivel.getClass()), obterNomeServico(distribuivel) + "_" + versao + ".xml");
            logger.debug(arquivoXml.getAbsolutePath());
            FileUtils.writeStringToFile(arquivoXml, xml, "UTF-8");

            return servico;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Obtém o nome do serviço conforme o nome da classe em minúsculas. Remove a palavra "build".
     *
     * @param distribuivel
     * @return
     */
    public static String obterNomeServico(Distribuivel distribuivel) {
        // Every "build" is removed anywhere in the lowercased qualified name, package included, so
        // "a.b.MyBuild" gives "a.b.my".
        String nomeClasse = distribuivel.getClass().getName().toLowerCase();
        return nomeClasse.replace("build", "");
    }

    /**
     * Obtém o path raiz de execução de uma classe.
     *
     * @param clazz
     * @return
     * @throws URISyntaxException
     */
    public static File obterPathClassRaiz(Class clazz) throws URISyntaxException {
        // toURI().getPath() decodes escapes such as %20. The result is the folder containing the
        // jar or the classes directory.
        String path = clazz.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
        java.io.File file = new File(path);
        file = file.getParentFile();

        return file;
    }

    /**
     * Obtém um status através da checagem se a classe está embuída em um arquivo jar
     *
     * @param clazz
     * @return
     */
    public static boolean isClassIntoJar(Class clazz) {
        String path = null;
        try {
            // A URISyntaxException leaves path null, which reports false.
            path = clazz.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
        } catch (URISyntaxException e) {
        }

        if (path == null) {
            return false;
        }

        return path.toLowerCase().endsWith(".jar");
    }

    /**
     * Obtém um objeto File de acordo com path da classe recebida, efetuando ajustes de acordo com a execução estar em
     * debug ou em produção. No modo de produção considerar o caminho de execução como o path do arquivo JAR e o resource
     * ao invés do JAR.
     *
     * @param clazz
     * @return
     * @throws URISyntaxException
     */
    public static File obterPathClass(Class clazz) throws URISyntaxException {
        // Inside a jar this returns the jar file. Otherwise it returns the class's own package
        // directory via getResource("."), not the classes root.
        String path = clazz.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();

        if (!isClassIntoJar(clazz)) {
            path = clazz.getResource(".").toURI().getPath();
        }

        return new File(path);
    }

    /**
     * Converte um XML em uma instância de uma classe atribuída.
     *
     * @return InfoConexao
     */
    public static InfoConexao xmlToInfoConexao(String xml) {
        try {
            JAXBContext context = JAXBContext.newInstance(InfoConexao.class);
            Unmarshaller unmarshaller = context.createUnmarshaller();

            return (InfoConexao) unmarshaller.unmarshal(new StringReader(xml));
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Obtém o número de versão pelo manifesto quando a classe está em um JAR ou, caso contrário, através da leitura
     * do pom.properties
     *
     * @return Número de versão
     */
    private static String obterVersao(Distribuivel distribuivel) {
        try {
            logger.trace("Carregando recursos do JAR para obter a versão.");

            if (!isClassIntoJar(distribuivel.getClass())) {
                File arquivo = FwUtils.obterPathClassRaiz(distribuivel.getClass());

                String path = arquivo.getAbsolutePath().replace("%20", " ");

                File pom = FwUtils.obterPomProperties(path);

                if (pom == null) {
                    throw new FwCoreException("O arquivo pom.properties não foi encontrado! Execute 'maven install' para geração.");
                }

                String pathResource = pom.getAbsolutePath();

                InputStream is = null;

                is = new FileInputStream(pathResource);

                if (is != null) {
                    Properties p = new Properties();
                    try {
                        p.load(is);
                    } finally {
                        is.close();
                    }

                    // "" when the key is missing.
                    return p.getProperty("version", "");
                } else {
                    return null;
                }
            } else {
                logger.trace("Carregando recursos em debug para obter a versão.");

                return obterVersaoJar(distribuivel.getClass());
            }
        } catch (Exception e) {
            logger.error("Erro ao obter versão do serviço: {}", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    public static File obterPlanilhaTestesUnitarios(Distribuivel distribuivel) throws ClassNotFoundException, URISyntaxException, MalformedURLException {
        String caminhoArquivo = null;
        File arquivoRetorno = null;
        // Se o distribuível está fora de um JAR (modo debug)
        if (!isClassIntoJar(distribuivel.getClass())) {
            caminhoArquivo = Class.forName(distribuivel.getClass().getName()).getResource(".").toURI().getPath();
            File diretorio = new File(caminhoArquivo);
            // Climbs four directories from the package directory, so the result depends on package
            // depth. Missing files give null.
            caminhoArquivo = diretorio.getParentFile().getParentFile().getParentFile().getParentFile().getPath();
            caminhoArquivo = caminhoArquivo.concat("/test-classes/casosdeteste.xlsx");

            arquivoRetorno = new File(caminhoArquivo);

            if (!arquivoRetorno.exists()) {
                arquivoRetorno = null;
            }

        } else {
            // Copies the jar-root entry next to the jar, and any copy failure gives null. A
            // malformed URL throws instead.
            URL url = new URL("jar:file:" + distribuivel.getClass().getProtectionDomain().getCodeSource().getLocation().getPath() + "!/casosdeteste.xlsx");
            try {
                arquivoRetorno = new File(obterPathClass(distribuivel.getClass()).getParent(), "casosdeteste.xlsx");
                FileUtils.copyURLToFile(url, arquivoRetorno);
            } catch (Exception ex) {
                arquivoRetorno = null;
            }
        }

        return arquivoRetorno;
    }

    /**
     * Remove quebras de linhas do select em comando sql definido em serviço camada R(Read).
     *
     * @param script
     * @return script sql formatado
     */
    public static String tratarQuebraDeLinhasSelect(String script) {
        SQLForm form = new SQLForm();

        form.setSourceSQLLanguage("ORACLE");
        form.setFormatLanguage("SQL");
        form.setOneLineSQL(true);
        // One-line output with comments and line breaks suppressed, width 200.
        form.setSuppressEmptyLine(true, 0);
        form.setSuppressLinebreak(true);
        form.setSuppressComment(true);
        form.setPageWidth(200);
        form.setSmallSQLWidth(200);

        String comandosql = form.formatSQLAsString(script);
        // Java lookbehind needs a bounded length, hence the {1,10} and {1,100} limits. The match
        // is the text between "procedure|function name(" and the first ")". Names with a dot or
        // more than 100 word characters are not matched.
        Pattern expreg = Pattern.compile("(?s)(?<=(procedure|function)\\s{1,10}\\w{1,100}\\()(.*?)(?=(\\)))", Pattern.CASE_INSENSITIVE);
        Matcher match = expreg.matcher(comandosql);

        while (match.find()) {
            // String.replace rewrites every occurrence of the matched text, while the matcher
            // keeps scanning the original string. Runs of spaces collapse to one.
            comandosql = comandosql.replace(match.group(0), match.group(0).replaceAll("\r\n", "").replaceAll("\n", "").trim().replaceAll(" +", " "));
        }

        return comandosql;
    }

    /**
     * Método utilizado para analisar um array de Parametros conforme o tipo de parse recebido. É utilizado para obter
     * uma string representativa dos parâmetros do comando SQL.
     *
     * @param parametros
     * @return
     */
    public static String parseParametros(Parametro[] parametros, TipoParseParametros tipoParse) {
        if (parametros != null) {
            // "#" is a sentinel so every item can be prefixed with ",". The final replace of "#,"
            // strips it together with the first comma, so A, B gives "#,A,B" and then "A,B". An
            // empty array returns "#", and a null array returns "".
            String paramStr = "#";

            for (Parametro param : parametros) {
                if (tipoParse.equals(TipoParseParametros.VALOR_PADRAO_TESTE)) {
                    if (param.getTipoParametro().equals(TipoParametro.IN)) {
                        paramStr += "," + param.getTipoDado().getValorPadrao();
                    } else {
                        // IN parameters take their type's default value; every other direction
                        // becomes "po" plus the name, case unchanged.
                        paramStr += ",po" + param.getNome();
                    }

                } else {
                    boolean definirParamExterno = (tipoParse.equals(TipoParseParametros.PARAMETRO_EXTERNO));

                    // PARAMETRO_EXTERNO yields ":NAME" binds and the other modes yield "p_NAME".
                    // ASSINATURA also appends " <mode> <type>".
                    paramStr += "," + ((definirParamExterno ? ":" : "p_") + param.getNome().toUpperCase());

                    if (tipoParse.equals(TipoParseParametros.ASSINATURA)) {
                        paramStr += " ".concat(param.getTipoParametro().getDescricao()).concat(" ").concat(param.getTipoDado().getDescricao());
                    }
                }
            }

            return paramStr.replace("#,", "");
        }

        return "";
    }

    /**
     * Método responsável por remover linhas comentadas do sql
     *
     * @param sql
     * @return bloco sql modificado
     */
    public static String removeComentariosSQL(String sql) {
        // The last group is the "--" text that follows an even number of quotes, so "--" inside a
        // string literal does not start a comment.
        Pattern p = Pattern.compile("^[^']*?('[^']*'[^']*?)*?(--.*)$");
        Matcher m = p.matcher("");
        String blocosql = "";

        // Only "\r\n" splits lines, and the lines are rejoined with a single space between them, so
        // the result is a single line.
        String separador = "";
        for (String s : sql.split("\r\n")) {
            m.reset(s);
            blocosql += separador;
            separador = " ";

            if (m.find()) {
                // replace removes every occurrence of the comment text within the line.
                blocosql += s.replace(m.group(m.groupCount()), "");
            } else {
                blocosql += s;
            }
        }

        return blocosql;

    }
}
