// Stand-in for the updates.example server, which can't be had here: it serves the files under the
// folder it is handed over HTTPS on 127.0.0.1:443, 200 with a file's bytes and 404 where there is
// no such file. Its key is the javax.net.ssl.keyStore setting (stubs/updates.p12).
package stubs

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import javax.net.ssl.SSLContext

class UpdateServer(root: File) {
  private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
    httpsConfigurator = HttpsConfigurator(SSLContext.getDefault())
    createContext("/") { exchange ->
      val file = File(root, exchange.requestURI.path)
      val body = if (file.isFile) file.readBytes() else null
      exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
      body?.let { exchange.responseBody.write(it) }
      exchange.close()
    }
    start()
  }

  fun stop() = server.stop(0)
}
