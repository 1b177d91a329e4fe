/*
 * Tests the class core, whose Java methods are expected to forward to functions in the umlaut.core
 * namespace and fall back to Object behaviour while those functions are unbound. The helpers
 * capture printed output and install functions, and every test that changes a var restores it in a
 * finally block.
 */
package umlaut;

import static org.junit.Assert.*;

import clojure.lang.Compiler;
import clojure.lang.RT;
import clojure.lang.Var;
import java.io.StringWriter;
import org.junit.Test;

public class coreTest {
    // Creating one loads the class, and so the namespace, before any test touches its vars.
    private final core obj = new core();

    /**
     * Binds Clojure's output var to a StringWriter for this thread only, so what main prints can
     * be compared as a string.
     */
    private static String run(String... args) {
        StringWriter out = new StringWriter();
        Var.pushThreadBindings(RT.map(RT.OUT, out));
        try {
            core.main(args);
        } finally {
            Var.popThreadBindings();
        }
        return out.toString();
    }

    /**
     * Evaluates the Clojure source and makes it the root of the named var, so later calls on any
     * core instance use it.
     */
    private static void define(String name, String fn) {
        RT.var("umlaut.core", name, Compiler.eval(RT.readString(fn)));
    }

    @Test
    public void mainPrintsItsArgumentsOnOneLine() {
        assertEquals("hello world\n", run("hello", "world"));
        assertEquals("\n", run());
    }

    @Test
    public void mainWithoutFunctionThrows() {
        Var main = RT.var("umlaut.core", "-main");
        Object fn = main.getRawRoot();
        // A null root counts as no function, so main is expected to throw instead of printing.
        main.bindRoot(null);
        try {
            Exception e = assertThrows(UnsupportedOperationException.class, () -> core.main(new String[0]));
            assertEquals("umlaut.core/-main not defined", e.getMessage());
        } finally {
            main.bindRoot(fn);
        }
    }

    @Test
    public void objectMethodsFallBackUntilFunctionsAreBound() throws Exception {
        assertTrue(obj.equals(obj));
        assertFalse(obj.equals(new core()));
        assertEquals(System.identityHashCode(obj), obj.hashCode());
        assertEquals("umlaut.core@" + Integer.toHexString(obj.hashCode()), obj.toString());
        assertThrows(CloneNotSupportedException.class, obj::clone);
        try {
            define("-equals", "(fn [_ other] (= \"same\" other))");
            define("-hashCode", "(fn [_] 42)");
            define("-toString", "(fn [_] \"one\")");
            define("-clone", "(fn [this] [this])");
            assertTrue(obj.equals("same"));
            assertFalse(obj.equals(obj));
            assertEquals(42, obj.hashCode());
            assertEquals("one", obj.toString());
            assertEquals(java.util.List.of(obj), obj.clone());
            // Redefining takes effect on the next call, so the instance must not keep the earlier
            // function.
            define("-toString", "(fn [_] \"two\")");
            assertEquals("two", obj.toString());
        } finally {
            // Unbinding restores the Object fallbacks for the other tests.
            for (String name : new String[] {"-equals", "-hashCode", "-toString", "-clone"}) {
                RT.var("umlaut.core", name).unbindRoot();
            }
        }
    }
}
