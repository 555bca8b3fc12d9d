-- pre-billing is in use while notes wait in it
SELECT COUNT(*) AS QUANTIDADE FROM PCNFSAIDPREFAT
