/*
 * Each static method forwards its arguments unchanged to the same-named static method of one of
 * five classes, o_2, p_2, q_2, u_2 or x_2, and returns that result. The exception is j, which
 * returns nothing, so callers reach all five through a single final type. n_2 extends x_2 and
 * redeclares several of its methods. The forwarding calls therefore name x_2 explicitly, since an
 * unqualified call inside n_2 would resolve to n_2's own hiding method and recurse without end.
 */
package t7;

import java.util.Collection;
import java.util.List;
import java.util.Set;

// Static entry points that delegate to the implementing classes.
public final class n_2 extends x_2 {
    public static Set B(Iterable iterable) {
        return x_2.B(iterable);
    }

    public static List C(Iterable iterable, Iterable otherIterable) {
        return x_2.C(iterable, otherIterable);
    }

    public static List a(List list) {
        return o_2.a(list);
    }

    public static List c() {
        return o_2.c();
    }

    public static List d(Object o) {
        return o_2.d(o);
    }

    public static List f() {
        return p_2.f();
    }

    public static int g(List list) {
        return p_2.g(list);
    }

    public static List h(Object... values) {
        return p_2.h(values);
    }

    public static List i(List list) {
        return p_2.i(list);
    }

    public static void j() {
        p_2.j();
    }

    public static int k(Iterable iterable, int i) {
        return q_2.k(iterable, i);
    }

    public static boolean m(Collection collection, Iterable iterable) {
        return u_2.m(collection, iterable);
    }

    /**
     * All ten parameters are passed through in the same order, and the Appendable that x_2.o
     * returns is handed back as is.
     */
    public static Appendable o(Iterable iterable, Appendable appendable, CharSequence sequence, CharSequence secondSequence,
            CharSequence thirdSequence, int i, CharSequence fourthSequence, d8.l_2 function, int mask, Object o) {
        return x_2.o(iterable, appendable, sequence, secondSequence, thirdSequence, i, fourthSequence, function, mask, o);
    }

    /**
     * Unlike the array version in h_2, this one declares no checked exception, matching x_2.q.
     */
    public static String q(Iterable iterable, CharSequence sequence, CharSequence secondSequence, CharSequence thirdSequence,
            int i, CharSequence fourthSequence, d8.l_2 function, int mask, Object o) {
        return x_2.q(iterable, sequence, secondSequence, thirdSequence, i, fourthSequence, function, mask, o);
    }

    public static Comparable r(Iterable iterable) {
        return x_2.r(iterable);
    }

    public static List s(Collection collection, Object o) {
        return x_2.s(collection, o);
    }

    public static Object t(Iterable iterable) {
        return x_2.t(iterable);
    }

    public static List v(Iterable iterable) {
        return x_2.v(iterable);
    }

    public static int[] x(Collection collection) {
        return x_2.x(collection);
    }

    public static List y(Iterable iterable) {
        return x_2.y(iterable);
    }
}
