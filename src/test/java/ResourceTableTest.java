/*
 * Loads each listed package's R nested classes with Class.forName and compares their static fields
 * as sorted maps. One test resolves every styleable index to its array, bounds-checks it and
 * matches the stored id against the attr of that name. The other requires all packages to agree on
 * every id within each kind, and gives each kind a single type byte.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Test;

/** Reads the seven R classes as they stand and checks that they describe one resource table. */
public class ResourceTableTest {
    private static final String[] PACKAGES = {
        "android.support.v4",
        "android.support.v7.gridlayout",
        "android.support.v7.recyclerview",
        "com.google.android.gms",
        "com.google.android.gms.ads",
        "com.google.android.gms.appindexing",
        "com.google.android.gms.base",
    };
    /**
     * Styleable is absent here; its int[] arrays would fail the Integer cast in the second test.
     */
    private static final String[] KINDS = {
        "anim", "attr", "bool", "color", "dimen", "drawable", "id", "integer", "layout", "raw", "string", "style",
    };

    /**
     * Returns null instead of throwing; passing that null to fields would throw
     * NullPointerException.
     */
    private static Class<?> kind(String pkg, String kind) {
        try {
            return Class.forName(pkg + ".R$" + kind);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The static fields of one kind of one package's R, int fields as Integer, arrays as int[]. */
    private static Map<String, Object> fields(Class<?> c) throws IllegalAccessException {
        Map<String, Object> out = new TreeMap<>();
        for (Field f : c.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                out.put(f.getName(), f.get(null));
            }
        }
        return out;
    }

    @Test
    public void everyStyleableIndexPointsAtItsAttrInTheLongestMatchingArray() throws Exception {
        for (String pkg : PACKAGES) {
            Map<String, Object> styleable = fields(kind(pkg, "styleable"));
            Map<String, Object> attrs = fields(kind(pkg, "attr"));
            for (Map.Entry<String, Object> e : styleable.entrySet()) {
                if (!(e.getValue() instanceof Integer)) {
                    continue;
                }
                String field = pkg + " styleable." + e.getKey();
                String array = null;
                // The longest match wins: with arrays A and A_B, the index A_B_c goes to A_B.
                for (Map.Entry<String, Object> a : styleable.entrySet()) {
                    if (a.getValue() instanceof int[] && e.getKey().startsWith(a.getKey() + "_")
                            && (array == null || a.getKey().length() > array.length())) {
                        array = a.getKey();
                    }
                }
                assertNotNull(field + " has no array", array);
                int[] ids = (int[]) styleable.get(array);
                int index = (Integer) e.getValue();
                assertTrue(field + " = " + index + " lies outside " + array, index >= 0 && index < ids.length);
                // The attr name is what follows the array name and its underscore, so A_B_c gives
                // c.
                String attr = e.getKey().substring(array.length() + 1);
                if (attr.startsWith("android_")) {
                    // Framework attrs have no entry in this R's attr class, so only their range is
                    // checked: positive and below the 0x7f top byte.
                    assertTrue(field + " holds no framework attr", ids[index] > 0 && ids[index] < 0x7f000000);
                } else {
                    assertEquals(field, attrs.get(attr), ids[index]);
                }
            }
        }
    }

    @Test
    public void theSevenAgreeOnEveryIdAndEachKindHasItsOwnTypeByte() throws Exception {
        Map<Integer, String> kindOfType = new HashMap<>();
        for (String k : KINDS) {
            Map<String, Object> table = new HashMap<>();
            Map<Object, String> nameOfId = new HashMap<>();
            for (String pkg : PACKAGES) {
                Class<?> c = kind(pkg, k);
                assertNotNull(pkg + " lacks R." + k, c);
                for (Map.Entry<String, Object> e : fields(c).entrySet()) {
                    String name = k + "." + e.getKey();
                    // The first package to declare a name fixes its id. Later packages must repeat
                    // it and skip checks that have already run.
                    Object known = table.putIfAbsent(e.getKey(), e.getValue());
                    if (known != null) {
                        assertEquals(pkg + " " + name, known, e.getValue());
                        continue;
                    }
                    // nameOfId is reset for each kind. An id shared across kinds is caught by the
                    // type byte check instead.
                    String other = nameOfId.put(e.getValue(), e.getKey());
                    assertNull(name + " shares its id with " + other, other);
                    int id = (Integer) e.getValue();
                    assertEquals(name + " lies outside the app's package", 0x7f, id >>> 24);
                    // The first kind to use a type byte claims it, and any other kind using that
                    // byte fails.
                    String owner = kindOfType.putIfAbsent((id >> 16) & 0xff, k);
                    if (owner != null && !owner.equals(k)) {
                        fail(name + " has the type byte of " + owner);
                    }
                }
            }
            assertTrue("no ids for " + k, !table.isEmpty());
        }
        // Every kind claims at least one byte, so this also fails if any kind used two type bytes.
        assertEquals(KINDS.length, kindOfType.size());
    }
}
