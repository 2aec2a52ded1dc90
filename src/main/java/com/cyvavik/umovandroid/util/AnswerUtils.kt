/*
 * Passes named custom events to one shared a_2 instance and removes carriage returns from answer
 * text.
 */
package com.cyvavik.umovandroid.util

import com.c.a.a.a_2
import com.c.a.a.k

object AnswerUtils {
    @JvmField val instance = this
    private val eventTracker: a_2 = a_2.c()

    fun withCustomEvent(eventName: String): a_2 {
        eventTracker.a(k(eventName))
        return eventTracker
    }

    fun replaceCarriageReturnWhenHas(answer: String): String {
        // Each \r is dropped, so "a\r\nb" becomes "a\nb".
        if (answer.contains("\r")) return answer.replace("\r", "")
        return answer
    }
}
