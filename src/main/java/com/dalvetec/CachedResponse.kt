/*
 * Wraps an OkHttp response as a Payload. Construction drains the body into a temporary file under
 * the activity's files directory. body() returns the encoded file path rather than the bytes, and
 * headers and status come straight from the wrapped response.
 */
package com.dalvetec

import io.github.aakira.napier.Napier
import java.io.File
import okhttp3.Response

internal class CachedResponse(private val response: Response) : Payload() {

    /**
     * Null when the response had no body or the copy failed; set once during construction.
     */
    private val filePath: String?

    init {
        BrandStrings.decode("nLlStolAnBniD24cnyU6W7EirPLJZDxn15laHPEDAHxD9wkoh4Lw5r62", "YfuDG2miRUNcd2DS")
        var path: String? = null
        // Copies the response body into a temporary file under the app's files directory.
        response.body?.byteStream()?.use { input ->
            try {
                val file = File.createTempFile(
                    BrandStrings.decode("L4E9j0cHHLAwG7klj0iDYiQf9GX", "UJesVetcntl47OH0"),
                    "",
                    AppContext.activity.filesDir
                )
                file.outputStream().use { output ->
                    input.copyTo(output)
                    // Assigned only after copyTo returns, so a failed copy leaves the path null.
                    path = file.absolutePath
                }
            } catch (t: Throwable) {
                ErrorReporter.report(t)
            }
        }
        filePath = path
        Napier.i { BrandStrings.decode("DKobUGyvtFB1vSMq6AaerJHlJyHP9", "hjYOnhSFlVpzRGua") + filePath }
    }

    override fun body(): ByteSequence {
        // Callers get the encoded path text, not the file's contents.
        val encoded = filePath?.let { DataConverter.encodeText(it) }
        return encoded ?: ByteArrayWrapper(byteArrayOf())
    }

    override fun header(name: String): String? {
        BrandStrings.decode("hIiFcDEjtRZPWwLuDreZGCGXn7tE0g0", "FuZvgItxWpPJ9zLl")
        return response.header(name)
    }

    override fun statusCode(): Int = response.code
}
