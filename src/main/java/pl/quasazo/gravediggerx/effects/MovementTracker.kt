/*
 * Keeps a short, time-stamped history of positions for each player from move events, and
 * getRecentPath reads it back as copies. A move is recorded only within one world and when it
 * covers at least about 0.22 blocks. Each history keeps the last 5 seconds and at most 400 points.
 */
package pl.quasazo.gravediggerx.effects

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedDeque
import org.bukkit.Location
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerMoveEvent
import pl.quasazo.gravediggerx.GraveDiggerX

class MovementTracker(private val plugin: GraveDiggerX) : Listener {
    data class TimedPoint(val time: Long, val loc: Location)
    private val history: MutableMap<UUID, ConcurrentLinkedDeque<TimedPoint>> = ConcurrentHashMap()
    private val windowMs = 5000L
    private val minDistanceSq = 0.05

    @EventHandler
    fun onMove(e: PlayerMoveEvent) {
        val from = e.from
        val to = e.to ?: return
        // Moves between worlds are not recorded, though a history can still hold points from a
        // world the player has left.
        if (from.world != to.world) return
        if (from.distanceSquared(to) < minDistanceSq) return
        val p = e.player
        val q = history.computeIfAbsent(p.uniqueId) { ConcurrentLinkedDeque() }
        val now = System.currentTimeMillis()
        // The location is cloned so the stored point is not shared with the event.
        q.addLast(TimedPoint(now, to.clone()))
        // Trim old
        trimOld(q)
        // Guard capacity
        while (q.size > 400) q.pollFirst()
    }

    private fun trimOld(q: ConcurrentLinkedDeque<TimedPoint>) {
        val cutoff = System.currentTimeMillis() - windowMs
        // Points are appended in time order, so stopping at the first recent one is enough; old
        // points leave only when a new point is recorded.
        while (true) {
            val first = q.peekFirst() ?: break
            if (first.time < cutoff) q.pollFirst() else break
        }
    }

    fun getRecentPath(playerId: UUID, seconds: Int = 5): List<Location> {
        val deque = history[playerId] ?: return emptyList()
        // The caller's window is applied here. Trimming happens only on a recorded move, so asking
        // for more than 5 seconds can return older points while the player has not moved since.
        val cutoff = System.currentTimeMillis() - seconds * 1000L
        return deque.filter { it.time >= cutoff }.map { it.loc.clone() }
    }

    /**
     * Drops the whole history; the next recorded move starts a new one.
     */
    fun clear(playerId: UUID) { history.remove(playerId) }
}
