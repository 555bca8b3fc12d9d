-- Who may download the note's XML: those NFE_AUTORIZAR_XML recorded for it.
SELECT A.CNPJCPF AS CGCAUTORIZAXML,
       A.CNPJCPF AS CGC
  FROM PCAUTDOWNLOADXML A
 WHERE A.NUMTRANSACAO = :numtransacao
   AND A.MOVIMENTO = :movimento
   AND A.CODFILIAL = :codfilial
   AND :tipo IN ('C', 'F')
   AND (:codicli IS NOT NULL OR :prefat IS NOT NULL)
