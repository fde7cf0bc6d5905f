// Stand-in for the church platform's server, which can't be had here.
//
// A small working replacement of the platform's HTTP+JSON API, for the app's Retrofit calls in
// tests and by hand. It runs on the JDK's com.sun.net.httpserver at 127.0.0.1:8089 (DEFAULT_PORT)
// and keeps its state in memory (Store), seeded from JSON files:
//   - the seed folder is stubs/seed, found from the working directory (Maven runs tests from the
//     project root; parent folders are tried too), or the folder named by the system property
//     stubserver.seed (-Dstubserver.seed=/some/dir);
//   - each <collection>.json there is a JSON array of record objects; records get an integer "id"
//     when they have none; all files together make the store;
//   - GET /files/{name} serves a record of the "files" collection ({"name", "contentType"?,
//     "base64" or "text"}), else the file seed/files/{name}. Keep binary files out of stubs/: the
//     build reads every file under stubs/ as UTF-8 text, so put PDFs and images in "files" as base64.
// Routes live in feature files (fun Routes.xxxRoutes() { get(...) { req -> ... } }) listed in
// `features` below; the core adds GET /health, GET /files/{name}, GET /__stub/info and
// POST /__stub/reset.
//
// Tests: ChurchServer.start() once (a second start in the JVM keeps the first server; if another
// class loader, such as a second Robolectric sandbox, already serves the port, this one talks to
// it), ChurchServer.reset() before each test, and ChurchServer.baseUrl as Retrofit's base URL.
// On its own: java -cp <classes>:<gson.jar>:<kotlin-stdlib.jar> com.jalrevio.stubserver.ChurchServerKt [port]
package com.jalrevio.stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.BindException
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

const val DEFAULT_PORT = 8089
const val SEED_PROPERTY = "stubserver.seed"
const val DEFAULT_SEED_FOLDER = "stubs/seed"

/** The feature route files; each feature adds its `Routes::xxxRoutes` here. */
val features: List<Routes.() -> Unit> = listOf(
    Routes::churchRoutes,
    Routes::accountRoutes,
    Routes::signUpRoutes,
    Routes::songRoutes,
    Routes::infoRoutes,
    Routes::kidsRoutes,
    Routes::eventRoutes,
    Routes::prayerRoutes,
    Routes::liveRoutes,
    Routes::cellRoutes,
    Routes::welcomeRoutes,
)

object ChurchServer {
    private val router = Routes().apply {
        coreRoutes()
        for (feature in features) feature()
    }
    @Volatile private var server: HttpServer? = null
    @Volatile private var executor: ExecutorService? = null
    @Volatile private var otherServerPort: Int? = null

    /** The records; loaded from the seed on first use. */
    val store: Store by lazy { Store().also { it.replaceAll(Seed.load(seedFolder())) } }

    val tokens = TokenTable()

    /** True while this class loader's server runs or another stub server on the port is in use. */
    val isRunning: Boolean get() = server != null || otherServerPort != null

    /** True when start() found another stub server (other class loader or process) on the port and uses it. */
    val usesOtherServer: Boolean get() = otherServerPort != null

    val port: Int get() = server?.address?.port ?: otherServerPort ?: DEFAULT_PORT

    val baseUrl: String get() = "http://127.0.0.1:$port/"

    /** Registers routes (feature files go through `features`; tests may add or override routes here). */
    fun routes(block: Routes.() -> Unit) = router.block()

