MERGE INTO proxy USING SYSIBM.SYSDUMMY1 ON proxy.id = 1
WHEN MATCHED THEN UPDATE SET proxy_servidor = :servidor, proxy_porta = :porta,
<#if usuario??>     proxy_usuario = :usuario, proxy_senha = :senha<#else>     proxy_usuario = NULL, proxy_senha = NULL</#if>
WHEN NOT MATCHED THEN INSERT (id, proxy_servidor, proxy_porta, proxy_usuario, proxy_senha)
<#if usuario??>     VALUES (1, :servidor, :porta, :usuario, :senha)<#else>     VALUES (1, :servidor, :porta, NULL, NULL)</#if>
