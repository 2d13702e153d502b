/*
 * Keeps named request values in a key-sorted TreeMap and reads them back with lenient type
 * conversion. Typed getters accept either a Number or a numeric String. They fall back to a
 * default when the key is absent or the value cannot be converted.
 */
package com.norlatix.common.data;

import java.io.Serializable;
import java.util.TreeMap;

public class Params {
	protected TreeMap<String, Object> data;

	public Params() {
		data = new TreeMap<String, Object>();
	}

	public Params(String field_name, Object value) {
		this();
		put(field_name, value);
	}

	public TreeMap<String, Object> getMap() {
		return data;
	}

	@SuppressWarnings("unchecked")
	public <T> T get(String name) {
		try {
			return (T) data.get(name);
		} catch (ClassCastException e) {
			return null;
		}
	}

	/**
	 * Boolean.FALSE or the string false in any case gives false, and the matching true forms give
	 * true. Anything else yields the default, including an absent key, whose null makes equals
	 * throw.
	 */
	public boolean getBooleanOr(String name, boolean defaultValue) {
		Object value = getRaw(name);

		try {
			if ((value.equals(Boolean.FALSE))
					|| ((value instanceof String))
					&& ((String) value).equalsIgnoreCase("false")) {
				return false;
			}
			if ((value.equals(Boolean.TRUE))
					|| ((value instanceof String))
					&& ((String) value).equalsIgnoreCase("true")) {
				return true;
			}
		} catch (Exception ex) {
			return defaultValue;
		}
		return defaultValue;
	}

	public double getDoubleOr(String name, double defaultValue) {
		Object value = getRaw(name);

		try {
			// Non-Number values are cast to String. Other types or unparseable text end in the
			// default, for example "2.5" gives 2.5 and "abc" gives the default.
			return (value instanceof Number) ? ((Number) value).doubleValue()
					: Double.parseDouble((String) value);
		} catch (Exception ex) {
		}
		return defaultValue;
	}

	@SuppressWarnings("unused")
	public boolean getBoolean(String name) {
		return getBooleanOr(name, false);
	}

	public double getDouble(String name) {
		return getDoubleOr(name, 0.0D);
	}

	public int getInt(String name) {
		return getIntOr(name, 0);
	}

	@SuppressWarnings("unused")
	public long getLong(String name) {
		return getLongOr(name, 0L);
	}

	public long getLongOr(String name, long defaultValue) {
		Object value = getRaw(name);

		try {
			return (value instanceof Number) ? ((Number) value).longValue()
					: Long.parseLong((String) value);
		} catch (Exception ex) {
		}
		return defaultValue;
	}

	private Object getRaw(String name) {
		return data.get(name);
	}

	@SuppressWarnings("unchecked")
	public <T extends Serializable> T getSerializable(String name) {
		Object value = getRaw(name);
		if (value == null) {
			return null;
		}

		try {
			return (T) value;
		} catch (ClassCastException e) {
			return null;
		}
	}

	public int getIntOr(String name, int defaultValue) {
		Object value = getRaw(name);
		try {
			// Number values are narrowed with intValue, so 3.9 gives 3.
			return (value instanceof Number) ? ((Number) value).intValue()
					: Integer.parseInt((String) value);
		} catch (Exception ex) {
		}
		return defaultValue;
	}

	public String getString(String name) {
		return getStringOr(name, null);
	}

	public String getStringOr(String name, String defaultValue) {
		Object value = getRaw(name);
		return value != null ? value.toString() : defaultValue;
	}

	public Params put(String key, Object value) {
		// Null is stored as an empty string, so a key put with null still answers getString with
		// "" and containsKey with true.
		if (value == null) {
			value = "";
		}

		data.put(key, value);
		return this;
	}

	public boolean containsKey(String key) {
		return data.containsKey(key);
	}

	public String toString() {
		return data.toString();
	}

	public Params putAll(Params params) {
		if (params != null) {
			// Entries of the other Params replace any with the same key; a null argument is
			// ignored.
			data.putAll(params.data);
		}
		return this;
	}

	public boolean isEmpty() {
		return data.isEmpty();
	}
}
