// Stand-in for the game server's API, which no reachable registry serves.
package org.bukkit.scheduler

import org.bukkit.plugin.Plugin

class BukkitTask(val task: Runnable, var next: Long, val period: Long) {
    var isCancelled = false

    fun cancel() { isCancelled = true }
}

/** Runs repeating tasks; each tick() is one server tick. */
class BukkitScheduler {
    private val tasks = mutableListOf<BukkitTask>()
    var currentTick = 0L
        private set

    fun runTaskTimer(plugin: Plugin, task: Runnable, delay: Long, period: Long) =
        BukkitTask(task, currentTick + delay, period).also { tasks += it }

    fun tick() {
        currentTick++
        // A task may cancel itself or another while the tick runs: each is checked just before its turn.
        for (t in tasks.toList()) if (!t.isCancelled && t.next <= currentTick) {
            t.next += t.period
            t.task.run()
        }
        tasks.removeAll { it.isCancelled }
    }
}
