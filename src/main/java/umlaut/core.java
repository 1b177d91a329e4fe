/*
 * Routes the Java entry point and the equals, toString, hashCode and clone methods to Clojure
 * functions held in private vars of the umlaut.core namespace. The static block interns each var
 * and then loads the namespace so its definitions can bind them. Each method reads its var at call
 * time and falls back to Object's behaviour when the var is unbound or nil, except main, which
 * throws.
 */
package umlaut;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

public class core {
    private static final Var mainVar;
    private static final Var equalsVar;
    private static final Var toStringVar;
    private static final Var hashCodeVar;
    private static final Var cloneVar;

    static {
        mainVar = Var.internPrivate("umlaut.core", "-main");
        equalsVar = Var.internPrivate("umlaut.core", "-equals");
        toStringVar = Var.internPrivate("umlaut.core", "-toString");
        hashCodeVar = Var.internPrivate("umlaut.core", "-hashCode");
        cloneVar = Var.internPrivate("umlaut.core", "-clone");
        try {
            // A load failure is rethrown unchecked, failing class initialisation.
            Util.loadWithClass("/umlaut/core", core.class);
        } catch (Exception exc) {
            throw core.<RuntimeException> rethrow(exc);
        }
    }

    public boolean equals(Object obj) {
        // A var bound to nil counts the same as an unbound one.
        Object curr = equalsVar.isBound() ? equalsVar.get() : null;
        if (curr != null) {
            // The function must return a Boolean, or the cast fails.
            return ((Boolean) ((IFn) curr).invoke(this, obj)).booleanValue();
        } else {
            return super.equals(obj);
        }
    }

    public String toString() {
        Object curr = toStringVar.isBound() ? toStringVar.get() : null;
        if (curr != null) {
            return (String) ((IFn) curr).invoke(this);
        } else {
            return super.toString();
        }
    }

    public int hashCode() {
        Object curr = hashCodeVar.isBound() ? hashCodeVar.get() : null;
        if (curr != null) {
            return ((Number) ((IFn) curr).invoke(this)).intValue();
        } else {
            return super.hashCode();
        }
    }

    public Object clone() {
        try {
            Object curr = cloneVar.isBound() ? cloneVar.get() : null;
            // Because core does not implement Cloneable, super.clone throws
            // CloneNotSupportedException unless the runtime class does. The catch rethrows that
            // unchecked.
            return curr != null ? ((IFn) curr).invoke(this) : super.clone();
        } catch (Throwable exc) {
            throw core.<RuntimeException> rethrow(exc);
        }
    }

    public static void main(String[] args) {
        // applyTo spreads the strings as separate arguments. An empty array makes RT.seq return
        // null, so the function is called with no arguments.
        Object curr = mainVar.isBound() ? mainVar.get() : null;
        if (curr != null) {
            ((IFn) curr).applyTo(RT.seq(args));
        } else {
            throw new UnsupportedOperationException("umlaut.core/-main not defined");
        }
    }

    // Rethrows any throwable without the compiler requiring it to be declared.
    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
        // The cast to T is erased, so ex leaves with its real type.
        throw (T) ex;
    }
}
