package br.com.miletix.autenticador.frontoffice.domain.telemetria.models;

/**
 * Contém as informações da linha de produtos.
 *
 */
public class ProductLine {

    /**
     * Identificador da linha de produtos.
     */
    private String idProductLine;
    /**
     * Nome da linha de produtos.
     */
    private String name;
    /**
     * Versões dos componentes da linha de produtos.
     */
    private ProductLineVersion version;

    public String getIdProductLine() {
        return idProductLine;
    }

    public void setIdProductLine(String idProductLine) {
        this.idProductLine = idProductLine;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ProductLineVersion getVersion() {
        return version;
    }

    public void setVersion(ProductLineVersion version) {
        this.version = version;
    }

}
