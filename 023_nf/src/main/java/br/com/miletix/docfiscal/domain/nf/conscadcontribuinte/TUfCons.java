package br.com.miletix.docfiscal.domain.nf.conscadcontribuinte;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * UF aceitas na consulta ao cadastro: as siglas dos estados e SU (SUFRAMA).
 */
@XmlType(name = "TUfCons")
@XmlEnum
public enum TUfCons {

    AC, AL, AM, AP, BA, CE, DF, ES, GO, MA, MG, MS, MT, PA,
    PB, PE, PI, PR, RJ, RN, RO, RR, RS, SC, SE, SP, SU, TO;

    public String value() {
        return name();
    }

    public static TUfCons fromValue(String v) {
        return valueOf(v);
    }

}
