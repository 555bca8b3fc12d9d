-- pre-billed notes authorised (100) whose consolidation did not end go back to the receipt query (103)
UPDATE PCNFSAIDPREFAT
   SET SITUACAONFE = 103
 WHERE SITUACAONFE = 100
   AND RECIBONFE IS NOT NULL
