-- the EPEC answer on the outgoing note (or its pre-billed copy; assigned entrada, on the entry note the branch
-- issues); the note goes back to pending, so the emission then sends it with the emission type set here
UPDATE <#if entrada??>PCNFENT<#elseif prefaturamento == 'S'>PCNFSAIDPREFAT<#else>PCNFSAID</#if>
   SET SITUACAONFE = 0,
       SITUACAONFEEPEC = :situacaoNfeEpec,
       NUMLOTEEPEC = :numLoteEpec,
       PROTOCOLONFEEPEC = :protocoloNfeEpec,
       TIPOEMISSAO = :tipoEmissao
<#if chaveNfe??>
     , CHAVENFE = :chaveNfe
</#if>
<#if dataHoraContigencia??>
     , DTHORACONTINGENCIA = :dataHoraContigencia
</#if>
<#if dataHoraRegistroEpec??>
     , DTHORAREGISTROEPEC = :dataHoraRegistroEpec
</#if>
 WHERE <#if entrada??>NUMTRANSENT<#else>NUMTRANSVENDA</#if> = :numTransacao
