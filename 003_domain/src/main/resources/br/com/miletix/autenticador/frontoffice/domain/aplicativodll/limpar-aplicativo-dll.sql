DELETE FROM aplicativo_dll
