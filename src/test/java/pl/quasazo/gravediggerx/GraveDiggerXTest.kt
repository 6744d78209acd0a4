/*
 * Each test starts the plug-in through a Console with its own Server, under a fresh numbered data
 * folder. It drives the plug-in with console commands, then checks the config it writes, the
 * health-check lines it logs, the path it tracks and the particles it draws. Log lines are caught
 * by a filter on the logger named GraveDiggerX, which is the name the plug-in's own logger is
 * fetched by.
 */
package pl.quasazo.gravediggerx

import java.io.File
import java.util.logging.Filter
import java.util.logging.Logger
import org.bukkit.Particle.DRIPPING_LAVA
import org.bukkit.Particle.DUST
import org.bukkit.Particle.SMALL_FLAME
import org.bukkit.console.Console
import org.bukkit.plugin.Plugin
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import pl.quasazo.gravediggerx.diagnostics.PluginDiagnostics

class GraveDiggerXTest {
    @TempDir
    lateinit var dir: File
    private var starts = 0

    companion object {
        val logs = mutableListOf<String>()
        /**
         * Holding the logger in the companion keeps it, and its filter, from being dropped by the
         * logging manager. The filter returns true, so messages still print.
         */
        val logger: Logger = Logger.getLogger("GraveDiggerX").apply { filter = Filter { logs += it.message; true } }
    }

    private fun start(config: String? = null, vararg others: String): Console {
        logs.clear()
        // A new folder per start keeps one start's config.yml from the next, since
        // saveDefaultConfig leaves an existing file alone.
        val root = File(dir, "${starts++}")
        // This is written before the plug-in is enabled, so the default is not copied over it.
        config?.let { File(root, "GraveDiggerX").apply { mkdirs() }.resolve("config.yml").writeText(it) }
        return Console(root, *others)
    }

    private val Console.world get() = server.worlds.getValue("world")

    /** What the next [ticks] ticks draw in the overworld. */
    private fun Console.drawn(ticks: Int) = world.drawn.run { clear(); repeat(ticks) { server.scheduler.tick() }; toList() }

    private fun Console.path(player: String) =
        (plugin as GraveDiggerX).tracker.getRecentPath(server.players.getValue(player).uniqueId).map { it.x }

    @Test
    fun `enabling writes the default config and logs the health check`() {
        val c = start()
        assertEquals(javaClass.getResource("/config.yml")!!.readText(), File(c.plugin.dataFolder, "config.yml").readText())
        // Each of the ten checks logs one line that starts with its number, in order from 1 to 10.
        assertEquals((1..10).map { " [$it/10]" }, logs.filter { it.startsWith(" [") }.map { it.substringBefore("] ") + "]" })
        // With neither WorldGuard nor Vault installed, two of the ten checks fail.
        assertTrue(logs.last().contains("(8/10 passed)"))
    }

    @Test
    fun `health check passes WorldGuard and Vault only when enabled`() {
        val c = start(null, "WorldGuard", "Vault")
        assertTrue(logs.last().startsWith("All systems operational (10/10)"))
        // Putting a disabled Vault straight into the map leaves WorldGuard enabled, so only the
        // economy check fails.
        c.server.pluginManager.plugins["Vault"] = object : Plugin {
            override val name = "Vault"
            override val isEnabled = false
        }
        logs.clear()
        PluginDiagnostics(c.plugin).runHealthCheck()
        assertTrue(" [5/10] Economy Hook (Vault): FAIL [ERROR]" in logs)
        assertTrue(logs.last().contains("(9/10 passed)"))
    }

    @Test
    fun `moves come back in order`() {
        val c = start()
        for (x in listOf(1.5, 2.5, 3.5)) c.run("move a $x 64 0.5")
        assertEquals(listOf(1.5, 2.5, 3.5), c.path("a"))
    }

    @Test
    fun `tiny moves and moves between worlds are not kept`() {
        val c = start()
        c.run("move a 1.5 64 0.5")
        // A 0.1-block step is dropped, and so is the jump into the nether; the 1-block step inside
        // the nether is kept.
        c.run("move a 1.6 64 0.5")
        c.run("move a 5 64 5 world_nether")
        c.run("move a 6 64 5 world_nether")
        assertEquals(listOf(1.5, 6.0), c.path("a"))
    }

