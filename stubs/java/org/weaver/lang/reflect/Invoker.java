// Stand-in for org.weaver.lang.reflect.Invoker of the AspectJ-like weaving runtime that
// org.brivedor.ClassRefFactory was left over from (library not served).
package org.weaver.lang.reflect;

public interface Invoker {

    Class getOwner();

    String getName();
}
