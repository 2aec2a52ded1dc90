package org.brivedor;

import org.weaver.lang.reflect.Invoker;

/**
 * Invokes by name on the owner class; count is the invocation code given to newInvoker.
 */
class InvokerImpl implements Invoker {

    Class owner;
    String name;
    int count;

    InvokerImpl(Class owner, String name, int count) {
        this.owner = owner;
        this.name = name;
        this.count = count;
    }

    public Class getOwner() {
        return owner;
    }

    public String getName() {
        return name;
    }
}
