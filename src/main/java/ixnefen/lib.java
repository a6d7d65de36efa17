/*
 * Declares an empty class lib in package ixnefen.
 */
package ixnefen;

public class lib  {
    
}
