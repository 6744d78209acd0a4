/*
 * Draws a temporary red particle trail along a straight line between two locations, drops each
 * point onto solid ground below, and lets players other than the trail's owner erase points by
 * walking over them. Each owner has at most one trail: createTrail replaces any older one. A
 * repeating task draws the points and ends the trail once it expires or has no points left. The
 * move handler and that task share each trail's point list, and cancelTrail is the one place that
 * removes a trail and stops its task.
 */
package pl.quasazo.gravediggerx.effects

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlin.math.min
import org.bukkit.Bukkit
import org.bukkit.Color
import org.bukkit.Location
import org.bukkit.Particle
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.scheduler.BukkitTask
import pl.quasazo.gravediggerx.GraveDiggerX

class BloodTrailManager(private val plugin: GraveDiggerX) : Listener {
    /**
     * expireAt is a wall-clock time in milliseconds; task stays null until the timer has been
     * scheduled just below.
     */
    private data class Trail(val owner: UUID, val points: MutableList<Location>, var task: BukkitTask? = null, val expireAt: Long)

    private val trails: MutableMap<UUID, Trail> = ConcurrentHashMap()

    fun createTrail(owner: UUID, from: Location, to: Location) {
        if (!plugin.config.getBoolean("effects.blood-trail.enabled", true)) return
        val world = from.world ?: return
        val toWorld = to.world ?: return
        if (toWorld.name != world.name) return
        cancelTrail(owner)
        /**
         * The trail lasts at least 5 seconds, whatever the config holds.
         */
        val seconds = max(5, plugin.config.getInt("effects.blood-trail.seconds", 90))
        val spacing = plugin.config.getDouble("effects.blood-trail.spacing", 0.75)
        // build points along direct path, projecting to ground
        val dir = to.toVector().subtract(from.toVector())
        val length = dir.length()
        if (length <= 0.01) return
        dir.normalize()
        /**
         * Points number count + 1 because the loop is inclusive, always one spacing apart: a
         * 10-block path at 0.75 gives 13, so 14 points from 0 to 9.75 blocks; when the 4..512
         * clamp applies, the line does not end exactly at to.
         */
        val count = min(512, max(4, (length / spacing).toInt()))
        val pts = ArrayList<Location>(count)
        val start = from.clone().add(0.0, 0.05, 0.0)
        for (i in 0..count) {
            val p = start.clone().add(dir.clone().multiply(i * spacing))
            pts.add(groundify(p))
        }
        val trail = Trail(owner, pts, null, System.currentTimeMillis() + seconds * 1000L)
        trails[owner] = trail
        val dust = Particle.DustOptions(Color.fromARGB(255, 160, 0, 0), 1.2f)
        /**
         * The task first runs after 2 ticks, then every 8 ticks; expiry is checked after drawing,
         * so the last frame is still shown.
         */
        val task = Bukkit.getScheduler().runTaskTimer(plugin, Runnable {
            for (l in trail.points) {
                l.world?.spawnParticle(Particle.DUST, l, 6, 0.03, 0.0, 0.03, 0.0, dust)
                l.world?.spawnParticle(Particle.DRIPPING_LAVA, l, 1, 0.0, 0.0, 0.0, 0.0)
            }
            if (System.currentTimeMillis() >= trail.expireAt || trail.points.isEmpty()) {
                cancelTrail(owner)
            }
        }, 2L, 8L)
        trail.task = task
    }

    @EventHandler
    fun onMove(e: PlayerMoveEvent) {
        if (trails.isEmpty()) return
        val uid = e.player.uniqueId
        for (tr in trails.values) {
            // Only other players erase points; the owner walking along the trail leaves it intact.
            if (tr.owner == uid) continue
            val to = e.to ?: continue
            // remove points near the player
            val radiusSq = 0.7 * 0.7
            val it = tr.points.iterator()
            var removed = false
            while (it.hasNext()) {
                val l = it.next()
                if (l.world == to.world && l.distanceSquared(to) <= radiusSq) {
                    it.remove(); removed = true
                }
            }
            if (removed && tr.points.isEmpty()) cancelTrail(tr.owner)
        }
    }

    private fun groundify(loc: Location): Location {
        val w = loc.world ?: return loc
        var y = loc.blockY
        val result = loc.clone()
        var steps = 0
        // move down to find solid block top
        while (y > w.minHeight && steps < 8) {
            val below = w.getBlockAt(loc.blockX, y - 1, loc.blockZ)
            if (below.type.isSolid) {
                result.y = y + 0.01
                return result
            }
            y -= 1; steps++
        }
        return result
    }

    fun cancelTrail(owner: UUID) {
        // Returns quietly when the owner has no trail, so createTrail, the timer and the move
        // handler can all call it.
        val t = trails.remove(owner) ?: return
        t.task?.cancel()
    }

    fun cancelAll() {
        for (t in trails.values) t.task?.cancel()
        trails.clear()
    }
}
