/*
 * Holds a copy of a Model together with a rule for each key, then checks every rule and throws
 * PCFException on the first failure. There is a single shared instance, and get resets its state,
 * so the calls must run as get, then add, then validate. get is synchronized, while add and
 * validate work on that same shared object without locking.
 */
package br.com.miletix.docfiscal.utils.validator;

import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.ModelError;
import br.com.miletix.pcf.basic.models.Models;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Deprecated
public final class Validator extends Model {

	private static final long serialVersionUID = -147272007678147941L;
	/**
	 * The one object handed to every caller of get.
	 */
	private static Validator instance;

	private Model model;
	private Model validation;
	private Model message;

	private Validator() {
	}
	
	/**
	 * Each call discards the rules and labels of the previous caller and validates a copy of the
	 * model passed in.
	 */
	public static synchronized Validator get(Model model) {
		if(instance == null) {
			instance = new Validator();
		}
		instance.validation = Models.newModel();
		instance.model = Models.newModel().copy(model);
		instance.message = Models.newModel();
		return instance;
	}
	
	public Validator add(String key, Validation validation) {
		this.validation.add(key, validation);
		return instance;
	}
	
	/**
	 * The message is used as the field label in error text. Without it, the key itself is the
	 * label.
	 */
	public Validator add(String key, Validation validation, String message) {
		this.validation.add(key, validation);
		this.message.add(key, message);
		return instance;
	}
	
	public void validate() {
		for ( Map.Entry<String, Object> n : validation.entrySet()) {
			Validation validation = (Validation) n.getValue();
			// A value with no case here, such as MONETARY, falls to the default branch and throws
			// ILLEGAL_ARGUMENT.
			switch (validation) {
				case REQUIRED: requiredValidation(n.getKey()); break;
				case NATURAL: naturalValidation(n.getKey());break;
				case CPF: cpfValidation(n.getKey());break;
				case CNPJ: cnpjValidation(n.getKey());break;
				case INET:
					requiredValidation(n.getKey());
					ipv4Validation(n.getKey());
					break;
				case NATURAL_REQUIRED:
					requiredValidation(n.getKey());
					naturalValidation(n.getKey());
					break;
				case EMAIL:
					emailValidation(n.getKey());
					break;
				default:
					throw new PCFException(ModelError.ILLEGAL_ARGUMENT);
			}
		}
	}
	

	/**
	 * Builds the text as the label plus a fixed suffix. For the key "cpf" with no label, the text
	 * is "cpf não é um CPF válido.".
	 */
	private void validatorException(ModelError modelError, String messageUtil, String key) {

		Object object = message.get(key);
		String details = null;
		if (ValidatorUtils.isNotNull(object)) {
			details = message.getStr(key);
			details = details.concat(messageUtil);
		} else {
			details = key;
			details = details.concat(messageUtil);
		}
		throw new PCFException(modelError, details);
	}
	private void emailValidation(final String key) {
		      Object object = model.get(key);
		        Pattern p = Pattern
		                .compile("^[\\w-]+(\\.[\\w-]+)*@([\\w-]+\\.)+[a-zA-Z]{2,7}$");
		        if (object instanceof String) {
		            Matcher m = p.matcher(object.toString());
		            if (!m.find()) {
		            	validatorException(ModelError.ILLEGAL_ARGUMENT, MessageUtil.MESSAGEM_CAMPO_INFORMADO_EMAIL_INVALIDO, key);
		            }
		        }
	}
	
	private void requiredValidation(final String key) {
		Object object = model.get(key);
		boolean isStringEmpty = (object instanceof String) && br.com.miletix.pcf.basic.utils.ValidatorUtils.empty(object.toString());
		// ValidatorUtils.isNotNull also treats the text "null", in any letter case, as missing.
		boolean isObjectNull = !ValidatorUtils.isNotNull(object);
		if (isStringEmpty || isObjectNull) {
			validatorException(ModelError.ILLEGAL_ARGUMENT, MessageUtil.MESSAGEM_CAMPO_OBRIGATORIO_NAO_INFORMADO, key);
		}
	}
	
	private void naturalValidation(String key) {

		if (br.com.miletix.pcf.basic.utils.ValidatorUtils.notNull(key)) {

			Object obj = model.get(key);
			boolean isNumber = obj instanceof Number;
			boolean isString = obj instanceof String;
			// Values of any other type pass without a check.
			if (isNumber || isString) {
				double dou = 0;
				if (isNumber) {
					dou = ((Number) obj).doubleValue();
				} else {
					try {
						dou = Double.parseDouble(obj.toString());
					} catch (NumberFormatException e) {
						validatorException(ModelError.ILLEGAL_ARGUMENT,MessageUtil.MESSAGEM_CAMPO_INFORMADO_NAO_NUMERICO, key);
					}
				}
				// The check is for a value above zero, not for a whole number: "2.5" passes, while
				// "0" and "-1" fail.
				if (!ValidatorUtils.isGretterThanZero(dou)) {
					validatorException(ModelError.ILLEGAL_ARGUMENT, MessageUtil.MESSAGEM_CAMPO_INFORMADO_MENOR_QUE_ZERO,key);
				}
			}
		}
	}
	
	private void cpfValidation(String key) {
		String cpf = model.getStr(key);
		if (!ValidatorUtils.isCpf(cpf)) {
			validatorException(ModelError.ILLEGAL_ARGUMENT, MessageUtil.MESSAGEM_CAMPO_INFORMADO_CPF_INVALIDO, key);
		}
	}


	private void cnpjValidation(String key) {
		String cnpj = model.getStr(key);
		if (!ValidatorUtils.isCnpj(cnpj)) {
			validatorException(ModelError.ILLEGAL_ARGUMENT, MessageUtil.MESSAGEM_CAMPO_INFORMADO_CNPJ_INVALIDO, key);
		}
	}

	private void ipv4Validation(String key) {
		String ipAddress = model.getStr(key);
		if (!ValidatorUtils.isIpv4Addres(ipAddress)) {
			validatorException(ModelError.ILLEGAL_ARGUMENT, MessageUtil.MESSAGEM_CAMPO_INFORMADO_IP_INVALIDO, key);
		}
	}
	
	public enum Validation {
		REQUIRED,
		NATURAL_REQUIRED,
		MONETARY,
		NATURAL,
		CPF,
		CNPJ,
		INET,
		EMAIL;
	}
}
