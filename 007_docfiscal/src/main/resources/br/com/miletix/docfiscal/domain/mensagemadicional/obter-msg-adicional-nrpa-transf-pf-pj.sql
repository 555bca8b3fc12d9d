-- The messages the tax figures (PCTRIBUT) of the note's items carry, per kind of recipient.
SELECT DISTINCT T.CODST,
       T.MSGNRPA,
       T.MSGTRANSF,
       T.MSGPESSOAFISICA,
       T.MSGPESSOAJURIDICA
  FROM <#if prefat == "S">PCMOVPREFAT<#else>PCMOV</#if> M
  JOIN PCTRIBUT T ON T.CODST = M.CODST
 WHERE <#if movimento == "E">M.NUMTRANSENT<#else>M.NUMTRANSVENDA</#if> = :numtransacao
 ORDER BY T.CODST
