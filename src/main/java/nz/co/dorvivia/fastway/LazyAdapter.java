/*
 * Declares an empty class with no fields or methods.
 */
package nz.co.dorvivia.fastway;

public class LazyAdapter {}
