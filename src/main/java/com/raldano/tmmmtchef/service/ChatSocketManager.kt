/*
 * Keeps one process-wide chat state on the main thread: the registered listeners and at most one
 * Poller per kind of chat. Every request goes through send, which runs it on OkHttp's pool and
 * posts the parsed result back through mainHandler, so join answers can create and start pollers
 * without locking. A Poller runs its own thread of blocking long-polls and posts what it receives,
 * and the main thread delivers it only if that thread is still the poller's current worker.
 * Joining and registering a listener may come in either order: whichever comes second starts the
 * poller.
 */
package com.raldano.tmmmtchef.service

import android.os.Handler
import android.os.Looper
import app.common.enums.Outcome
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.raldano.tmmmtchef.db.getUserProfileFromDB
import com.raldano.tmmmtchef.model.ErrorResponse
import com.raldano.tmmmtchef.model.JoinChatModel
import com.raldano.tmmmtchef.model.JoinSupportResponseModel
import com.raldano.tmmmtchef.model.LoadMoreMessageModel
import com.raldano.tmmmtchef.model.MessageModel
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * The chat with an order's customer and the chef's support chat, over HTTPS to the API host
 * (/api/v1/chats): join (the chat's id and its newest messages), send, older pages, leave.
 *
 * One order chat and one support chat are joined at a time. While a joined chat's kind has a message
 * listener, a thread long-polls it for the other party's messages and typing; they reach the
 * listeners on the main thread, as do all callbacks. clearListeners and leave stop the thread;
 * what arrived but was not yet handed over is fetched again when listening resumes.
 */
object ChatSocketManager {

    interface MessageListener {
        fun onMessage(message: MessageModel?, errors: ErrorResponse?, outcome: Outcome)
    }

    interface TypingListener {
        fun onTyping(typing: Boolean)
    }

    private const val CHATS_URL = "https://api.example/api/v1/chats"

    private val gson = Gson()

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    // Same token as ApiModule; the read timeout outlasts the server's 20 s hold of a poll
    internal val client by lazy {
        // The token is read from the stored profile on every request, so a new login takes effect
        // without rebuilding the client.
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder()
                    .header("Authorization", "Bearer ${getUserProfileFromDB()?.token}").build())
            }
            .connectTimeout(40, TimeUnit.SECONDS)
            .readTimeout(40, TimeUnit.SECONDS)
            .build()
    }

    // The fields below are used on the main thread only
    private var chatListener: MessageListener? = null
    private var supportListener: MessageListener? = null
    private var typingListener: TypingListener? = null
    private var chatPoller: Poller? = null
    private var supportPoller: Poller? = null

    /**
     * The previous order chat's poller is stopped before it is replaced; an answer without a
     * conversation id leaves no poller at all.
     */
    fun joinChat(orderId: String?, userPkid: String?, callback: (JoinChatModel?, ErrorResponse?, Outcome) -> Unit) {
        val body = JsonObject().apply { addProperty("userPkid", userPkid) }
        send(post("$CHATS_URL/orders/$orderId/join", body), callback) { json ->
            gson.fromJson(json, JoinChatModel::class.java).also { chat ->
                chatPoller?.stop()
                // Polling begins at the version in the join answer, so only events after that
                // snapshot arrive as new.
                chatPoller = chat.conversationId?.let { Poller(it, false, json["version"].asLong) }
                if (chatListener != null) chatPoller?.start()
            }
        }
    }

    fun joinSupport(callback: (JoinSupportResponseModel?, ErrorResponse?, Outcome) -> Unit) {
        send(post("$CHATS_URL/support/join", JsonObject()), callback) { json ->
            gson.fromJson(json, JoinSupportResponseModel::class.java).also { chat ->
                supportPoller?.stop()
                supportPoller = chat.chatId?.let { Poller(it, true, json["version"].asLong) }
                if (supportListener != null) supportPoller?.start()
            }
        }
    }

    /**
     * Both kinds go to the same endpoint, chosen by the message's conversationId.
     */
    fun sendChatMessage(message: MessageModel, callback: (MessageModel?, ErrorResponse?, Outcome) -> Unit) =
        sendMessage(message, callback)

    fun sendSupportMessage(message: MessageModel, callback: (MessageModel?, ErrorResponse?, Outcome) -> Unit) =
        sendMessage(message, callback)

    private fun sendMessage(message: MessageModel, callback: (MessageModel?, ErrorResponse?, Outcome) -> Unit) {
        val body = gson.toJsonTree(message).asJsonObject
        send(post("$CHATS_URL/${message.conversationId}/messages", body), callback) { json ->
            gson.fromJson(json, MessageModel::class.java)
        }
    }

    /** The page of messages older than model.before, newest first, in the answer's data. */
    fun loadMoreMessages(model: LoadMoreMessageModel, callback: (LoadMoreMessageModel?, ErrorResponse?, Outcome) -> Unit) {
        // A before of "a b" becomes ?before=a+b; with none the URL carries no query.
        val before = model.before?.let { "?before=" + URLEncoder.encode(it, "UTF-8") }.orEmpty()
        send(Request.Builder().url("$CHATS_URL/${model.convId}/messages$before").build(), callback) { json ->
            gson.fromJson(json, LoadMoreMessageModel::class.java)
        }
    }

    /**
     * Starts polling if a chat is already joined; otherwise the next joinChat starts it.
     */
    fun listenSavedMessages(listener: MessageListener) {
        chatListener = listener
        chatPoller?.start()
    }

    fun listenMessageSupport(listener: MessageListener) {
        supportListener = listener
        supportPoller?.start()
    }

    /**
     * One typing listener serves both pollers; registering it starts nothing.
     */
    fun listenTyping(listener: TypingListener) {
        typingListener = listener
    }

    fun leaveChat(conversationId: String?) {
        // A leave naming a chat other than the polled one is ignored; the matching poller is
        // stopped and dropped.
        if (chatPoller?.chatId == conversationId) chatPoller = chatPoller?.run { stop(); null }
    }

    fun leaveSupport(chatId: String?) {
        if (supportPoller?.chatId == chatId) supportPoller = supportPoller?.run { stop(); null }
    }

    /**
     * The pollers are stopped but kept with their versions, so listening again resumes from the
     * last version handed over.
     */
    fun clearListeners() {
        chatListener = null
        supportListener = null
        typingListener = null
        chatPoller?.stop()
        supportPoller?.stop()
    }

    private fun post(url: String, body: JsonObject) = Request.Builder().url(url)
        .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType())).build()

    /**
     * Runs the request; an answer in 2xx is read by onSuccess (on the main thread), any other is
     * handed over as the ErrorResponse it carries; no answer at all is a Failure without one.
     */
    private fun <T> send(request: Request, callback: (T?, ErrorResponse?, Outcome) -> Unit, onSuccess: (JsonObject) -> T) {
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { callback(null, null, Outcome.Failure) }
            }

            override fun onResponse(call: Call, response: Response) {
                val json = try {
                    // A missing body, text that is not JSON, or JSON that is not an object all end
                    // up as null, which is read below as a Failure.
                    JsonParser.parseString(response.use { it.body!!.string() }).asJsonObject
                } catch (e: RuntimeException) {
                    null
                }
                mainHandler.post {
                    when {
                        json == null -> callback(null, null, Outcome.Failure)
                        // onSuccess runs here on the main thread, which is what lets the join
                        // callbacks replace pollers.
                        response.isSuccessful -> callback(onSuccess(json), null, Outcome.Success)
                        else -> callback(null, gson.fromJson(json, ErrorResponse::class.java), Outcome.Failure)
                    }
                }
            }
        })
    }

    /**
     * Long-polls one joined chat from version on. Only the current worker thread hands news over,
     * and version moves on only when it does, so news a stopped worker fetched is fetched again.
     */
    private class Poller(val chatId: String, val support: Boolean, var version: Long) {
        /**
         * Read and written only inside main-thread posts, so it needs no volatile.
         */
        private var typing = false

        /**
         * Volatile because the main thread writes worker and call while the polling thread reads
         * them.
         */
        @Volatile
        private var worker: Thread? = null

        @Volatile
        private var call: Call? = null

        /**
         * Does nothing while a worker runs; after stop it starts a fresh thread from version, the
         * last point handed over.
         */
        fun start() {
            // worker is set before the thread runs: poll stops at once unless it is the current worker
            if (worker == null) thread(start = false, name = "chat-$chatId") { poll(version) }.let { worker = it; it.start() }
        }

        fun stop() {
            worker = null
            // Cancelling the request in flight ends a held poll at once; the old thread's call
            // fails, it skips the sleep and leaves its loop.
            call?.cancel()
        }

        private fun isCurrent(thread: Thread) = worker === thread

        private fun poll(from: Long) {
            val me = Thread.currentThread()
            // since runs ahead of version: it moves with each answer fetched, while version moves
            // only when the main thread accepts one.
            var since = from
            while (isCurrent(me)) {
                val request = Request.Builder().url("$CHATS_URL/$chatId/events?since=$since").build()
                try {
                    // call is published before the check, because a stop between the loop test and
                    // this line would have cancelled only the previous call; the new call is
                    // cancelled here instead.
                    val json = client.newCall(request).also { call = it; if (!isCurrent(me)) it.cancel() }.execute().use { response ->
                        JsonParser.parseString(response.body!!.string()).asJsonObject
                            .also { if (!response.isSuccessful) throw PollRefused(it) }
                    }
                    // A missing version, messages or typing field throws and is handled by the
                    // retry branch below.
                    since = json["version"].asLong
                    val news = gson.fromJson(json["messages"], Array<MessageModel>::class.java)
                    val nowTyping = json["typing"].asBoolean
                    mainHandler.post {
                        // News fetched by a stopped worker is dropped here and version stays put,
                        // so the next worker asks for it again.
                        if (isCurrent(me)) {
                            version = since
                            news.forEach { listener()?.onMessage(it, null, Outcome.Success) }
                            // Typing is reported only when it changes.
                            if (nowTyping != typing) {
                                typing = nowTyping
                                typingListener?.onTyping(nowTyping)
                            }
                        }
                    }
                } catch (e: PollRefused) {
                    // The server will not have this chat polled (e.g. the session expired): say so once and stop
                    mainHandler.post {
                        if (isCurrent(me)) {
                            stop()
                            listener()?.onMessage(null, gson.fromJson(e.answer, ErrorResponse::class.java), Outcome.Failure)
                        }
                    }
                    // The thread ends here; polling resumes only through a later start.
                    return
                } catch (e: Exception) {
                    // No connection or no usable answer: try again shortly, unless stopped meanwhile
                    if (isCurrent(me)) Thread.sleep(2000)
                }
            }
        }

        /**
         * Looked up at delivery time, so a listener replaced while polling gets the news.
         */
        private fun listener() = if (support) supportListener else chatListener
    }

    /**
     * Carries the refused answer's JSON so it can be read as an ErrorResponse.
     */
    private class PollRefused(val answer: JsonObject) : RuntimeException()
}
