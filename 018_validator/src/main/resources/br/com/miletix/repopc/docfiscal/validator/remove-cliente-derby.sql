-- one row: the cache of the client's data
DELETE FROM validador_cliente
