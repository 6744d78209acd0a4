/*
 * Ties the plug-in's effects to player events. Enabling saves the default config, builds the
 * tracker, trail manager and echo, registers the tracker, the trail manager and the plug-in itself
 * as listeners, then runs the health check. A death replays the tracked path, and a respawn starts
 * a trail back to the death spot.
 */
package pl.quasazo.gravediggerx

import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.PlayerDeathEvent
import org.bukkit.event.player.PlayerRespawnEvent
import org.bukkit.plugin.java.JavaPlugin
import pl.quasazo.gravediggerx.diagnostics.PluginDiagnostics
import pl.quasazo.gravediggerx.effects.BloodTrailManager
import pl.quasazo.gravediggerx.effects.EchoOfDeath
import pl.quasazo.gravediggerx.effects.MovementTracker

class GraveDiggerX : JavaPlugin(), Listener {
    lateinit var tracker: MovementTracker
        private set
    private lateinit var trails: BloodTrailManager
    private lateinit var echo: EchoOfDeath

    override fun onEnable() {
        saveDefaultConfig()
        tracker = MovementTracker(this)
        trails = BloodTrailManager(this)
        echo = EchoOfDeath(this)
        for (listener in listOf(tracker, trails, this)) server.pluginManager.registerEvents(listener, this)
        PluginDiagnostics(this).runHealthCheck()
    }

    override fun onDisable() {
        trails.cancelAll()
        echo.cancelAll()
    }

    @EventHandler
    fun onDeath(e: PlayerDeathEvent) {
        val id = e.entity.uniqueId
        // The path is read before clear runs, because clearing first would leave the echo nothing
        // to replay.
        echo.playEcho(id, tracker.getRecentPath(id))
        tracker.clear(id)
    }

    @EventHandler
    fun onRespawn(e: PlayerRespawnEvent) {
        // A player with no recorded death gets no trail.
        val death = e.player.lastDeathLocation ?: return
        trails.createTrail(e.player.uniqueId, e.respawnLocation, death)
    }
}
