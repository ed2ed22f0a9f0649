/*
 * Background job that posts one feedback message to a Telegram bot and tells WorkManager whether
 * to retry. It reads the endpoint, token and chat id from the app's manifest meta-data on every
 * run. It then builds a form-encoded body from the input data and maps the HTTP status, together
 * with the JSON ok field, to success, retry or failure.
 */
package com.solrotro.app

import android.content.Context
import android.content.pm.PackageManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Sends what SettingsActivity hands over (type, name, email, feedback, rating) as one message with
 * the Telegram Bot API's sendMessage. The API address, bot token and chat id are the manifest's
 * meta-data telegram_api_url, telegram_bot_token and telegram_chat_id.
 */
class TelegramWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val settings = applicationContext.packageManager
            .getApplicationInfo(applicationContext.packageName, PackageManager.GET_META_DATA).metaData
        val api = settings?.getString("telegram_api_url") ?: "https://api.telegram.org"
        // get().toString() is used rather than getString because a numeric meta-data value, such
        // as a chat id, is stored as a number, and getString would return null for it. Missing
        // values become empty strings.
        val token = settings?.get("telegram_bot_token")?.toString() ?: ""
        val chatId = settings?.get("telegram_chat_id")?.toString() ?: ""

        // Example from the feedback test: with type unset and rating 4f, the message starts "New
        // feedback", and the rating line reads "Rating: 4.0 / 5" because the rating is a Float.
        val text = "New ${inputData.getString("type") ?: "feedback"}\n" +
            "Name: ${inputData.getString("name").orEmpty()}\n" +
            "Email: ${inputData.getString("email").orEmpty()}\n" +
            "Rating: ${inputData.getFloat("rating", 0f)} / 5\n\n" +
            inputData.getString("feedback").orEmpty()
        // URLEncoder produces application/x-www-form-urlencoded text, with spaces as +, which
        // matches the Content-Type set below.
        val body = "chat_id=" + URLEncoder.encode(chatId, "UTF-8") + "&text=" + URLEncoder.encode(text, "UTF-8")

        return try {
            val connection = URL("$api/bot$token/sendMessage").openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val code = connection.responseCode
            // For status 400 and above the body comes from errorStream, which may be null; either
            // way reply ends up as a string, empty when there is no body.
            val reply = (if (code < 400) connection.inputStream else connection.errorStream)
                ?.bufferedReader()?.use { it.readText() }.orEmpty()
            connection.disconnect()
            // A body that is not JSON, or that lacks ok, counts as not ok, so a 2xx reply without
            // ok:true ends in failure.
            val ok = runCatching { JSONObject(reply).optBoolean("ok") }.getOrDefault(false)
            when {
                code in 200..299 && ok -> Result.success()
                // Too many requests or a server fault may pass; a refused request will not.
                code == 429 || code >= 500 -> Result.retry()
                else -> Result.failure()
            }
        } catch (e: IOException) {
            // Network errors are treated as passing and retried with WorkManager's backoff.
            Result.retry()
        }
    }
}
