package backend

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

/** Stand-in for the Hijri corrections backend: a local HTTP server answering GET /<METHOD> with <METHOD>.json of its folder. */
object CorrectionsBackend {
    fun start(folder: File, port: Int = 8080): HttpServer = HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
        createContext("/") { exchange ->
            val file = File(folder, exchange.requestURI.path.trim('/') + ".json")
            val body = if (file.isFile) file.readBytes() else null
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let(exchange.responseBody::write)
            exchange.close()
        }
        start()
    }
}