    @Test
    fun `a death replays the recent moves as dust and flames, one tick a move`() {
        val c = start()
        val xs = listOf(1.5, 2.5, 3.5, 4.5)
        for (x in xs) c.run("move a $x 64 0.5")
        c.run("die a")
        assertEquals(emptyList<Double>(), c.path("a"))
        val perTick = (0..xs.size).map { c.drawn(1) }
        // Four moves give four ticks with particles, and the fifth tick draws nothing.
        assertEquals(List(xs.size) { true } + false, perTick.map { it.isNotEmpty() })
        assertEquals(setOf(DUST, SMALL_FLAME), perTick.flatten().map { it.first }.toSet())
        // The drawn points follow the moves' x values in the order they were made.
        assertEquals(xs, perTick.flatten().map { it.third.x }.distinct())
    }

    @Test
    fun `no echo when disabled or without recent moves`() {
        val off = start("effects:\n  echo-of-death:\n    enabled: false\n")
        off.run("move a 1.5 64 0.5")
        off.run("die a")
        assertEquals(emptyList<Any>(), off.drawn(3))
        val on = start()
        on.run("die a")
        assertEquals(emptyList<Any>(), on.drawn(3))
    }

    @Test
    fun `a respawn draws dust and lava on the ground back to the death spot`() {
        val c = start()
        c.run("die a")
        c.run("respawn a 6.5 64 0.5")
        val drawn = c.drawn(2)
        assertEquals(setOf(DUST, DRIPPING_LAVA), drawn.map { it.first }.toSet())
        val points = drawn.map { it.third }.distinct()
        // The death spot is the default 0.5 64 0.5, so going back from 6.5 in steps of 0.75 gives
        // nine points, from 6.5 down to 0.5.
        assertEquals((0..8).map { 6.5 - it * 0.75 }, points.map { it.x })
        assertTrue(points.all { it.y == 64.01 && it.z == 0.5 })
    }

    @Test
    fun `trail rules`() {
        val c = start("effects:\n  blood-trail:\n    seconds: 1\n  echo-of-death:\n    enabled: false\n")
        c.run("block 3 64 0 STONE")
        c.run("move a 0.5 66 0.5")
        c.run("die a")
        c.run("respawn a 6.5 66 0.5 world_nether")
        c.drawn(2)
        assertTrue(c.server.worlds.values.all { it.drawn.isEmpty() })
        c.run("respawn a 0.5 66 6.5")
        // Only this respawn's trail is expected, so a new respawn replaces the player's earlier
        // trail.
        c.run("respawn a 6.5 66 0.5")
        c.run("move b 5 64 0.5")
        c.run("move a 2.75 64 0.5")
        val points = c.drawn(2).filter { it.first == DUST }.map { it.third }
        // No point is expected at 5.0, where b now stands, while the point at 2.75 under a is
        // kept.
        assertEquals(listOf(6.5, 5.75, 4.25, 3.5, 2.75, 2.0, 1.25, 0.5), points.map { it.x })
        // The stone at x 3 lifts the ground there to 65, and the trail sits 0.01 above it, though
        // death and respawn were at y 66.
        assertEquals(listOf(65.01), points.filter { it.x == 3.5 }.map { it.y })
        // The configured 1 second is raised to the 5-second minimum.
        Thread.sleep(1000)
        c.drawn(8)
        // A second after the respawn, which is past the configured 1 second, the trail is still
        // drawing.
        assertTrue(c.drawn(8).isNotEmpty())
        Thread.sleep(4100)
        c.drawn(8)
        assertEquals(emptyList<Any>(), c.drawn(8))
    }

    @Test
    fun `disabling stops every trail and echo`() {
        val c = start()
        c.run("move a 1.5 64 0.5")
        c.run("die a")
        c.run("respawn a 6.5 64 0.5")
        c.stop()
        assertEquals(emptyList<Any>(), c.drawn(20))
    }
}
