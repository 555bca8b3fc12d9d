/*
 * Checks the vehicle block of an NF-e product item field by field. For each field that fails it
 * records a numbered error, from 17000 to 17023, against the item code the caller supplies, and it
 * carries on so one call can report many problems. Each field gets one check: a regex, a
 * StringUtilsCustom.between bounds check, or a lookup in a DocfiscalEnums code table. The result
 * is whether the inherited error list is empty once every check has run. Callers must use the
 * two-argument isValid, because the one-argument form refuses the call.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.domain.nfe.service.validation.VeiculoRegex;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.docfiscal.utils.NumberUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class VeiculoValidator extends AbstractValidator<TNFe.InfNFe.Det.Prod.VeicProd> implements VeiculoRegex {
    
    private final static Logger logger = LoggerFactory.getLogger(VeiculoValidator.class);

    public VeiculoValidator() {
    }

    /**
     * codigo is never validated; it is only passed to addError so each error names the item it
     * came from. The result reads the inherited getErros() list rather than counting the errors
     * added by this call.
     */
    public boolean isValid(TNFe.InfNFe.Det.Prod.VeicProd veicProd, long codigo) {
        // Tipo Operacao
        String operacaoVeiculoNovo = StringUtilsCustom.string(veicProd.getTpOp());
        // An empty or non-digit tpOp goes straight to error 17000, and only text that passes
        // NumberUtils.isDigits reaches parseInt.
        if (operacaoVeiculoNovo.length() > 0 && NumberUtils.isDigits(operacaoVeiculoNovo)) {
            DocfiscalEnums.TipoOperacaoVeiculoNovo tpop = EnumUtils.getFromCodigo(DocfiscalEnums.TipoOperacaoVeiculoNovo.values(), Integer.parseInt(operacaoVeiculoNovo));
            // A code missing from the table (null from the lookup) and the INVALIDO entry both
            // count as failures.
            if (tpop == null || tpop == DocfiscalEnums.TipoOperacaoVeiculoNovo.INVALIDO) {
                addError(17000, codigo);
            }
        } else {
            addError(17000, codigo);
        }

        // Chassi
        String chassi = veicProd.getChassi();
        // The chassis must be exactly 17 uppercase letters or digits, so a lowercase value or a
        // 16-character value fails with 17001.
        if (!new RegexValidator("^[A-Z0-9]{17}$").isValidNotNull(chassi)) {
            addError(17001, codigo);
        }

        // Cor
        String cor = veicProd.getCCor();
        // The required text fields here and below use between(value, true, min, max), with bounds
        // that differ per field: 1 to 4 for the colour code, 1 to 40 for its description, and 1 to
        // 9 for the weights.
        if (!StringUtilsCustom.between(cor, true, 1, 4)) {
            addError(17002, codigo);
        }

        // Descrição da Cor
        String descricaoCor = veicProd.getXCor();
        if (!StringUtilsCustom.between(descricaoCor, true, 1, 40)) {
            addError(17003, codigo);
        }
        // Potencia do Motor
        String potenciaMotor = veicProd.getPot();
        if (!StringUtilsCustom.between(potenciaMotor, true, 1, 4)) {
            addError(17004, codigo);
        }
        // Cilindradas
        String cilindradas = veicProd.getCilin();
        if (!StringUtilsCustom.between(cilindradas, true, 1, 4)) {
            addError(17005, codigo);
        }
        // Peso Líquido
        String pesoLiquido = veicProd.getPesoL();
        if (!StringUtilsCustom.between(pesoLiquido, true, 1, 9)) {
            addError(17006, codigo);
        }
        // Peso Bruto
        String pesoBruto = veicProd.getPesoB();
        if (!StringUtilsCustom.between(pesoBruto, true, 1, 9)) {
            addError(17007, codigo);
        }

        // Número de série 
        String numeroSerie = veicProd.getNSerie();
        if (!StringUtilsCustom.between(numeroSerie, true, 1, 9)) {
            addError(17008, codigo);
        }

        // Tipo de combustível
        String tipoCombustivel = veicProd.getTpComb();
        if (!StringUtilsCustom.between(tipoCombustivel, true, 1, 2)) {
            addError(17009, codigo);
        }
        // Número do Motor
        String numeroMotor = veicProd.getNMotor();
        if (!StringUtilsCustom.between(numeroMotor, true, 1, 21)) {
            addError(17010, codigo);
        }

        // CMT
        String cmt = veicProd.getCMT();
        if (!StringUtilsCustom.between(cmt, true, 1, 9)) {
            addError(17011, codigo);
        }

        // Distancia entre eixos 
        String distanciaEntreEixos = veicProd.getDist();
        if (!StringUtilsCustom.between(distanciaEntreEixos, true, 1, 4)) {
            addError(17012, codigo);
        }

        // Ano modelo
        String anoModelo = veicProd.getAnoMod();
        // The model year and the manufacturing year must each be exactly four digits: "2015"
        // passes and "15" gives 17013 or 17014.
        if (!new RegexValidator("^[0-9]{4}$").isValidNotNull(anoModelo)) {
            addError(17013, codigo);
        }

        // Ano fabricação
        String anoFabricacao = veicProd.getAnoFab();
        if (!new RegexValidator("^[0-9]{4}$").isValidNotNull(anoFabricacao)) {
            addError(17014, codigo);
        }
        // Tipo da pintura
        String tipoPintura = veicProd.getTpPint();

        // Paint type is optional, so null passes, while any other value that is not a single
        // character, including the empty string, gives 17015.
        if (tipoPintura != null && tipoPintura.length() != 1) {
            addError(17015, codigo);
        }
        // Tipo de veículo
        String tipoVeiculo = veicProd.getTpVeic();
        if (!new RegexValidator("^[0-9]{1,2}$").isValidNotNull(tipoVeiculo)) {
            addError(17016, codigo);
        }

        // Espécie do Veículo
        String especieVeiculo = veicProd.getEspVeic();
        // Unlike its neighbours, this check uses isValid rather than isValidNotNull; a present
        // value must be one digit, so "1" passes and "10" fails.
        if (!new RegexValidator("^[0-9]{1}$").isValid(especieVeiculo)) {
            addError(17017, codigo);
        }
        // VIN (Condição do Vin)
        String vin = veicProd.getVIN();
        // Only the single letters "R" or "N" pass; null, lowercase or longer text gives 17018.
        if (vin == null || vin.length() != 1 || !(vin.equals("R") || vin.equals("N"))) {
            addError(17018, codigo);
        }

        // Condição do Veiculo
        String tipoCondicaoVeiculo = veicProd.getCondVeic();
        logger.debug("Validando CondVeic " + tipoCondicaoVeiculo);
        // A null or non-digit condVeic gives 17019; for digit input the error is raised only when
        // the lookup yields INVALIDO.
        if (tipoCondicaoVeiculo != null && NumberUtils.isDigits(tipoCondicaoVeiculo)) {
            DocfiscalEnums.TipoCondicaoVeiculo tipoCondVeic = EnumUtils.getFromCodigo(DocfiscalEnums.TipoCondicaoVeiculo.values(), Integer.parseInt(tipoCondicaoVeiculo));
            if (tipoCondVeic == DocfiscalEnums.TipoCondicaoVeiculo.INVALIDO) {
                addError(17019, codigo);
            }
        } else {
            addError(17019, codigo);

        }

        // Código Marca Modelo
        String codigoMarcaModelo = veicProd.getCMod();
        logger.debug("Validando CMod " + codigoMarcaModelo);
        // The brand/model code takes 1 to 6 digits, the DENATRAN colour code below takes 1 or 2,
        // and the seating capacity takes 1 to 3; each must be present.
        if (!new RegexValidator("^[0-9]{1,6}$").isValidNotNull(codigoMarcaModelo)) {
            addError(17020, codigo);

        }

        String codigoCorDenatran = veicProd.getCCorDENATRAN();
        if (!new RegexValidator("^[0-9]{1,2}$").isValidNotNull(codigoCorDenatran)) {
            addError(17021, codigo);

        }

        String lotacaoMaxima = veicProd.getLota();
        if (!new RegexValidator("^[0-9]{1,3}$").isValidNotNull(lotacaoMaxima)) {
            addError(17022, codigo);

        }

        String restricao = veicProd.getTpRest();
        logger.debug("Validando TpRest " + restricao);
        // This follows the same pattern as condVeic: null or non-digit input gives 17023, and
        // digit input fails only on INVALIDO.
        if (restricao != null && NumberUtils.isDigits(restricao)) {
            DocfiscalEnums.TipoRestricao tipoRestricao = EnumUtils.getFromCodigo(DocfiscalEnums.TipoRestricao.values(), Integer.parseInt(restricao));
            if (tipoRestricao == DocfiscalEnums.TipoRestricao.INVALIDO) {
                addError(17023, codigo);
            }
        } else {
            addError(17023, codigo);

        }

        return getErros().isEmpty();
    }

    @Override
    public boolean isValid(TNFe.InfNFe.Det.Prod.VeicProd object) {
        // The no-index variant always throws, so this validator can only run with an item code.
        throw new RuntimeException("Use o metodo isValid passando o indice");
    }
}
