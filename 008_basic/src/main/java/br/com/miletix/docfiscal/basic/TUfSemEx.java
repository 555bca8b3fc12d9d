package br.com.miletix.docfiscal.basic;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Siglas das UF sem o exterior (EX), como no tipo TUF_sem_EX dos leiautes.
 */
@XmlType(name = "TUfSemEx")
@XmlEnum
public enum TUfSemEx {

    AC,
    AL,
    AM,
    AP,
    BA,
    CE,
    DF,
    ES,
    GO,
    MA,
    MG,
    MS,
    MT,
    PA,
    PB,
    PE,
    PI,
    PR,
    RJ,
    RN,
    RO,
    RR,
    RS,
    SC,
    SE,
    SP,
    TO;

    public String value() {
        return name();
    }

    public static TUfSemEx fromValue(String v) {
        return valueOf(v);
    }

}
