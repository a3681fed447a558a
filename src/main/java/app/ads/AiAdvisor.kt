/*
 * Sends a prompt to a chat-completions service and returns the reply text. requestAdvice builds
 * the JSON body through buildRequest and message and POSTs it to endpoint. It passes a 2xx body to
 * parseContent, which takes the first choice's message content. endpoint is shared mutable state
 * that is read on each call and starts from a system property. Each failure path returns a string
 * starting with "error: ".
 */
package app.ads

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Asks an AI service (OpenAI-style chat-completions endpoint) for budgeting advice on a list of
 * amounts. Blocking: call it off the main thread. Never throws; on any failure the answer is a
 * text starting with "error: ".
 */
object AiAdvisor {

    const val ENDPOINT_PROPERTY = "moneylist.ai.endpoint"
    /**
     * Read once, when the object initialises; a later change to the property only takes effect
     * after endpoint is assigned.
     */
    const val DEFAULT_ENDPOINT = "http://localhost:8765/v1/chat/completions"

    private const val CONNECT_TIMEOUT_MS = 5_000
    private const val READ_TIMEOUT_MS = 15_000
    private const val MODEL = "gpt-4o-mini"
    private const val SYSTEM_INSTRUCTION =
        "You are a budgeting assistant. The user lists spending entries with their amounts. " +
            "Give short, practical budgeting advice on these amounts."

    /** URL of the chat-completions endpoint. */
    @JvmStatic
    var endpoint: String = System.getProperty(ENDPOINT_PROPERTY) ?: DEFAULT_ENDPOINT

    @JvmStatic
    fun requestAdvice(prompt: String): String {
        // Encoded first so that fixed-length streaming gets the byte count rather than the char
        // count; "é" counts as two bytes.
        val body = buildRequest(prompt).toString().toByteArray(Charsets.UTF_8)
        var connection: HttpURLConnection? = null
        try {
            // A malformed endpoint throws MalformedURLException, which is an IOException, so it is
            // reported as an unreachable service.
            connection = URL(endpoint).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.connectTimeout = CONNECT_TIMEOUT_MS
            connection.readTimeout = READ_TIMEOUT_MS
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.setRequestProperty("Accept", "application/json")
            connection.setFixedLengthStreamingMode(body.size)
            connection.outputStream.use { it.write(body) }

            val status = connection.responseCode
            if (status !in 200..299) {
                // A null errorStream reads as "", giving just "error: HTTP 503"; otherwise at most
                // 200 chars of the body are appended.
                val detail = readText(connection.errorStream).trim().take(200)
                return if (detail.isEmpty()) "error: HTTP $status" else "error: HTTP $status: $detail"
            }
            return parseContent(readText(connection.inputStream))
        } catch (e: IOException) {
            return "error: could not reach the AI service (${e.javaClass.simpleName}: ${e.message})"
        } catch (e: Exception) {
            return "error: ${e.javaClass.simpleName}: ${e.message}"
        } finally {
            // Runs on every return path, the error returns included.
            connection?.disconnect()
        }
    }

    /**
     * Gives {"model": MODEL, "messages": [system, user]}, with the system instruction always
     * first.
     */
    private fun buildRequest(prompt: String): JsonObject {
        val messages = JsonArray()
        messages.add(message("system", SYSTEM_INSTRUCTION))
        messages.add(message("user", prompt))
        val request = JsonObject()
        request.addProperty("model", MODEL)
        request.add("messages", messages)
        return request
    }

    private fun message(role: String, content: String): JsonObject {
        val message = JsonObject()
        message.addProperty("role", role)
        message.addProperty("content", content)
        return message
    }

    /** Returns choices[0].message.content, or an "error: " text if the reply lacks it. */
    private fun parseContent(json: String): String {
        // A missing or empty choices array or a missing message throws inside this try and comes
        // back as the unexpected-reply text.
        return try {
            val choices = JsonParser.parseString(json).asJsonObject.getAsJsonArray("choices")
            val content = choices[0].asJsonObject.getAsJsonObject("message").get("content")
            if (content == null || content.isJsonNull) "error: the AI service sent no answer"
            else content.asString
        } catch (e: Exception) {
            "error: unexpected reply from the AI service (${e.javaClass.simpleName})"
        }
    }

    /**
     * A null stream, as errorStream may be, reads as the empty string.
     */
    private fun readText(stream: InputStream?): String =
        stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
}
