/*
 * Finds a field by searching the object's runtime class and then each superclass, so a field
 * redeclared in a subclass hides the parent's. Any reflective failure, including a name that no
 * class declares, becomes an AssertionError.
 */
package org.nortavo;

import java.lang.reflect.Field;

/** Reads and writes a field that a test can't reach by name, looking through the superclasses. */
public final class Fields {
    private Fields() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Object owner, String name) {
        try {
            // Because the cast is unchecked, a wrong T fails only where the caller uses the
            // result; primitive fields arrive boxed.
            return (T) field(owner, name).get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
