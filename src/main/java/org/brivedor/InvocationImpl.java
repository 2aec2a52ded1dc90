/*
 * Holds the parts of one woven call for the weaver. The nested instruction records an index, a
 * kind, a descriptor and an invoker. The outer object pairs that instruction with a return reader,
 * a store and the argument array. The constructors only store what they receive, and every field
 * is package-private, so other classes in this package can read or replace them directly.
 */
package org.brivedor;

import org.weaver.lang.Descriptor;
import org.weaver.lang.Invocation;
import org.weaver.lang.reflect.Invoker;

/**
 * One woven call: the instruction it runs, the return reader, the store and its arguments.
 */
class InvocationImpl implements Invocation {

    /**
     * Exposes the index, kind and descriptor through getters; the invoker is reachable only
     * through its field.
     */
    static class InstructionImpl implements Invocation.Instruction {

        int index;
        String kind;
        Descriptor descriptor;
        /**
         * No getter returns this, so only code in this package can reach it.
         */
        Invoker invoker;

        InstructionImpl(int index, String kind, Descriptor descriptor, Invoker invoker) {
            this.index = index;
            this.kind = kind;
            this.descriptor = descriptor;
            this.invoker = invoker;
        }

        public int getIndex() {
            return index;
        }

        public String getKind() {
            return kind;
        }

        public Descriptor getDescriptor() {
            return descriptor;
        }
    }

    Invocation.Instruction instruction;
    Object retReader;
    Object store;
    Object[] args;

    /**
     * Stores the argument array by reference, so later writes to that array by the caller show up
     * in every copy that getArgs returns.
     */
    InvocationImpl(Invocation.Instruction instruction, Object retReader, Object store, Object[] args) {
        this.instruction = instruction;
        this.retReader = retReader;
        this.store = store;
        this.args = args;
    }

    /**
     * args must be non-null here. The clone is shallow, so the argument objects themselves are
     * shared.
     */
    public Object[] getArgs() {
        // A copy, so callers cannot change the shared empty array.
        return args.clone();
    }

    public Invocation.Instruction getInstruction() {
        return instruction;
    }
}
