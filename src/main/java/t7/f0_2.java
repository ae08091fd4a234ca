/*
 * Each static method passes its arguments unchanged to the same-named static method of h0_2 (b, c,
 * d) or i0_2 (g, h, i, k, n, p, r) and returns that result, so callers reach both through one
 * final type extending k0_2.
 */
package t7;

import java.util.Map;

// Static entry points that delegate to the implementing classes.
public final class f0_2 extends k0_2 {
    public static Map b(Map map) {
        return h0_2.b(map);
    }

    public static Map c() {
        return h0_2.c();
    }

    public static int d(int i) {
        return h0_2.d(i);
    }

    public static Map g() {
        return i0_2.g();
    }

    public static Object h(Map map, Object o) {
        return i0_2.h(map, o);
    }

    public static Map i(s7.m_2... values) {
        return i0_2.i(values);
    }

    public static Map k(Map map, s7.m_2 value) {
        return i0_2.k(map, value);
    }

    public static Map n(Iterable iterable) {
        return i0_2.n(iterable);
    }

    public static Map p(Map map) {
        return i0_2.p(map);
    }

    public static Map r(Map map) {
        return i0_2.r(map);
    }
}
