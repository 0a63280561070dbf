/*
 * Looks up the ColumnConverter for a Java class by its class name. The built-in converters are
 * registered once in the static block, under both primitive and boxed names. A class that itself
 * implements ColumnConverter is instantiated on first use and cached under its own name.
 * getColumnType and isSupported resolve through the same map, so callers share one converter
 * instance per name.
 */
package db.converter;

import support.ErrorLog;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

import sqlite.ColumnType;

public final class ColumnConverterFactory {

	/**
	 * Keyed by Class.getName(). As a ConcurrentHashMap it lets the lazy inserts in getConverter
	 * and isSupported run from several threads without an outside lock.
	 */
	private static final ConcurrentHashMap<String, ColumnConverter> converters;

	static {
		converters = new ConcurrentHashMap<String, ColumnConverter>();
		ColumnConverter converter;

		converter = new BooleanColumnConverter();
		// Primitive and boxed keys share one instance: boolean.class gives "boolean" and
		// Boolean.class gives "java.lang.Boolean", and both map to the same converter.
		converters.put(Boolean.TYPE.getName(), converter);
		converters.put(Boolean.class.getName(), converter);

		converter = new ByteArrayColumnConverter();
		converters.put(byte[].class.getName(), converter);

		converter = new ByteColumnConverter();
		converters.put(Byte.TYPE.getName(), converter);
		converters.put(Byte.class.getName(), converter);

		converter = new CharacterColumnConverter();
		converters.put(Character.TYPE.getName(), converter);
		converters.put(Character.class.getName(), converter);

		converter = new DateColumnConverter();
		converters.put(Date.class.getName(), converter);

		converter = new DoubleColumnConverter();
		converters.put(Double.TYPE.getName(), converter);
		converters.put(Double.class.getName(), converter);

		converter = new FloatColumnConverter();
		converters.put(Float.TYPE.getName(), converter);
		converters.put(Float.class.getName(), converter);

		converter = new IntegerColumnConverter();
		converters.put(Integer.TYPE.getName(), converter);
		converters.put(Integer.class.getName(), converter);

		converter = new LongColumnConverter();
		converters.put(Long.TYPE.getName(), converter);
		converters.put(Long.class.getName(), converter);

		converter = new ShortColumnConverter();
		converters.put(Short.TYPE.getName(), converter);
		converters.put(Short.class.getName(), converter);

		converter = new SqlDateColumnConverter();
		converters.put(java.sql.Date.class.getName(), converter);

		converter = new StringColumnConverter();
		converters.put(String.class.getName(), converter);

	}

	/**
	 * Resolves in order: first a registered name, then a new instance of a ColumnConverter
	 * subclass made through its no-argument constructor. Anything else throws, so a returned
	 * converter is never null. A null class throws NullPointerException at getName.
	 */
	public static ColumnConverter getConverter(Class clazz) {
		ColumnConverter converter = null;
		if (converters.containsKey(clazz.getName())) {
			converter = converters.get(clazz.getName());
		} else if (ColumnConverter.class.isAssignableFrom(clazz)) {
			try {
				converter = (ColumnConverter) clazz.newInstance();
				if (converter != null) {
					// Caching lets later lookups of this class reuse this first instance instead
					// of constructing a new one.
					converters.put(clazz.getName(), converter);
				}
			} catch (Throwable ex) {
				// A failure during construction is logged here and then ends in the
				// unsupported-column RuntimeException below; the original exception is not
				// rethrown.
				ErrorLog.d(ex.getMessage(), ex);
				converter = null;
			}
		}
		if (converter == null)
			throw new RuntimeException("Database Column Not Support: " + clazz.getName() + ", please impl ColumnConverter or use ColumnConverterFactory#registerColumnConverter(...)");
		return converter;
	}

	/**
	 * Throws the same RuntimeException as getConverter for unsupported classes.
	 */
	public static ColumnType getColumnType(Class clazz) {
		return getConverter(clazz).getColumnType();
	}

	/**
	 * Resolves the same way as getConverter but answers false instead of throwing. A successful
	 * check also caches the new converter, so a later getConverter reuses it.
	 */
	public static boolean isSupported(Class clazz) {
		if (converters.containsKey(clazz.getName())) {
			return true;
		} else if (ColumnConverter.class.isAssignableFrom(clazz)) {
			ColumnConverter converter = null;
			try {
				converter = (ColumnConverter) clazz.newInstance();
				if (converter != null) {
					converters.put(clazz.getName(), converter);
				}
			} catch (Throwable ex) {
				return false;
			}
			return converter != null;
		} else {
			return false;
		}
	}
}
