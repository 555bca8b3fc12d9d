package br.com.miletix.pcf.basic.models;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Mapa de valores trocado entre as camadas: linhas do banco (chaves em camelCase), corpo JSON das
 * requisicoes e respostas, e parametros nomeados dos SQL. Os getters convertem o valor guardado
 * (qualquer Number, String, Date/Timestamp, Boolean) para o tipo pedido e devolvem null quando a
 * chave falta ou o valor nao se converte; {@link #getBoo(String)} devolve false nesses casos.
 * Objetos e listas aninhados (Map/Collection vindos do JSON) voltam como Model/ListModel.
 * <p>
 * O erro fica na chave {@value #ERROR}: um Model com "code" (nome do erro), "message" e "details".
 * Compila tambem no cliente GWT.
 */
public class Model extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    static final String ERROR = "error";

    public Model add(String key, Object value) {
        put(key, value);
        return this;
    }

    public String getStr(String key) {
        Object value = get(key);
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            // 10.0 (JSON ou coluna com escala) vira "10", como as colunas inteiras.
            if (d == Math.floor(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
        }
        return value.toString().trim();
    }

    public Double getDou(String key) {
        Object raw = get(key);
        if (raw instanceof Number) {
            return Double.valueOf(((Number) raw).doubleValue());
        }
        BigDecimal value = getBig(key);
        return value == null ? null : Double.valueOf(value.doubleValue());
    }

    public Float getFloat(String key) {
        Object raw = get(key);
        if (raw instanceof Number) {
            return Float.valueOf(((Number) raw).floatValue());
        }
        BigDecimal value = getBig(key);
        return value == null ? null : Float.valueOf(value.floatValue());
    }

    public Integer getInt(String key) {
        Object raw = get(key);
        if (raw instanceof Number) {
            return Integer.valueOf(((Number) raw).intValue());
        }
        BigDecimal value = getBig(key);
        return value == null ? null : Integer.valueOf(value.intValue());
    }

    public Long getLong(String key) {
        Object raw = get(key);
        if (raw instanceof Number) {
            return Long.valueOf(((Number) raw).longValue());
        }
        BigDecimal value = getBig(key);
        return value == null ? null : Long.valueOf(value.longValue());
    }

    public BigDecimal getBig(String key) {
        Object value = get(key);
        try {
            if (value instanceof BigDecimal) {
                return (BigDecimal) value;
            }
            if (value instanceof BigInteger) {
                return new BigDecimal((BigInteger) value);
            }
            if (value instanceof Double || value instanceof Float) {
                return BigDecimal.valueOf(((Number) value).doubleValue());
            }
            if (value instanceof Number) {
                return BigDecimal.valueOf(((Number) value).longValue());
            }
            if (value instanceof Boolean) {
                return ((Boolean) value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
            }
            if (value instanceof Date) {
                return BigDecimal.valueOf(((Date) value).getTime());
            }
            // text, or a value whose text is its number (e.g. an enum printing its code)
            if (value != null && !value.toString().trim().isEmpty()) {
                return new BigDecimal(value.toString().trim());
            }
        } catch (NumberFormatException e) {
            // texto que nao e numero: sem valor
        }
        return null;
    }

    /** Verdadeiro para Boolean.TRUE, numero diferente de zero e os textos "true", "S" e "1". */
    public Boolean getBoo(String key) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return Boolean.valueOf(((Number) value).doubleValue() != 0);
        }
        if (value != null) {
            String text = value.toString().trim();
            return Boolean.valueOf("true".equalsIgnoreCase(text) || "S".equalsIgnoreCase(text) || "1".equals(text));
        }
        return Boolean.FALSE;
    }

    /**
     * Date/Timestamp como estao; numeros como milissegundos (o JSON do Jackson); textos
     * "yyyy-MM-dd[ |T]HH:mm[:ss[.SSS]][Z|+-HH:mm]" ou "dd/MM/yyyy[ HH:mm[:ss]]".
     */
    public Date getDate(String key) {
        Object value = get(key);
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        if (value instanceof String) {
            return parseDate(((String) value).trim());
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    private static Date parseDate(String text) {
        try {
            if (text.isEmpty()) {
                return null;
            }
            if (text.matches("-?\\d{9,}")) {
                return new Date(Long.parseLong(text));
            }
            int year;
            int month;
            int day;
            int pos;
            if (text.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
                year = Integer.parseInt(text.substring(0, 4));
                month = Integer.parseInt(text.substring(5, 7));
                day = Integer.parseInt(text.substring(8, 10));
                pos = 10;
            } else if (text.matches("\\d{2}/\\d{2}/\\d{4}.*")) {
                day = Integer.parseInt(text.substring(0, 2));
                month = Integer.parseInt(text.substring(3, 5));
                year = Integer.parseInt(text.substring(6, 10));
                pos = 10;
            } else {
                return null;
            }
            int[] time = new int[] {0, 0, 0, 0};
            String rest = text.substring(pos);
            if (rest.matches("[ T]\\d{2}:\\d{2}.*")) {
                time[0] = Integer.parseInt(rest.substring(1, 3));
                time[1] = Integer.parseInt(rest.substring(4, 6));
                rest = rest.substring(6);
                if (rest.matches(":\\d{2}.*")) {
                    time[2] = Integer.parseInt(rest.substring(1, 3));
                    rest = rest.substring(3);
                    if (rest.matches("\\.\\d+.*")) {
                        String fraction = rest.substring(1).replaceAll("\\D.*", "");
                        time[3] = Integer.parseInt((fraction + "00").substring(0, 3));
                        rest = rest.substring(1 + fraction.length());
                    }
                }
            }
            if (rest.equals("Z") || rest.matches("[+-]\\d{2}:?\\d{2}")) {
                int offset = 0;
                if (!rest.equals("Z")) {
                    String digits = rest.substring(1).replace(":", "");
                    offset = Integer.parseInt(digits.substring(0, 2)) * 60 + Integer.parseInt(digits.substring(2));
                    offset = rest.charAt(0) == '-' ? -offset : offset;
                }
                long utc = Date.UTC(year - 1900, month - 1, day, time[0], time[1], time[2]);
                return new Date(utc + time[3] - offset * 60000L);
            }
            if (!rest.isEmpty()) {
                return null;
            }
            Date date = new Date(year - 1900, month - 1, day, time[0], time[1], time[2]);
            return new Date(date.getTime() + time[3]);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public Model getModel(String key) {
        return getAsModel(key);
    }

    /** O valor como Model; um Map (JSON) e trocado no lugar por um Model com o mesmo conteudo. */
    public Model getAsModel(String key) {
        Object value = get(key);
        if (value instanceof Model) {
            return (Model) value;
        }
        if (value instanceof Map) {
            Model model = toModel((Map<?, ?>) value);
            put(key, model);
            return model;
        }
        return null;
    }

    /** O valor como ListModel; uma lista (JSON) e trocada no lugar, cada objeto como Model. */
    public ListModel getListModel(String key) {
        Object value = get(key);
        if (value instanceof ListModel) {
            return (ListModel) value;
        }
        if (value instanceof Collection) {
            ListModel list = new ListModel();
            for (Object item : (Collection<?>) value) {
                if (item instanceof Map) {
                    list.add(toModel((Map<?, ?>) item));
                }
            }
            put(key, list);
            return list;
        }
        return null;
    }

    private static Model toModel(Map<?, ?> map) {
        if (map instanceof Model) {
            return (Model) map;
        }
        Model model = new Model();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            model.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return model;
    }

    public Model newModel(String key) {
        Model model = new Model();
        put(key, model);
        return model;
    }

    public ListModel newList(String key) {
        ListModel list = new ListModel();
        put(key, list);
        return list;
    }

    /** Copia todas as chaves de sourceModel para este. */
    public Model copy(Model sourceModel) {
        if (sourceModel != null) {
            putAll(sourceModel);
        }
        return this;
    }

    public Model copy(Model sourceModel, String sourceKey) {
        return copy(sourceModel, sourceKey, sourceKey);
    }

    public Model copy(Model sourceModel, String sourceKey, String key) {
        if (sourceModel != null) {
            put(key, sourceModel.get(sourceKey));
        }
        return this;
    }

    /** Copia sourceKey para o nome que modelFieldMap lhe da (ou o mesmo nome, se nao tiver). */
    public Model copy(Model sourceModel, String sourceKey, ModelFieldMap modelFieldMap) {
        String key = modelFieldMap != null && modelFieldMap.containsKey(sourceKey) ? modelFieldMap.get(sourceKey) : sourceKey;
        return copy(sourceModel, sourceKey, key);
    }

    public Model replaceKey(String sourceKey, String destinationKey) {
        if (containsKey(sourceKey)) {
            put(destinationKey, remove(sourceKey));
        }
        return this;
    }

    public void addError(MessageError error, String details) {
        Model model = newModel(ERROR);
        if (error != null) {
            model.add("code", error.toString()).add("message", error.getMessage());
        }
        model.add("details", details);
    }

    public Boolean hasErrors() {
        return Boolean.valueOf(get(ERROR) != null);
    }

    public String getErrorDetails() {
        Model error = getModel(ERROR);
        return error == null ? null : error.getStr("details");
    }
}
