/*
 * Wraps a Model and forwards most reads, writes, copies and error calls to it, so a wrapper around
 * null answers null (or true for isEmpty) instead of throwing. Nested models fetched through
 * getModel come back wrapped as well, so the whole tree shares the conversions defined here.
 * getStr, getLong and getDou read raw values through get and convert them locally, and getDou
 * builds on getStr, so both treat a numeric zero as absent.
 */
package br.com.miletix.docfiscal.framework.util;

import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.MessageError;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.ModelFieldMap;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

@Deprecated
public class ModelWrapper extends Model {
	
	private static final long serialVersionUID = 2212450760792975383L;
	
	/**
	 * Wrapped model; may be null, which each forwarding method checks before use.
	 */
	protected Model model;
	
	public ModelWrapper(Model model) {
		this.model = model;
	}
	
	@Override
	public Model getModel(String key) {
		if (ValidatorUtils.notNull(model)) {
			// The local variable shadows the field; a nested model found under key is wrapped so
			// its getters also use this class's conversions.
			Model model = this.model.getModel(key);
			if (ValidatorUtils.notNull(model)) {
				return new ModelWrapper(model);				
			}
		}
		return null;
	}
	
	@Override
	public Model getAsModel(String key) {
		if (ValidatorUtils.notNull(model)) {
			return model.getAsModel(key);
		}
		return null;
	}
	
	@Override
	public ListModel getListModel(String key) {
		if (ValidatorUtils.notNull(model)) {
			Object list = model.get(key);
			// A value already stored as a ListModel is returned directly; anything else is left to
			// the wrapped model's own getListModel.
			if (list instanceof ListModel) {
				return (ListModel) list;
			}
			return model.getListModel(key);
		}
		return null;
	}
	
	@Override
	public Model add(String key, Object value) {
		if (ValidatorUtils.notNull(model)) {
			return model.add(key, value);
		}
		return null;
	}
	
	@Override
	public Model copy(Model sourceModel, String sourceKey, String key) {
		if (ValidatorUtils.notNull(model)) {
			return model.copy(sourceModel, sourceKey, key);
		}
		return null;
	}
	
	@Override
	public Model copy(Model sourceModel, String sourceKey) {
		if (ValidatorUtils.notNull(model)) {
			return model.copy(sourceModel, sourceKey);
		}
		return null;
	}
	
	@Override
	public Model copy(Model sourceModel) {
		if (ValidatorUtils.notNull(model)) {
			return model.copy(sourceModel);
		}
		return null;
	}
	
	@Override
	public Model copy(Model sourceModel, String sourceKey,
			ModelFieldMap modelFieldMap) {
		if (ValidatorUtils.notNull(model)) {
			return model.copy(sourceModel, sourceKey, modelFieldMap);
		}
		return null;
	}
	
	@Override
	public Model newModel(String key) {
		if (ValidatorUtils.notNull(model)) {
			return model.newModel(key);
		}
		return null;
	}
	
	@Override
	public ListModel newList(String key) {
		if (ValidatorUtils.notNull(model)) {
			return model.newList(key);
		}
		return null;
	}
	
	@Override
	public void addError(MessageError error, String details) {
		if (ValidatorUtils.notNull(model)) {
			model.addError(error, details);
		}
	}
	
	@Override
	public Boolean hasErrors() {
		if (ValidatorUtils.notNull(model)) {
			return model.hasErrors();
		}
		return null;
	}
	
	@Override
	public String getStr(String key) {
		Object object = get(key);
		if (ValidatorUtils.isNull(object)) {
			return null;
		}
		// Numbers are normalised: zero gives null, and a whole value drops its fraction, e.g. 12.0
		// gives "12" while 12.5 falls through to "12.5".
		if (object instanceof Number) {
			Number number = (Number) object;
			if (number.doubleValue() == 0.0) {
				return null;
			}
			if (number.doubleValue() == number.longValue()) {
				return String.valueOf(number.longValue());
			}
		}
		return object.toString().trim();
	}
	
	@Override
	public Model replaceKey(String sourceKey, String destinationKey) {
		if (ValidatorUtils.notNull(model)) {
			return model.replaceKey(sourceKey, destinationKey);
		}
		return null;
	}
	
	@Override
	public String toString() {
		if (ValidatorUtils.notNull(model)) {
			return model.toString();
		}
		return null;
	}
	
	@Override
	public Boolean getBoo(String key) {
		if (ValidatorUtils.notNull(model)) {
			return model.getBoo(key);
		}
		return null;
	}
	
	@Override
	public Object get(Object key) {
		if (ValidatorUtils.notNull(model)) {
			return model.get(key);
		}
		return null;
	}
	
	public Long getLong(String key) {
		Object obj = get(key);
		if (ValidatorUtils.isNull(obj)) {
			return null;
		}
		else if (obj instanceof Number) {
			// Numbers are truncated, e.g. 3.9 gives 3; other values are parsed from their text and
			// any parse failure yields null.
			Number n = (Number) obj;
			return n.longValue();
		}
		try {
			return Long.parseLong(obj.toString());
		}
		catch (Exception e) {
			return null;
		}
	}
	
	@Override
	public Float getFloat(String key) {
		if (ValidatorUtils.notNull(model)) {
			return model.getFloat(key);
		}
		return null;
	}
	
	@Override
	public Integer getInt(String key) {
		if (ValidatorUtils.notNull(model)) {
			return model.getInt(key);
		}
		return null;
	}

	@Override
	public Double getDou(String key) {
		// Goes through getStr, so a null value or any numeric zero returns 0D, while text that
		// fails to parse, such as "1,5", returns null.
		String value = getStr(key);
		if (value == null) {
			return 0D;
		}
		try {
			return Double.parseDouble(value);
		}
		catch (Exception e) {
			return null;
		}
	}
	
	@Override
	public boolean isEmpty() {
		if (ValidatorUtils.notNull(model)) {
			return model.isEmpty();
		}
		// With no wrapped model the wrapper counts as empty.
		return true;
	}
	
}
