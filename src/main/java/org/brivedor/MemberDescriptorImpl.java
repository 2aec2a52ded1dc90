/*
 * Holds one member's name, owner, parameter types and names, exception types and return type. Only
 * the name and declaring type have getters; the other values stay in package-private fields for
 * this package to read.
 */
package org.brivedor;

import org.weaver.lang.reflect.MemberDescriptor;

/**
 * A member as ClassRefFactory.createMember parsed it.
 */
class MemberDescriptorImpl implements MemberDescriptor {

    int index;
    String name;
    Class declaringType;
    Class[] parameterTypes;
    String[] parameterNames;
    Class[] exceptionTypes;
    Class returnType;

    /**
     * Keeps every array by reference, without copying, and does not check that parameterTypes and
     * parameterNames have the same length.
     */
    MemberDescriptorImpl(int index, String name, Class declaringType, Class[] parameterTypes,
                         String[] parameterNames, Class[] exceptionTypes, Class returnType) {
        this.index = index;
        this.name = name;
        this.declaringType = declaringType;
        this.parameterTypes = parameterTypes;
        this.parameterNames = parameterNames;
        this.exceptionTypes = exceptionTypes;
        this.returnType = returnType;
    }

    public String getName() {
        return name;
    }

    public Class getDeclaringType() {
        return declaringType;
    }
}
