// Stand-in for the analytics kit that AnswerUtils and UMovApplication name com.c.a.a.a_2 (not served by
// any registry): custom events are written to the log, nothing is sent.
package com.c.a.a;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class a_2 extends Kit {

    private static final a_2 instance = new a_2();

    public static a_2 c() {
        return instance;
    }

    public void a(k event) {
        Log.i("Answers", event.getName());
    }
}
