// Stand-in for the system model's bean elements: a typed parameter description, with text conversion.
package com.torrazo.sopcmodel.beanelement;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IParameterStatics;

import java.util.ArrayList;
import java.util.List;

public class BeanParameterDescriptor<T> implements IParameterDescriptor<T>, IParameterStatics<T> {
    private final String name;
    private final Class<T> type;
    private final T defaultValue;
    private boolean derived;
    private boolean visible = true;
    private final List<IParameterDescriptor.Range> ranges = new ArrayList<>();

    public BeanParameterDescriptor(String name, Class<T> type, T defaultValue) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    public BeanParameterDescriptor<T> setDerived(boolean d) {
        derived = d;
        return this;
    }

    public BeanParameterDescriptor<T> setVisible(boolean v) {
        visible = v;
        return this;
    }

    public BeanParameterDescriptor<T> addLegalRange(final Object low, final Object high) {
        ranges.add(new IParameterDescriptor.Range() {
            public Object getLow() { return low; }
            public Object getHigh() { return high; }
            public String toString() { return low + ".." + high; }
        });
        return this;
    }

    public String getName() { return name; }
    public Class<T> getType() { return type; }
    public boolean isDerived() { return derived; }
    public boolean isVisible() { return visible; }
    public T getDefaultValue() { return defaultValue; }
    public List<IParameterDescriptor.Range> getLegalRanges() { return new ArrayList<>(ranges); }

    public <X> X getExtension(Class<X> t) { return null; }
    public boolean hasExtension(Class<?> t) { return false; }

    /** True when the value lies in one of the legal ranges (or there are none, or it is not comparable). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean isInRange(IParameterDescriptor<?> pd, Object value) {
        List<IParameterDescriptor.Range> rs = pd.getLegalRanges();
        if (rs.isEmpty() || !(value instanceof Comparable)) {
            return true;
        }
        for (IParameterDescriptor.Range r : rs) {
            Object lo = convert(value.getClass(), r.getLow());
            Object hi = convert(value.getClass(), r.getHigh());
            Comparable v = (Comparable) value;
            if ((lo == null || v.compareTo(lo) >= 0) && (hi == null || v.compareTo(hi) <= 0)) {
                return true;
            }
        }
        return false;
    }

    /** The value as the given type: numbers are widened or narrowed, strings parsed; others returned as is. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object convert(Class<?> type, Object value) {
        if (value == null || type == null || type.isInstance(value)) {
            return value;
        }
        if (value instanceof String) {
            return parse(type, (String) value);
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == Long.class) return n.longValue();
            if (type == Integer.class) return n.intValue();
            if (type == Double.class) return n.doubleValue();
            if (type == Float.class) return n.floatValue();
            if (type == Boolean.class) return n.longValue() != 0;
        }
        if (type == String.class) {
            return format(value);
        }
        return value;
    }

    /** Parses the text form of a value of the given type ("0x" hex allowed for numbers). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object parse(Class<?> type, String text) {
        if (type == String.class) {
            return text;
        }
        if (text == null || text.isEmpty()) {
            return null;
        }
        String t = text.trim();
        if (type == Long.class) return parseLong(t);
        if (type == Integer.class) return (int) parseLong(t);
        if (type == Boolean.class) return t.equalsIgnoreCase("true") || t.equals("1");
        if (type == Double.class) return Double.parseDouble(t);
        if (type == Float.class) return Float.parseFloat(t);
        if (type.isEnum()) return Enum.valueOf((Class<Enum>) type, t);
        throw new IllegalArgumentException("cannot parse a value of type " + type.getName() + " from text");
    }

    /** The text form: numbers in decimal, enums by constant name, elements by name, null as "". */
    public static String format(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof IElement) {
            return ((IElement) value).getName();
        }
        return value.toString();
    }

    private static long parseLong(String t) {
        boolean neg = t.startsWith("-");
        String s = neg ? t.substring(1) : t;
        long v = (s.startsWith("0x") || s.startsWith("0X")) ? Long.parseUnsignedLong(s.substring(2), 16) : Long.parseLong(s);
        return neg ? -v : v;
    }

    @Override
    public String toString() {
        return name + ":" + type.getSimpleName();
    }
}
