package br.com.miletix.docfiscal.framework.util;

import java.util.Date;

/**
 * Dados do cabecalho da nota no ERP que acompanham a conversao da NF-e: importacao, operacao,
 * partilha do ICMS e indicadores acumulados enquanto os itens sao convertidos. Tipo de descarga e
 * orgao publico nao sao preenchidos pela conversao e ficam nos valores iniciais.
 */
public class DadosAuxiliaresWinthor {

    private String codFilial;
    private Long codigoCabecalho;
    private String codigoExportador;
    private String codigoFabricanteExterior;
    private Integer condVenda;
    private Date dataDesembaraco;
    private Date dataEmissao;
    private String localDesembaraco;
    private String siglaUFDesembaraco;
    private String numeroDocImportacao;
    private String tipoNf;
    private String tipoDescarga;
    private boolean notaTransferencia;
    private boolean cabecalhoPartilhaIcms;
    private boolean existeCFOP19492949;
    private boolean geraCodigoCest;
    private boolean orgaoPublico;
    private boolean possuiItemComPartilhaIcms;
    private boolean possuiItemIpiDevol;
    private boolean simplesNacional;
    private double valorFCPUFDest;
    private double valorICMSUFDest;

    public String getCodFilial() {
        return codFilial;
    }

    public void setCodFilial(String codFilial) {
        this.codFilial = codFilial;
    }

    public Long getCodigoCabecalho() {
        return codigoCabecalho;
    }

    public void setCodigoCabecalho(Long codigoCabecalho) {
        this.codigoCabecalho = codigoCabecalho;
    }

    public String getCodigoExportador() {
        return codigoExportador;
    }

    public void setCodigoExportador(String codigoExportador) {
        this.codigoExportador = codigoExportador;
    }

    public String getCodigoFabricanteExterior() {
        return codigoFabricanteExterior;
    }

    public void setCodigoFabricanteExterior(String codigoFabricanteExterior) {
        this.codigoFabricanteExterior = codigoFabricanteExterior;
    }

    public Integer getCondVenda() {
        return condVenda;
    }

    public void setCondVenda(Integer condVenda) {
        this.condVenda = condVenda;
    }

    public Date getDataDesembaraco() {
        return dataDesembaraco;
    }

    public void setDataDesembaraco(Date dataDesembaraco) {
        this.dataDesembaraco = dataDesembaraco;
    }

    public Date getDataEmissao() {
        return dataEmissao;
    }

    public void setDataEmissao(Date dataEmissao) {
        this.dataEmissao = dataEmissao;
    }

    public String getLocalDesembaraco() {
        return localDesembaraco;
    }

    public void setLocalDesembaraco(String localDesembaraco) {
        this.localDesembaraco = localDesembaraco;
    }

    public String getSiglaUFDesembaraco() {
        return siglaUFDesembaraco;
    }

    public void setSiglaUFDesembaraco(String siglaUFDesembaraco) {
        this.siglaUFDesembaraco = siglaUFDesembaraco;
    }

    public String getNumeroDocImportacao() {
        return numeroDocImportacao;
    }

    public void setNumeroDocImportacao(String numeroDocImportacao) {
        this.numeroDocImportacao = numeroDocImportacao;
    }

    public String getTipoNf() {
        return tipoNf;
    }

    public void setTipoNf(String tipoNf) {
        this.tipoNf = tipoNf;
    }

    public String getTipoDescarga() {
        return tipoDescarga;
    }

    public void setNotaTransferencia(boolean notaTransferencia) {
        this.notaTransferencia = notaTransferencia;
    }

    public boolean isCabecalhoPartilhaIcms() {
        return cabecalhoPartilhaIcms;
    }

    public void setCabecalhoPartilhaIcms(boolean cabecalhoPartilhaIcms) {
        this.cabecalhoPartilhaIcms = cabecalhoPartilhaIcms;
    }

    public boolean getExisteCFOP19492949() {
        return existeCFOP19492949;
    }

    public void setExisteCFOP19492949(boolean existeCFOP19492949) {
        this.existeCFOP19492949 = existeCFOP19492949;
    }

    public boolean isGeraCodigoCest() {
        return geraCodigoCest;
    }

    public void setGeraCodigoCest(boolean geraCodigoCest) {
        this.geraCodigoCest = geraCodigoCest;
    }

    public boolean isOrgaoPublico() {
        return orgaoPublico;
    }

    public boolean isPossuiItemComPartilhaIcms() {
        return possuiItemComPartilhaIcms;
    }

    public void setPossuiItemComPartilhaIcms(boolean possuiItemComPartilhaIcms) {
        this.possuiItemComPartilhaIcms = possuiItemComPartilhaIcms;
    }

    public boolean isPossuiItemIpiDevol() {
        return possuiItemIpiDevol;
    }

    public void setPossuiItemIpiDevol(boolean possuiItemIpiDevol) {
        this.possuiItemIpiDevol = possuiItemIpiDevol;
    }

    public boolean isSimplesNacional() {
        return simplesNacional;
    }

    public void setSimplesNacional(boolean simplesNacional) {
        this.simplesNacional = simplesNacional;
    }

    public double getValorFCPUFDest() {
        return valorFCPUFDest;
    }

    public void setValorFCPUFDest(double valorFCPUFDest) {
        this.valorFCPUFDest = valorFCPUFDest;
    }

    public double getValorICMSUFDest() {
        return valorICMSUFDest;
    }

    public void setValorICMSUFDest(double valorICMSUFDest) {
        this.valorICMSUFDest = valorICMSUFDest;
    }
}
