SELECT codcli, idoracle, dll, descricao, hash, data, binario, hashbin, checksum, status FROM aplicativo_dll
