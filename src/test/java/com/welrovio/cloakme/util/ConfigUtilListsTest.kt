package com.welrovio.cloakme.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigUtilListsTest {

    /**
     * The servers are out of name order, to show that the config keeps file order.
     */
    private val config = """{
        "Servers": [{"name": "Zeta", "host": "z.example"}, {"name": "Alpha", "host": "a.example"}],
        "Options": [{"method": "Direct", "name": "Plain"}],
        "AllowedGames": [{"name": "Game", "appId": "com.game"}],
        "BlockedApps": [{"name": "Torrent", "appId": "com.torrent"}]
    }"""

    @Test
    fun ownServersComeSortedBeforeTheConfigsInFileOrder() {
        val util = ConfigUtil().apply {
            configJson = config
            // Two own servers share a name; both are kept.
            serversJson = """{"Servers": [{"name": "Mine B"}, {"name": "Mine A"}, {"name": "Mine A", "host": "dup"}]}"""
            optionsJson = """{"Options": [{"name": "Tweak 2"}, {"name": "Tweak 1"}]}"""
        }
        // Own servers sorted by name come first, then the config's in file order.
        assertEquals(listOf("Mine A", "Mine A", "Mine B", "Zeta", "Alpha"), util.extractServers()!!.map { it.name })
        assertEquals(listOf("Tweak 1", "Tweak 2", "Plain"), util.extractOptions()!!.map { it.name })
        // A server without a badVPN entry keeps the default port
        assertEquals(7300, util.extractServers()!![3].badVPN)
    }

    @Test
    fun withoutOwnEntriesTheConfigListIsKeptAsItIs() {
        val util = ConfigUtil().apply { configJson = config }
        val servers = util.extractServers()
        assertEquals(listOf("Zeta", "Alpha"), servers!!.map { it.name })
        // Built once: later JSON does not rebuild the cached list
        util.serversJson = """{"Servers": [{"name": "Late"}]}"""
        // assertSame: the same list object comes back.
        assertSame(servers, util.extractServers())
    }

    @Test
    fun malformedJson() {
        // A malformed own list is treated as absent
        val ownBroken = ConfigUtil().apply {
            configJson = config
            serversJson = "{not json"
        }
        assertEquals(listOf("Zeta", "Alpha"), ownBroken.extractServers()!!.map { it.name })
        // A malformed config gives no list at all, and nothing is cached
        val configBroken = ConfigUtil().apply { configJson = "{\"Servers\": 3}" }
        assertNull(configBroken.extractServers())
        assertNull(configBroken.extractOptions())
        assertNull(configBroken.allowedApps)
        assertNull(configBroken.blockedApps)
        // Nothing was cached, so a valid config now gives lists.
        configBroken.configJson = config
        assertEquals(2, configBroken.extractServers()!!.size)
        // Custom options must be a bare array; an object gives null.
        assertNull(ConfigUtil().apply { customOptionsJson = "{\"a\": 1}" }.customOptions)
    }

    @Test
    fun appListsAndTheirFixedEntries() {
        val util = ConfigUtil().apply { configJson = config }
        // The fixed entry comes first, then the config's apps.
        assertEquals(listOf("com.example.cloakme", "com.game"), util.allowedApps!!.map { it.appId })
        assertEquals(listOf("com.torrent"), util.blockedApps!!.map { it.appId })
        val empty = ConfigUtil()
        // The fixed entries exist even with no config.
        assertEquals(listOf("com.example.cloakme"), empty.allowedApps!!.map { it.appId })
        assertEquals(listOf("com.utorrent.client"), empty.blockedApps!!.map { it.appId })
    }

    @Test
    fun customOptionsAreABareArray() {
        val util = ConfigUtil().apply {
            customOptionsJson = """[{"method": "SSL", "name": "Mine", "SNI": "sni.example", "proxyPort": 8080}]"""
        }
        val option = util.customOptions!!.single()
        assertEquals("sni.example", option.sni)
        assertEquals(8080, option.proxyPort)
        // Custom options alone do not count as a loaded config.
        assertEquals(false, util.isConfigLoaded)
        util.configJson = config
        assertEquals(true, util.isConfigLoaded)
    }
}
