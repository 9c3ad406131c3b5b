// Stand-in for the Firebase Realtime Database's CustomClassMapper (cloud database; rebuilt in memory).
package com.google.firebase.database;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Converts between Java objects and the plain values the tree holds, by Firebase's rules: a bean
 * property comes from a public getter (getX / isX; the leading capitals of X lowercased, so
 * getFirst_name gives "first_name") or a public field, and is set back through a setter or field
 * of the same name; ints and longs are stored as Long, floats and doubles as Double.
 */
final class CustomClassMapper {
    private static final String TAG = "CustomClassMapper";
    private static final Map<Class<?>, BeanMapper<?>> mappers = new ConcurrentHashMap<>();

    private CustomClassMapper() {
    }

    // ---- Java -> plain (String, Boolean, Long, Double, Map<String,Object>, List<Object>) ----

    static Object serialize(Object o) {
        // Nesting has no limit, so an object cycle recurses until the stack overflows; the
        // Realtime Database SDK stops at a depth of 500 with a DatabaseException.
        if (o == null) {
            return null;
        } else if (o instanceof Number) {
            if (o instanceof Long || o instanceof Double) {
                return o;
            } else if (o instanceof Integer) {
                return ((Integer) o).longValue();
            } else if (o instanceof Float) {
                return ((Float) o).doubleValue();
            }
            throw new DatabaseException("Numbers of type " + o.getClass().getSimpleName()
                    + " are not supported, please use an int, long, float or double");
        } else if (o instanceof String || o instanceof Boolean) {
            return o;
        } else if (o instanceof Character) {
            throw new DatabaseException("Characters are not supported, please use Strings");
        } else if (o instanceof Map) {
            Map<String, Object> result = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                result.put((String) entry.getKey(), serialize(entry.getValue()));
            }
            return result;
        } else if (o instanceof Collection) {
            if (!(o instanceof List)) {
                throw new DatabaseException("Serializing Collections is not supported, please use Lists instead");
            }
            List<Object> result = new ArrayList<>();
            for (Object element : (List<?>) o) {
                result.add(serialize(element));
            }
            return result;
        } else if (o.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        } else if (o instanceof Enum) {
            return ((Enum<?>) o).name();
        }
        return serializeBean(o, o.getClass());
    }

    @SuppressWarnings("unchecked")
    private static <T> Map<String, Object> serializeBean(Object o, Class<T> clazz) {
        return mapperFor(clazz).serialize((T) o);
    }

    // ---- plain -> Java ----

    static <T> T convertToCustomClass(Object o, Class<T> clazz) {
        return deserializeToClass(o, clazz);
    }

    private static Object deserializeToType(Object o, Type type) {
        if (o == null) {
            return null;
        } else if (type instanceof ParameterizedType) {
            return deserializeToParameterizedType(o, (ParameterizedType) type);
        } else if (type instanceof Class) {
            return deserializeToClass(o, (Class<?>) type);
        } else if (type instanceof WildcardType) {
            throw new DatabaseException("Generic wildcard types are not supported");
        } else if (type instanceof GenericArrayType) {
            throw new DatabaseException("Generic Arrays are not supported, please use Lists instead");
        } else if (type instanceof TypeVariable) {
            return o;
        }
        throw new IllegalStateException("Unknown type encountered: " + type);
    }

    private static Object deserializeToParameterizedType(Object o, ParameterizedType type) {
        Class<?> rawType = (Class<?>) type.getRawType();
        if (List.class.isAssignableFrom(rawType)) {
            Type elementType = type.getActualTypeArguments()[0];
            if (!(o instanceof List)) {
                throw new DatabaseException("Expected a List while deserializing, but got a " + o.getClass());
            }
            List<?> list = (List<?>) o;
            List<Object> result = new ArrayList<>(list.size());
            for (Object element : list) {
                result.add(deserializeToType(element, elementType));
            }
            return result;
        } else if (Map.class.isAssignableFrom(rawType)) {
            Type keyType = type.getActualTypeArguments()[0];
            Type valueType = type.getActualTypeArguments()[1];
            if (!keyType.equals(String.class)) {
                throw new DatabaseException("Only Maps with string keys are supported, but found Map with key type " + keyType);
            }
            HashMap<String, Object> result = new HashMap<>();
            for (Map.Entry<String, Object> entry : expectMap(o).entrySet()) {
                result.put(entry.getKey(), deserializeToType(entry.getValue(), valueType));
            }
            return result;
        } else if (Collection.class.isAssignableFrom(rawType)) {
            throw new DatabaseException("Collections are not supported, please use Lists instead");
        }
        return convertBean(o, rawType);
    }

    @SuppressWarnings("unchecked")
    private static <T> T deserializeToClass(Object o, Class<T> clazz) {
        if (o == null) {
            return null;
        } else if (clazz.isPrimitive() || Number.class.isAssignableFrom(clazz)
                || Boolean.class.isAssignableFrom(clazz) || Character.class.isAssignableFrom(clazz)) {
            return (T) deserializeToPrimitive(o, clazz);
        } else if (String.class.isAssignableFrom(clazz)) {
            if (o instanceof String) {
                return (T) o;
            }
            throw new DatabaseException("Failed to convert value of type " + o.getClass().getName() + " to String");
        } else if (clazz.isArray()) {
            throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        } else if (clazz.getTypeParameters().length > 0) {
            throw new DatabaseException("Class " + clazz.getName()
                    + " has generic type parameters, please use GenericTypeIndicator instead");
        } else if (clazz.equals(Object.class)) {
            return (T) o;
        } else if (clazz.isEnum()) {
            if (!(o instanceof String)) {
                throw new DatabaseException("Expected a String while deserializing to enum " + clazz
                        + " but got a " + o.getClass());
            }
            for (T constant : clazz.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(o)) {
                    return constant;
                }
            }
            throw new DatabaseException("Could not find enum value of " + clazz.getName() + " for value \"" + o + "\"");
        }
        return convertBean(o, clazz);
    }

    private static Object deserializeToPrimitive(Object o, Class<?> clazz) {
        if (Integer.class.isAssignableFrom(clazz) || int.class.isAssignableFrom(clazz)) {
            if (o instanceof Integer) {
                return o;
            } else if (o instanceof Long || o instanceof Double) {
                double value = ((Number) o).doubleValue();
                if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
                    return ((Number) o).intValue();
                }
                throw new DatabaseException("Numeric value out of 32-bit integer range: " + value
                        + ". Did you mean to use a long or double instead of an int?");
            }
            throw new DatabaseException("Failed to convert a value of type " + o.getClass().getName() + " to int");
        } else if (Boolean.class.isAssignableFrom(clazz) || boolean.class.isAssignableFrom(clazz)) {
            if (o instanceof Boolean) {
                return o;
            }
            throw new DatabaseException("Failed to convert value of type " + o.getClass().getName() + " to boolean");
        } else if (Double.class.isAssignableFrom(clazz) || double.class.isAssignableFrom(clazz)) {
            return convertDouble(o);
        } else if (Long.class.isAssignableFrom(clazz) || long.class.isAssignableFrom(clazz)) {
            if (o instanceof Integer || o instanceof Long) {
                return ((Number) o).longValue();
            } else if (o instanceof Double) {
                double value = (Double) o;
                if (value >= Long.MIN_VALUE && value <= Long.MAX_VALUE) {
                    return (long) value;
                }
                throw new DatabaseException("Numeric value out of 64-bit long range: " + value
                        + ". Did you mean to use a double instead of a long?");
            }
            throw new DatabaseException("Failed to convert a value of type " + o.getClass().getName() + " to long");
        } else if (Float.class.isAssignableFrom(clazz) || float.class.isAssignableFrom(clazz)) {
            return (float) convertDouble(o);
        }
        throw new DatabaseException("Deserializing values to " + clazz.getSimpleName() + " is not supported");
    }

    private static double convertDouble(Object o) {
        if (o instanceof Integer || o instanceof Double) {
            return ((Number) o).doubleValue();
        } else if (o instanceof Long) {
            long value = (Long) o;
            double doubleValue = (double) value;
            if ((long) doubleValue == value) {
                return doubleValue;
            }
            throw new DatabaseException("Loss of precision while converting number to double: " + o
                    + ". Did you mean to use a 64-bit long instead?");
        }
        throw new DatabaseException("Failed to convert a value of type " + o.getClass().getName() + " to double");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> expectMap(Object o) {
        if (o instanceof Map) {
            return (Map<String, Object>) o;
        }
        throw new DatabaseException("Expected a Map while deserializing, but got a " + o.getClass());
    }

    private static <T> T convertBean(Object o, Class<T> clazz) {
        BeanMapper<T> mapper = mapperFor(clazz);
        if (o instanceof Map) {
            return mapper.deserialize(expectMap(o));
        }
        throw new DatabaseException("Can't convert object of type " + o.getClass().getName()
                + " to type " + clazz.getName());
    }

    @SuppressWarnings("unchecked")
    private static <T> BeanMapper<T> mapperFor(Class<T> clazz) {
        BeanMapper<T> mapper = (BeanMapper<T>) mappers.get(clazz);
        if (mapper == null) {
            mapper = new BeanMapper<>(clazz);
            mappers.put(clazz, mapper);
        }
        return mapper;
    }

    /** The properties of one bean class: public getters and fields, with setters or fields to fill them. */
    private static final class BeanMapper<T> {
        private final Class<T> clazz;
        private final Constructor<T> constructor;
        /** lower-cased name -> name */
        private final Map<String, String> properties = new HashMap<>();
        private final Map<String, Method> getters = new HashMap<>();
        private final Map<String, Method> setters = new HashMap<>();
        private final Map<String, Field> fields = new HashMap<>();

        BeanMapper(Class<T> clazz) {
            this.clazz = clazz;
            Constructor<T> noArg;
            try {
                noArg = clazz.getDeclaredConstructor();
                noArg.setAccessible(true);
            } catch (NoSuchMethodException e) {
                noArg = null;
            }
            constructor = noArg;

            // Annotations such as @Exclude and @PropertyName are not read, so every public getter
            // and field becomes a property under its plain name; the Realtime Database SDK honours
            // them.
            for (Method method : clazz.getMethods()) {
                if (isGetter(method)) {
                    String name = serializedName(method.getName());
                    addProperty(name);
                    method.setAccessible(true);
                    if (getters.containsKey(name)) {
                        throw new DatabaseException("Found conflicting getters for name: " + method.getName());
                    }
                    getters.put(name, method);
                }
            }
            for (Field field : clazz.getFields()) {
                int modifiers = field.getModifiers();
                if (field.getDeclaringClass() != Object.class && !Modifier.isStatic(modifiers)
                        && !Modifier.isTransient(modifiers)) {
                    addProperty(field.getName());
                }
            }
            // setters and fields of any visibility, for known properties, subclass first
            for (Class<?> current = clazz; current != null && current != Object.class; current = current.getSuperclass()) {
                for (Method method : current.getDeclaredMethods()) {
                    if (!isSetter(method)) {
                        continue;
                    }
                    String name = serializedName(method.getName());
                    String known = properties.get(name.toLowerCase(Locale.US));
                    if (known == null) {
                        continue;
                    }
                    if (!known.equals(name)) {
                        throw new DatabaseException("Found setter with invalid case-sensitive name: " + method.getName());
                    }
                    Method existing = setters.get(name);
                    if (existing == null) {
                        method.setAccessible(true);
                        setters.put(name, method);
                    } else if (!java.util.Arrays.equals(existing.getParameterTypes(), method.getParameterTypes())) {
                        throw new DatabaseException("Found a conflicting setters with name: " + method.getName()
                                + " (conflicts with " + existing.getName() + " defined on "
                                + existing.getDeclaringClass().getName() + ")");
                    }
                }
                for (Field field : current.getDeclaredFields()) {
                    String name = field.getName();
                    if (!Modifier.isStatic(field.getModifiers())
                            && properties.containsKey(name.toLowerCase(Locale.US)) && !fields.containsKey(name)) {
                        field.setAccessible(true);
                        fields.put(name, field);
                    }
                }
            }
            if (properties.isEmpty()) {
                throw new DatabaseException("No properties to serialize found on class " + clazz.getName());
            }
        }

        private void addProperty(String name) {
            String old = properties.put(name.toLowerCase(Locale.US), name);
            if (old != null && !name.equals(old)) {
                throw new DatabaseException("Found two getters or fields with conflicting case sensitivity for property: "
                        + name.toLowerCase(Locale.US));
            }
        }

        Map<String, Object> serialize(T object) {
            if (!clazz.isAssignableFrom(object.getClass())) {
                throw new IllegalArgumentException("Can't serialize object of class " + object.getClass()
                        + " with BeanMapper for class " + clazz);
            }
            Map<String, Object> result = new HashMap<>();
            for (String name : properties.values()) {
                Object value;
                try {
                    if (getters.containsKey(name)) {
                        value = getters.get(name).invoke(object);
                    } else {
                        Field field = fields.get(name);
                        if (field == null) {
                            throw new IllegalStateException("Bean property without field or getter: " + name);
                        }
                        value = field.get(object);
                    }
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                }
                result.put(name, CustomClassMapper.serialize(value));
            }
            return result;
        }

        T deserialize(Map<String, Object> values) {
            if (constructor == null) {
                throw new DatabaseException("Class " + clazz.getName() + " does not define a no-argument constructor. "
                        + "If you are using ProGuard, make sure these constructors are not stripped.");
            }
            try {
                T instance = constructor.newInstance();
                for (Map.Entry<String, Object> entry : values.entrySet()) {
                    String name = entry.getKey();
                    if (setters.containsKey(name)) {
                        Method setter = setters.get(name);
                        setter.invoke(instance, deserializeToType(entry.getValue(), setter.getGenericParameterTypes()[0]));
                    } else if (fields.containsKey(name)) {
                        Field field = fields.get(name);
                        field.set(instance, deserializeToType(entry.getValue(), field.getGenericType()));
                    } else {
                        String message = "No setter/field for " + name + " found on class " + clazz.getName();
                        if (properties.containsKey(name.toLowerCase(Locale.US))) {
                            message += " (fields/setters are case sensitive!)";
                        }
                        // An unknown key is only logged, even on a class marked
                        // @ThrowOnExtraProperties, where the Realtime Database SDK throws.
                        Log.w(TAG, message);
                    }
                }
                return instance;
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            }
        }

        private static boolean isGetter(Method method) {
            String name = method.getName();
            return ((name.startsWith("get") && name.length() > 3) || (name.startsWith("is") && name.length() > 2))
                    && method.getDeclaringClass() != Object.class
                    && Modifier.isPublic(method.getModifiers())
                    && !Modifier.isStatic(method.getModifiers())
                    && method.getReturnType() != Void.TYPE
                    && method.getParameterTypes().length == 0
                    && !method.isBridge() && !method.isSynthetic();
        }

        private static boolean isSetter(Method method) {
            return method.getName().startsWith("set") && method.getName().length() > 3
                    && method.getDeclaringClass() != Object.class
                    && !Modifier.isStatic(method.getModifiers())
                    && method.getReturnType() == Void.TYPE
                    && method.getParameterTypes().length == 1
                    && !method.isBridge() && !method.isSynthetic();
        }

        /** getFirst_name -> first_name, isURL -> url: the prefix dropped, leading capitals lowercased. */
        private static String serializedName(String methodName) {
            String prefix = methodName.startsWith("is") ? "is" : methodName.substring(0, 3);
            char[] chars = methodName.substring(prefix.length()).toCharArray();
            for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
                chars[i] = Character.toLowerCase(chars[i]);
            }
            return new String(chars);
        }
    }
}
