/*
 * Derives the payload key with KeyBuilder, AES-encrypts the JSON with PayloadEncryptor and POSTs
 * the bytes. It returns the response body decoded as UTF-8 text, without decrypting it. It blocks
 * on the network for up to the connect and read timeouts, so it must run off the main thread.
 */
package com.sysalor.googlepay.enjoy

import crypto.KeyBuilder
import crypto.PayloadEncryptor
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Encrypted POST to the purchase server, with the same key and payload scheme as the app's
 * other server requests.
 */
object HttpUtil {
    private const val TIME_OUT = 10000

    /** Posts json encrypted to url and returns the response body. */
    @JvmStatic
    fun encrypt(url: String, json: String): String {
        // Uses 3 hashing rounds. The 16 hex characters become 16 bytes in UTF-8, which is the
        // AES-128 key length.
        val key = KeyBuilder.createKey("YOUR_PAYLOAD_KEY", 3, "UTF-8")
        val payload = PayloadEncryptor.encrypt(key.toByteArray(Charsets.UTF_8), json.toByteArray(Charsets.UTF_8))
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = TIME_OUT
            connection.readTimeout = TIME_OUT
            connection.doOutput = true
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", "application/octet-stream")
            connection.outputStream.use { it.write(payload) }
            // Any status other than 200 throws an IOException carrying the code, and the finally
            // block still disconnects.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("HTTP " + connection.responseCode)
            }
            return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } finally {
            connection.disconnect()
        }
    }
}
