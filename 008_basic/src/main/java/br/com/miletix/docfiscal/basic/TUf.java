package br.com.miletix.docfiscal.basic;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Siglas das UF com o codigo IBGE de cada uma, mais EX (exterior), AN (ambiente nacional) e os
 * servidores de contingencia SVC-AN, SVC-RS e SVC-SP. Cada SVC leva o codigo do orgao que o
 * hospeda, por isso getByCode devolve sempre a UF (ou AN), nunca o SVC.
 */
@XmlType(name = "TUf")
@XmlEnum
public enum TUf {

    AC(12),
    AL(27),
    AM(13),
    AP(16),
    BA(29),
    CE(23),
    DF(53),
    ES(32),
    GO(52),
    MA(21),
    MG(31),
    MS(50),
    MT(51),
    PA(15),
    PB(25),
    PE(26),
    PI(22),
    PR(41),
    RJ(33),
    RN(24),
    RO(11),
    RR(14),
    RS(43),
    SC(42),
    SE(28),
    SP(35),
    TO(17),
    EX(99),
    AN(91),
    SVCAN(91),
    SVCRS(43),
    SVCSP(35);

    private final Integer ibgeCode;

    TUf(int ibgeCode) {
        this.ibgeCode = ibgeCode;
    }

    public String value() {
        return name();
    }

    public Integer getIbgeCode() {
        return ibgeCode;
    }

    public static TUf fromValue(String v) {
        for (TUf c : TUf.values()) {
            if (c.name().equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

    /**
     * Primeira constante com o codigo IBGE informado; null quando nenhuma corresponde.
     */
    public static TUf getByCode(Integer code) {
        if (code == null) {
            return null;
        }
        for (TUf c : TUf.values()) {
            if (c.ibgeCode.equals(code)) {
                return c;
            }
        }
        return null;
    }

}
