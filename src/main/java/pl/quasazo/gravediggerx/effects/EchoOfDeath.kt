/*
 * Replays a player's recorded path as red dust and small flames, moving along the points once per
 * tick so the whole path plays over the configured number of seconds. Each player has at most one
 * replay in the active map. Starting a new one cancels the old one, and the task cancels itself
 * once it passes the last point.
 */
package pl.quasazo.gravediggerx.effects

import java.util.UUID
import kotlin.math.max
import org.bukkit.Bukkit
import org.bukkit.Color
import org.bukkit.Location
import org.bukkit.Particle
import org.bukkit.scheduler.BukkitTask
import pl.quasazo.gravediggerx.GraveDiggerX

class EchoOfDeath(private val plugin: GraveDiggerX) {
    private val active: MutableMap<UUID, BukkitTask> = HashMap()

    fun playEcho(playerId: UUID, path: List<Location>) {
        if (!plugin.config.getBoolean("effects.echo-of-death.enabled", true)) return
        if (path.isEmpty()) return
        // Points with no world are dropped, and copies are kept so later changes to the caller's
        // locations do not move the replay.
        val clean = path.filter { it.world != null }.map { it.clone() }
        if (clean.isEmpty()) return
        val seconds = max(1, plugin.config.getInt("effects.echo-of-death.seconds", 5))
        val totalTicks = seconds * 20
        // Example: 400 points over 5 seconds gives 100 ticks and a step of 4. That means 100 runs
        // at a 1-tick period, 5 seconds. Below 200 points, the step is 1.
        val step = max(1, clean.size / totalTicks)
        val dust = Particle.DustOptions(Color.fromARGB(255, 200, 0, 0), 1.25f)
        // cancel older
        cancel(playerId)
        var index = 0
        val task = Bukkit.getScheduler().runTaskTimer(plugin, Runnable {
            // render few points per tick
            for (i in 0 until 3) {
                val idx = index + i
                if (idx >= clean.size) break
                val loc = clean[idx]
                loc.world?.spawnParticle(Particle.DUST, loc, 6, 0.05, 0.05, 0.05, 0.0, dust)
                loc.world?.spawnParticle(Particle.SMALL_FLAME, loc, 1, 0.0, 0.0, 0.0, 0.0)
            }
            index += step
            // With step 1, a 10-point path stops after 10 ticks.
            if (index >= clean.size) cancel(playerId)
        }, 1L, 1L)
        active[playerId] = task
    }

    fun cancel(playerId: UUID) {
        active.remove(playerId)?.cancel()
    }

    fun cancelAll() {
        for (t in active.values) t.cancel()
        active.clear()
    }
}
