// Stand-in for org.weaver.lang.Invocation of the AspectJ-like weaving runtime that
// org.brivedor.ClassRefFactory was left over from (library not served): only the types it names.
package org.weaver.lang;

public interface Invocation {

    Object[] getArgs();

    Instruction getInstruction();

    interface Instruction {

        int getIndex();

        String getKind();

        Descriptor getDescriptor();
    }
}
