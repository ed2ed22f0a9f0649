/*
 * End-to-end test of sending feedback: the settings form enqueues TelegramWorker, WorkManager runs
 * it in-process, and the worker posts to a local HTTP server started by TelegramBotApiStub. Setup
 * initialises WorkManager through androidx.startup and rewrites the package's meta-data to point
 * at that server. finishedWork then waits for each job and prunes it, so the next lookup by tag
 * finds only one job.
 */
package com.solrotro.app

import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import androidx.startup.InitializationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A new server is started for each test instance, on the port reported by port(), and stopped
     * after each test.
     */
    private val api = TelegramBotApiStub.start(0)

    @Before
    fun pointTheAppAtTheStandIn() {
        // The host's part: Robolectric leaves the process name unset, and WorkManager runs work
        // in-process only in the app's default process.
        app.applicationInfo.processName = app.packageName
        // Runs the androidx.startup provider, which initialises WorkManager as it would at app
        // start.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.solrotro.app.androidx-startup")
        // No chat id is set here, so the first send is expected to be refused. The worker reads
        // this meta-data on each run, so later edits reach the next job.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData.apply {
            putString("telegram_api_url", "http://127.0.0.1:${api.port()}")
            putString("telegram_bot_token", "123:test")
        }
    }

    @After
    fun stopTheStandIn() = api.stop()

    private fun sendFeedback(settings: android.app.Activity, message: String, stars: Float) {
        settings.findViewById<View>(R.id.tvFeedback).performClick()
        val form = dialog()
        // The form prefills name and email from the signed-in user.
        assertEquals("ruth", form.text(R.id.etFeedbackFullName))
        assertEquals("ruth@example.com", form.text(R.id.etFeedbackEmail))
        form.click(R.id.btnSubmitFeedback)
        // Submitting without a message sets an error on the field and keeps the form open.
        assertEquals("Please enter your feedback", form.findViewById<EditText>(R.id.etFeedbackMessage).error)
        assertTrue(form.isShowing)
        form.type(R.id.etFeedbackMessage, message)
        form.findViewById<RatingBar>(R.id.rbFeedbackStars).rating = stars
        form.click(R.id.btnSubmitFeedback)
        assertEquals("Thank You!", dialog().text(R.id.dialogTitle))
    }

    /** Runs the main looper until the worker has finished, for ten seconds at the most, then prunes it. */
    private fun finishedWork(): WorkInfo.State {
        val workManager = WorkManager.getInstance(app)
        repeat(200) {
            idle()
            // WorkManager tags each request with the worker's class name, and single() holds
            // because the previous job was pruned.
            val work = workManager.getWorkInfosByTag(TelegramWorker::class.java.name).get().single()
            if (work.state.isFinished) return work.state.also { workManager.pruneWork().result.get() }
            // The worker runs on a background thread, so real time must pass between checks; 200
            // checks × 50 ms gives the ten seconds.
            Thread.sleep(50)
        }
        throw AssertionError("the feedback was not sent")
    }

    @Test
    fun feedbackReachesTheBotApiWhichRefusesAMissingChatId() {
        val dashboard = signInToDashboard("ruth", "ruth@example.com")
        dashboard.findViewById<View>(R.id.navSettings).performClick()
        val settings = follow(dashboard)

        sendFeedback(settings, "No chat id is set", 5f)
        // With no chat id the request is refused with a status the worker does not retry, so the
        // work fails and the server records nothing.
        assertEquals(WorkInfo.State.FAILED, finishedWork())
        assertTrue(api.messages().isEmpty())

        // Given as a string; the worker's toString() handles string and numeric values alike.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData.putString("telegram_chat_id", "4242")
        sendFeedback(settings, "Lovely app", 4f)
        assertEquals(WorkInfo.State.SUCCEEDED, finishedWork())
        val sent = api.messages().single()
        assertEquals("123:test", sent.token())
        assertEquals("4242", sent.chatId())
        // Type is unset, so the heading falls back to "feedback", and the 4f rating prints as 4.0.
        assertEquals("New feedback\nName: ruth\nEmail: ruth@example.com\nRating: 4.0 / 5\n\nLovely app", sent.text())
    }
}
