UPDATE PCMANIFDESTINATARIO
   SET CNPJCPF = :cnpj,
       IE = :ie,
       NOME = :nome,
       VALORNOTA = :valorTotal
 WHERE CODFILIAL = :codfilial
   AND CHAVENFE = :chavenfe
