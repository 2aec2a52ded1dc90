// Stand-in for the analytics kit's custom event, named com.c.a.a.k by AnswerUtils (not served by any registry).
package com.c.a.a;

public class k {

    private final String name;

    public k(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
