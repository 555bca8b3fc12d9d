/*
 * Checks a Brazilian CPF or CNPJ string. It first asks TipoPessoa to classify the string, then
 * runs the matching check-digit test. Each failure adds one entry to the inherited errors list,
 * built by the injected generator from the person type and the caller's code. The two static
 * checks do the arithmetic alone and need no instance. Each one takes the digits of the input,
 * rejects repeated-digit numbers, recomputes both verifier digits with modulo-11 weights, and
 * compares the rebuilt string with those digits.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;

import java.util.Arrays;

public class CpfCnpjValidator extends AbstractValidator<String> {

    /**
     * Builds each error entry from a TipoPessoa value and the caller-supplied code.
     */
    private TipoPessoaErrorGenerator errorGenerator;

    public CpfCnpjValidator(TipoPessoaErrorGenerator errorGenerator) {
        this.errorGenerator = errorGenerator;
    }

    @Override
    public boolean isValid(String valor) {
        // Without a caller code, errors are tagged with 0.
        return isValid(valor, 0L);
    }

    public boolean isValid(String valor, long codigo) {
        // A null result means the string could not be classified, and it is reported as INVALIDO.
        EmitenteValidator.TipoPessoa tipoPessoa = EmitenteValidator.TipoPessoa.getByString(valor);
        if(tipoPessoa == null) {
            errors.add(errorGenerator.getError(EmitenteValidator.TipoPessoa.INVALIDO, codigo));
            return false;
        }

        switch (tipoPessoa){
            case FISICA:
                if(!cpfIsValid(valor)){
                    errors.add(errorGenerator.getError(EmitenteValidator.TipoPessoa.FISICA, codigo));
                    return false;
                }
                return true;
            case JURIDICA:
                if(!cnpjValido(valor)){
                    errors.add(errorGenerator.getError(EmitenteValidator.TipoPessoa.JURIDICA, codigo));
                    return false;
                }
                return true;
        }
        // Reached when the type is neither FISICA nor JURIDICA; such cases are reported as
        // INVALIDO too.
        errors.add(errorGenerator.getError(EmitenteValidator.TipoPessoa.INVALIDO, codigo));
        return false;
    }

    /**
     * Valida numero de CPF.
     *
     * @param cpf
     *            CPF a ser validado.
     * @return verdadeiro para numero de CPF valido.
     */
    public static boolean cpfIsValid(String cpf) {
    	String cpfNumeros = StringUtilsCustom.removeNonNumber(cpf);
        if (cpf != null && cpfNumeros.length() == 11) {
            // The list is in ascending order, which Arrays.binarySearch needs. These numbers must
            // be listed because some of them pass the arithmetic: for 11111111111 both sums leave
            // remainder 10, giving verifier digits 1 and 1.
            String[] invalidCpfs = { "00000000000", "11111111111", "22222222222", "33333333333", "44444444444",
                    "55555555555", "66666666666", "77777777777", "88888888888", "99999999999" };
            if (Arrays.binarySearch(invalidCpfs, cpfNumeros) >= 0) {
                return false;
            }

            String codigo = cpfNumeros.substring(0, 9);
            // The weights run from 10 down to 2 over the nine base digits, so the reset at 2 falls
            // on the last digit and never takes effect here.
            byte peso = 10;
            int soma = 0;
            for (Character numero : codigo.toCharArray()) {
                soma += Integer.parseInt(numero.toString()) * peso;
                if (peso == 2) {
                    peso = 10;
                } else {
                    peso--;
                }
            }

            Byte digitoVerificador1 = 0;
            Byte digitoVerificador2 = 0;
            int resto = new Integer(soma % 11);
            // A remainder of 0 or 1 gives digit 0, and any other remainder r gives 11 - r, so the
            // verifier is always a single digit from 0 to 9.
            if (resto < 2) {
                digitoVerificador1 = 0;
            } else {
                digitoVerificador1 = (byte) (11 - resto);
            }

            codigo = codigo + digitoVerificador1.toString();

            // The second verifier weights the ten digits, first verifier included, from 11 down to
            // 2.
            peso = 11;
            soma = 0;
            for (Character numero : codigo.toCharArray()) {
                soma += Integer.parseInt(numero.toString()) * peso;
                if (peso == 2) {
                    peso = 11;
                } else {
                    peso--;
                }
            }

            resto = new Integer(soma % 11);
            if (resto < 2) {
                digitoVerificador2 = 0;
            } else {
                digitoVerificador2 = (byte) (11 - resto);
            }

            codigo = codigo + digitoVerificador2;

            // Example: base digits 123456789 give sum 210, remainder 1, so the first digit is 0.
            // Adding that 0 gives sum 255, remainder 2, so the second digit is 9. Only 12345678909
            // matches.
            return codigo.equals(cpfNumeros);

        }
        return false;
    }

    /**
     * Valida numero de CNPJ.
     *
     * @param cnpj
     *            numero de CNPJ a ser validado.
     * @return verdadeiro para numero de CNPJ valido.
     */
    public static boolean cnpjValido(String cnpj) {
    	String cnpjNumeros = StringUtilsCustom.removeNonNumber(cnpj);
        if (cnpj != null && cnpjNumeros.length() == 14) {
            String[] invalidCnpjs = { "00000000000000", "11111111111111", "22222222222222", "33333333333333",
                    "44444444444444", "55555555555555", "66666666666666", "77777777777777", "88888888888888",
                    "99999999999999" };
            if (Arrays.binarySearch(invalidCnpjs, cnpjNumeros) >= 0) {
                return false;
            }

            String codigo = cnpjNumeros.substring(0, 12);
            // Over the twelve base digits the weights run 5, 4, 3, 2 and then wrap to 9 down to 2.
            byte peso = 5;
            int soma = 0;
            for (Character numero : codigo.toCharArray()) {
                soma += Integer.parseInt(numero.toString()) * peso;
                if (peso == 2) {
                    peso = 9;
                } else {
                    peso--;
                }
            }

            byte digitoVerificador1 = 0;
            byte digitoVerificador2 = 0;
            int resto = new Integer(soma % 11);
            if (resto < 2) {
                digitoVerificador1 = 0;
            } else {
                digitoVerificador1 = (byte) (11 - resto);
            }

            codigo = codigo + digitoVerificador1;

            // The second pass covers thirteen digits with weights 6 to 2 and then 9 to 2, the wrap
            // at 2 taking effect again.
            peso = 6;
            soma = 0;
            for (Character numero : codigo.toCharArray()) {
                soma += Integer.parseInt(numero.toString()) * peso;
                if (peso == 2) {
                    peso = 9;
                } else {
                    peso--;
                }
            }

            resto = new Integer(soma % 11);
            if (resto < 2) {
                digitoVerificador2 = 0;
            } else {
                digitoVerificador2 = (byte) (11 - resto);
            }

            codigo = codigo + digitoVerificador2;

            // The rebuilt fourteen-digit string is compared with the digits-only form of the
            // input.
            return codigo.equals(cnpjNumeros);
        } else {
            return false;
        }
    }
}
