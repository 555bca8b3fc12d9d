INSERT INTO aplicativo_dll (codcli, idoracle, dll, descricao, hash, checksum, data, binario, hashbin, status)
VALUES (:codcli, :idoracle, :dll, :descricao, :hash, :checksum, :data, :binario, :hashbin, :status)
