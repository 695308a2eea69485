/*
 * Builds a one-line text dump of an object by reflection: toString walks only the fields declared
 * on the instance's runtime class, so inherited fields are left out, skips static ones, and reads
 * each through a helper that forces access and logs instead of throwing.
 */
package nz.prilavia.natlib.ndha.rosettaIEMetaDataParser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Simple utility to translate all non-static declared fields of a class into a string.
 * 
 */
public class ToStringByReflection {
    private static final Log log = LogFactory.getLog(ToStringByReflection.class);

    /**
     * Returns "null" for a null instance, otherwise e.g. "Point: x(1), y(2)\n", or "Point\n" when
     * no instance fields exist.
     */
    public static String toString(Object instance) {
        if (instance == null) {
            return "null";
        }
        Class<?> theClass = instance.getClass();

        Field[] fields = theClass.getDeclaredFields();
        StringBuffer sb = new StringBuffer(theClass.getSimpleName());

        boolean first = true;
        if (fields != null) {
            for (Field field : fields) {
                int modifier = field.getModifiers();
                if (Modifier.isStatic(modifier)) {
                    continue;
                }
                if (first) {
                    sb.append(": ");
                    first = false;
                } else {
                    sb.append(", ");
                }

                // An unreadable field prints as "(null)", the same as a genuinely null value.
                Object value = getValueOfInaccessibleField(field, instance);

                sb.append(field.getName()).append("(").append(value).append(")");
            }
        }
        sb.append("\n");

        return sb.toString();
    }

    private static Object getValueOfInaccessibleField(Field privateField, Object instance) {
        Object value = null;
        try {
            // Needed for private fields; any failure here or in get leaves value null.
            privateField.setAccessible(true);
            value = privateField.get(instance);
        } catch (Exception ex) {
            log.error("Could not get value of the field " + privateField.getName() + " from instance " + instance
                    + " through reflection" + ex);
        }

        return value;
    }
}
