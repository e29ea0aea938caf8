/*
 * Performs a single request for a monitor and turns every outcome, failures included, into a
 * CheckResult rather than an exception. The wall-clock start time stamps the result, while a
 * monotonic clock measures latency. The connection is disconnected whether the check passed,
 * failed on content or threw.
 */
package me.river.nightbell.data

import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.security.cert.X509Certificate
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLException
import me.river.nightbell.domain.CheckResult
import me.river.nightbell.domain.FailureKind
import me.river.nightbell.domain.Monitor

/** Runs one blocking HTTP check of a monitor. */
object HttpChecker {
    private const val TIMEOUT_MS = 15_000

    fun check(monitor: Monitor): CheckResult {
        // at marks when the check began; nanoTime gives an elapsed time unaffected by changes to
        // the system clock.
        val at = System.currentTimeMillis()
        val started = System.nanoTime()
        fun elapsed() = (System.nanoTime() - started) / 1_000_000
        fun failed(kind: FailureKind, message: String, detail: String, code: Int = 0, preview: String = "") =
            CheckResult(false, elapsed(), code, kind, message, detail, preview, at = at)
        // A malformed URL, or a scheme whose connection is not an HttpURLConnection, becomes
        // INVALID_URL before any network work.
        val connection = runCatching { URL(monitor.url).openConnection() as HttpURLConnection }
            .getOrElse { return failed(FailureKind.INVALID_URL, "Invalid URL", it.toString()) }
        try {
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.instanceFollowRedirects = true
            connection.requestMethod = monitor.method.name
            monitor.headers.filterNot { it.isBlank }.forEach { connection.setRequestProperty(it.name, it.value) }
            // A body is sent only when the method allows one and the body is non-empty.
            if (monitor.method.allowsBody && monitor.body.isNotEmpty()) {
                connection.doOutput = true
                connection.outputStream.use { it.write(monitor.body.toByteArray()) }
            }
            // Reading responseCode is what sends the request and waits for the response headers.
            val code = connection.responseCode
            // Codes of 400 and up are read from errorStream, which may be null and then gives an
            // empty body.
            val body = (if (code < 400) connection.inputStream else connection.errorStream)
                ?.use { it.readBytes().decodeToString() }.orEmpty()
            // The first certificate is the server's own; it is null for plain http.
            val cert = (connection as? HttpsURLConnection)?.serverCertificates?.firstOrNull() as? X509Certificate
            val preview = body.take(500)
            return when {
                // trim drops the trailing space when the server sends no reason phrase.
                code >= 400 -> failed(FailureKind.HTTP_STATUS, "HTTP $code", "The server answered HTTP $code ${connection.responseMessage.orEmpty()}".trim(), code, preview)
                // The expected text must appear as an exact, case-sensitive substring of the whole
                // body, not just the preview.
                monitor.expectedText.isNotBlank() && monitor.expectedText !in body ->
                    failed(FailureKind.TEXT_MISSING, "Expected text missing", "The body does not contain \"${monitor.expectedText}\"", code, preview)
                else -> CheckResult(
                    true, elapsed(), code, FailureKind.NONE, "HTTP $code", bodyPreview = preview,
                    certExpiresAt = cert?.notAfter?.time ?: 0L, certIssuer = cert?.issuerX500Principal?.name.orEmpty(), at = at,
                )
            }
        } catch (e: SocketTimeoutException) {
            // SocketTimeoutException and SSLException both extend IOException, so they must be
            // caught before it to keep their own failure kinds.
            return failed(FailureKind.TIMEOUT, "Timed out", e.toString())
        } catch (e: SSLException) {
            return failed(FailureKind.TLS, "TLS failed", e.toString())
        } catch (e: IOException) {
            return failed(FailureKind.CONNECTION, "Connection failed", e.toString())
        } finally {
            connection.disconnect()
        }
    }
}
