/*
 * An empty class with no fields or methods.
 */
package org.op.tools.guava;

public class GuavaTools {

}
