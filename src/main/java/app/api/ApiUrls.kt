package app.api

/** The server's address: a setting (System property "teleremote.server") that runs and tests point at a server. */
object ApiUrls {
    @JvmStatic
    fun build(path: String): String =
        System.getProperty("teleremote.server", "https://teleremote.ir").trimEnd('/') + path
}
