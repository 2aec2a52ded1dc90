// Stand-in for org.weaver.lang.reflect.MemberDescriptor of the AspectJ-like weaving runtime that
// org.brivedor.ClassRefFactory was left over from (library not served).
package org.weaver.lang.reflect;

import org.weaver.lang.Descriptor;

public interface MemberDescriptor extends Descriptor {

    String getName();

    Class getDeclaringType();
}
