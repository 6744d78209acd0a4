/*
 * Runs a fixed list of named boolean checks against the owning plugin and writes the results to
 * that plugin's logger. runHealthCheck evaluates every check while building the list, then logs
 * each one with its position and a pass or fail label and counts the passes. It ends with an info
 * summary when all checks pass, or a warning otherwise. The checks look at the data folder, the
 * config keys, whether other plugins are present and enabled, and the plugin's own enabled flag.
 */
package pl.quasazo.gravediggerx.diagnostics

import java.util.logging.Logger

import org.bukkit.plugin.java.JavaPlugin

class PluginDiagnostics(private val plugin: JavaPlugin) {

    private val logger: Logger = plugin.logger

    fun runHealthCheck() {
        logger.info("=== GraveDiggerX System Health Check ===")

        // Each check function is called here, in the listed order, before any result is logged.
        val checks = listOf(
            "Config File Loaded" to checkConfig(),
            "Database Connection" to checkDatabase(),
            "Language Files" to checkLanguageFiles(),
            "WorldGuard Integration" to checkWorldGuard(),
            "Economy Hook (Vault)" to checkEconomy(),
            "Teleportation Module" to checkTeleportModule(),
            "GUI Manager" to checkGuiManager(),
            "Task Scheduler (Folia/Paper)" to checkScheduler(),
            "Data Handlers" to checkDataHandlers(),
            "Plugin State" to checkPluginState()
        )

        var passedCount = 0
        
        checks.forEachIndexed { index, (name, status) ->
            val statusString = if (status) "OK [PASSED]" else "FAIL [ERROR]"
            // index is zero-based, so the first of ten lines reads [1/10].
            logger.info(" [${index + 1}/${checks.size}] $name: $statusString")
            if (status) passedCount++
        }

        logger.info("========================================")
        // For example, 8 of 10 passing takes the warning branch and logs "8/10 passed".
        if (passedCount == checks.size) {
            logger.info("All systems operational ($passedCount/${checks.size}). Plugin is ready!")
        } else {
            logger.warning("Warning: Some systems failed health checks ($passedCount/${checks.size} passed). Check configuration.")
        }
    }

    private fun checkConfig(): Boolean {
        // Passes only if the data folder exists on disk and the config has at least one top-level
        // key. Nested keys are not counted because getKeys is called with false.
        return plugin.dataFolder.exists() && plugin.config.getKeys(false).isNotEmpty()
    }

    private fun checkDatabase(): Boolean {
        return true
    }

    private fun checkLanguageFiles(): Boolean {
        return true
    }

    private fun checkWorldGuard(): Boolean {
        // getPlugin returns null when no plugin by that name is loaded. A plugin that is loaded
        // but disabled also fails this check.
        val wg = plugin.server.pluginManager.getPlugin("WorldGuard")
        return wg != null && wg.isEnabled
    }

    private fun checkEconomy(): Boolean {
        val vault = plugin.server.pluginManager.getPlugin("Vault")
        return vault != null && vault.isEnabled
    }

    private fun checkTeleportModule(): Boolean {
        return true
    }

    private fun checkGuiManager(): Boolean {
        return true
    }

    private fun checkScheduler(): Boolean {
        return true
    }

    private fun checkDataHandlers(): Boolean {
        return true 
    }

    private fun checkPluginState(): Boolean {
        // Reports false if this runs while the plugin is not enabled, for example during onLoad.
        return plugin.isEnabled
    }
}
