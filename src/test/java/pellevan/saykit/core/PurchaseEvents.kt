package pellevan.saykit.core

import pellevan.standin.ProgramServer

/** Waits for [count] events of [type] at the stand-in; returns those events. */
fun ProgramServer.awaitEvents(type: String, count: Int = 1): List<Map<String, Any?>> {
    repeat(100) {
        events().filter { it["type"] == type }.let { if (it.size >= count) return it }
        Thread.sleep(100)
    }
    throw AssertionError("no $count $type events in ${events()}")
}
