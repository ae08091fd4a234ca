/*
 * Each static method forwards its arguments unchanged to the same-named static method of k_2 or of
 * its superclass l_2 and returns the result. Because h_2 redeclares methods of l_2, the calls name
 * l_2 explicitly; an unqualified call would resolve to h_2's own method and recurse endlessly.
 */
package t7;

import java.io.IOException;
import java.util.List;

// Static entry points that delegate to the implementing classes.
public final class h_2 extends l_2 {
    public static List c(Object[] array) {
        return k_2.c(array);
    }

    public static Object[] d(Object[] array, Object[] otherArray, int i, int j, int k) {
        return k_2.d(array, otherArray, i, j, k);
    }

    public static Object[] f(Object[] array, int i, int j) {
        return k_2.f(array, i, j);
    }

    public static void g(int[] array, int i, int j, int k) {
        k_2.g(array, i, j, k);
    }

    public static List k(Object[] array) {
        return l_2.k(array);
    }

    /**
     * Declares IOException just as l_2.q does, so callers must handle or rethrow it.
     */
    public static String q(Object[] array, CharSequence sequence, CharSequence secondSequence, CharSequence thirdSequence, int i,
            CharSequence fourthSequence, d8.l_2 function, int mask, Object o) throws IOException {
        return l_2.q(array, sequence, secondSequence, thirdSequence, i, fourthSequence, function, mask, o);
    }

    public static char r(char[] chars) {
        return l_2.r(chars);
    }

    public static Object s(Object[] array) {
        return l_2.s(array);
    }

    public static List u(Object[] array) {
        return l_2.u(array);
    }
}
