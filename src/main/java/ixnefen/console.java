/*
 * Writes the given text as one line to standard output.
 */
package ixnefen;

class console {

    public static void out(String s) {

        System.out.println(s);
    }
}
