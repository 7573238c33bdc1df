/*
 * Reads one public static field of a package's R$kind nested class by reflection and prints it. A
 * plain int prints as eight hex digits. An int[] styleable array instead prints each index field
 * that belongs to it, with its index and the id stored at that slot. ownerIs keeps index fields of
 * a longer array that shares the prefix out of the list.
 */
import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

/**
 * Prints the id that one package's R gives a resource, or for a styleable array the attr id
 * at each of its index fields. After `mvn -B verify`:
 * java -cp target/classes example/ResourceId.java com.google.android.gms.ads styleable.AdsAttrs
 */
public class ResourceId {
    public static void main(String[] args) throws Exception {
        if (args.length != 2 || !args[1].contains(".")) {
            System.err.println("usage: java -cp target/classes example/ResourceId.java PACKAGE KIND.NAME");
            System.exit(2);
        }
        // Splits at the first dot only, so "styleable.AdsAttrs" gives kind styleable and name
        // AdsAttrs.
        String kind = args[1].substring(0, args[1].indexOf('.'));
        String name = args[1].substring(kind.length() + 1);
        Class<?> r = Class.forName(args[0] + ".R$" + kind);
        // The field is static, so get takes null; getField sees only public fields and throws if
        // the name is absent.
        Object value = r.getField(name).get(null);
        if (!(value instanceof int[])) {
            System.out.printf("0x%08x%n", value);
            return;
        }
        int[] ids = (int[]) value;
        // Keyed by index value, so lines print in array order from 0 upward.
        Map<Integer, String> own = new TreeMap<>();
        for (Field f : r.getFields()) {
            if (f.getType() == int.class && f.getName().startsWith(name + "_") && ownerIs(r, f.getName(), name)) {
                own.put(f.getInt(null), f.getName());
            }
        }
        for (Map.Entry<Integer, String> e : own.entrySet()) {
            System.out.printf("%s %d 0x%08x%n", e.getValue(), e.getKey(), ids[e.getKey()]);
        }
    }

    /** An index field belongs to the longest array name that it starts with. */
    private static boolean ownerIs(Class<?> r, String field, String array) {
        for (Field f : r.getFields()) {
            // With arrays A and A_B, the field A_B_c starts with "A_B_", so it is rejected for A.
            if (f.getType() == int[].class && f.getName().length() > array.length()
                    && field.startsWith(f.getName() + "_")) {
                return false;
            }
        }
        return true;
    }
}
