SELECT proxy_servidor, proxy_porta, proxy_usuario, proxy_senha FROM proxy WHERE id = 1
