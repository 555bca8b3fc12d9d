UPDATE PCNFENT
   SET HORALANC = :horalanc,
       MINUTOLANC = :minutolanc
 WHERE NUMTRANSENT = :numtransacao
