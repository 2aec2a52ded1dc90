// Stand-in for org.weaver.lang.Descriptor of the AspectJ-like weaving runtime that
// org.brivedor.ClassRefFactory was left over from (library not served): type only.
package org.weaver.lang;

public interface Descriptor {
}
