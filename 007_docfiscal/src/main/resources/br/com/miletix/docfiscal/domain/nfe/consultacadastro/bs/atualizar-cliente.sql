-- the client's standing at the tax authority; a client checked there is blocked while not enabled
UPDATE PCCLIENT
   SET HABILITADOSEFAZ = :HABILITADO,
       DTULTCONSULTASEFAZ = SYSDATE,
       BLOQUEIO = CASE WHEN NVL(:validarclisefaz, 'N') = 'S' THEN :BLOQUEIA ELSE BLOQUEIO END
 WHERE CODCLI = :CODCLI