    /** Starts serving on 127.0.0.1:[port] (0 picks a free port); does nothing when already running. */
    @Synchronized
    fun start(port: Int = DEFAULT_PORT): ChurchServer {
        if (isRunning) return this
        store // a bad seed fails here rather than on the first call
        val s = try {
            HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        } catch (e: BindException) {
            if (port != 0 && isStubServer(port)) {
                otherServerPort = port
                return this
            }
            throw IllegalStateException("Port $port is taken by something other than the stub server", e)
        }
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "stubserver").apply { isDaemon = true } }
        s.executor = pool
        s.createContext("/") { exchange -> handle(exchange) }
        // The dispatcher thread takes its daemon flag from the thread that starts it; a daemon
        // dispatcher does not keep a test JVM alive.
        val starter = Thread { s.start() }
        starter.isDaemon = true
        starter.start()
        starter.join()
        server = s
        executor = pool
        return this
    }

    @Synchronized
    fun stop() {
        otherServerPort = null
        server?.stop(0)
        server = null
        executor?.shutdownNow()
        executor = null
    }

    /** Puts the state back to the seed and forgets every token. */
    @Synchronized
    fun reset() {
        resetLocal()
        val other = otherServerPort
        if (other != null) call(other, "POST", "/__stub/reset")
    }

    /** The seed folder in use (see the top of this file), or null when there is none. */
    fun seedFolder(): File? {
        val given = System.getProperty(SEED_PROPERTY)
        if (!given.isNullOrBlank()) {
            val dir = File(given).absoluteFile
            check(dir.isDirectory) { "$SEED_PROPERTY=$given is not a folder" }
            return dir
        }
        var dir: File? = File(System.getProperty("user.dir")).absoluteFile
        while (dir != null) {
            val seed = File(dir, DEFAULT_SEED_FOLDER)
            if (seed.isDirectory) return seed
            dir = dir.parentFile
        }
        return null
    }

    private fun resetLocal() {
        store.replaceAll(Seed.load(seedFolder()))
        tokens.clear()
    }

    private fun Routes.coreRoutes() {
        get("/health") { jsonObject("ok" to true) }
        get("/files/{name}") { req -> staticFile(req.param("name")) }
        get("/__stub/info") {
            jsonObject(
                "stubserver" to true,
                "collections" to store.collections().associateWith { store.count(it) },
                "routes" to router.list()
            )
        }
        post("/__stub/reset") { resetLocal() }
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val uri = exchange.requestURI
            val response = router.dispatch(exchange.requestMethod, uri.rawPath ?: "/", uri.rawQuery,
                caseInsensitive(exchange.requestHeaders), exchange.requestBody.readBytes())
            exchange.responseHeaders.set("Content-Type", response.contentType)
            for ((name, value) in response.headers) exchange.responseHeaders.set(name, value)
            val noBody = response.body.isEmpty() || response.status == 204 || exchange.requestMethod == "HEAD"
            exchange.sendResponseHeaders(response.status, if (noBody) -1 else response.body.size.toLong())
            if (!noBody) exchange.responseBody.write(response.body)
        } catch (e: Exception) {
            System.err.println("stubserver: could not answer ${exchange.requestMethod} ${exchange.requestURI}: $e")
        } finally {
            exchange.close()
        }
    }

    private fun isStubServer(port: Int): Boolean = try {
        call(port, "GET", "/__stub/info").contains("\"stubserver\":true")
    } catch (e: Exception) {
        false
    }

    private fun call(port: Int, method: String, path: String): String {
        val c = URL("http://127.0.0.1:$port$path").openConnection() as HttpURLConnection
        try {
            c.requestMethod = method
            c.connectTimeout = 2000
            c.readTimeout = 5000
            val status = c.responseCode
            val text = (if (status < 400) c.inputStream else c.errorStream)?.use { String(it.readBytes(), Charsets.UTF_8) } ?: ""
            check(status < 400) { "stub server on port $port answered $status to $method $path: $text" }
            return text
        } finally {
            c.disconnect()
        }
    }
}

/** Runs the stub server on its own: optional argument, the port. */
fun main(args: Array<String>) {
    val server = ChurchServer.start(args.firstOrNull()?.toInt() ?: DEFAULT_PORT)
    check(!server.usesOtherServer) { "A stub server already runs on ${server.baseUrl}" }
    println("Church platform stub server on ${server.baseUrl} (seed: ${server.seedFolder() ?: "none"})")
    CountDownLatch(1).await()
}
