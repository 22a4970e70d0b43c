/*
 * Wraps Retrofit calls so that the caller gets one callback with the body, a parsed ErrorResponse
 * and an Outcome, and every response or failure is reported to SlackMessenger. The ActionLock
 * variant sends nothing when the lock is already held, and it releases the lock once a response or
 * failure arrives. The plain variant has no guard. formatRequest and toReadableString build the
 * text that gets logged.
 */
package app.ui.extensions

import app.common.enums.Outcome
import com.google.gson.Gson
import com.raldano.tmmmtchef.logging.SlackMessenger
import com.raldano.tmmmtchef.logging.SlackTag
import com.raldano.tmmmtchef.model.ErrorResponse
import org.jetbrains.anko.doAsync
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.Future

fun <T> Call<T>.enqueue(lock: ActionLock, callBack: (entity: T?, errorResponse: ErrorResponse?, status: Outcome) -> Unit) {
	// If tryLock fails, the call is never enqueued and the callback never runs.
	if (lock.tryLock()) {
		enqueue(object : Callback<T> {

			override fun onResponse(call: Call<T>?, response: Response<T>?) {
				try {
					// A null body, which includes non-2xx responses, counts as Failure. The error
					// body is parsed as ErrorResponse, and a parse error gives null.
					if (response?.body() == null) {
						if (response?.errorBody() != null) {
							callBack.invoke(null, runCatching { Gson().fromJson(response.errorBody()!!.string(), ErrorResponse::class.java) }.getOrNull(), Outcome.Failure)
						} else
							callBack.invoke(null, null, Outcome.Failure)
						SlackMessenger.sendMessage(
							"Retrofit Success: ${response?.code()}",
							call?.request()?.url.toString(),
							"${call?.formatRequest()}\n${response?.body()}",
							SlackTag.API_FAILURE,
							SlackMessenger.Color.RED
						)

					} else {
						callBack.invoke(response.body(), null, Outcome.Success)
						SlackMessenger.sendMessage(
							"Retrofit Success: ${response.code()}",
							call?.request()?.url.toString(),
							"${call?.formatRequest()}\n${response.body().toJson()}",
							SlackTag.API_SUCCESS
						)
					}
				} catch (e: Exception) {
					// Failures while handling the response are ignored
				}

				// The unlock comes after the try/catch, so an exception thrown by the callback or
				// by logging still releases the lock.
				lock.unlock()
			}


			override fun onFailure(call: Call<T>?, t: Throwable?) {
				// The lock is released before the callback runs, so the callback can start another
				// locked call.
				lock.unlock()
				callBack.invoke(null, null, Outcome.Failure)
				SlackMessenger.sendMessage(
					"Retrofit Failure",
					call?.request()?.url.toString(),
					"${call?.formatRequest()}\n${t?.toReadableString()}",
					SlackTag.API_FAILURE,
					SlackMessenger.Color.RED
				)
			}

		})
	}
}


/**
 * Same handling without a lock, so repeated calls can overlap.
 */
fun <T> Call<T>.enqueue(callBack: (entity: T?, errorResponse: ErrorResponse?, status: Outcome) -> Unit) {
	enqueue(object : Callback<T> {

		override fun onResponse(call: Call<T>?, response: Response<T>?) {
			try {
				if (response?.body() == null) {
					if (response?.errorBody() != null) {
						callBack.invoke(null, runCatching { Gson().fromJson(response.errorBody()!!.string(), ErrorResponse::class.java) }.getOrNull(), Outcome.Failure)
					} else
						callBack.invoke(null, null, Outcome.Failure)
					SlackMessenger.sendMessage(
						"Retrofit Success: ${response?.code()}",
						call?.request()?.url.toString(),
						"${call?.formatRequest()}\n${response?.body().toJson()}",
						SlackTag.API_FAILURE,
						SlackMessenger.Color.RED
					)

				} else {
					callBack.invoke(response.body(), null, Outcome.Success)
					SlackMessenger.sendMessage(
						"Retrofit Success: ${response.code()}",
						call?.request()?.url.toString(),
						"${call?.formatRequest()}\n${response.body().toJson()}",
						SlackTag.API_SUCCESS
					)
				}
			} catch (e: Exception) {
				// Failures while handling the response are ignored
			}
		}

		override fun onFailure(call: Call<T>?, t: Throwable?) {
			callBack.invoke(null, null, Outcome.Failure)
			SlackMessenger.sendMessage(
				"Retrofit Failure",
				call?.request()?.url.toString(),
				"${call?.formatRequest()}\n${t?.toReadableString()}",
				SlackTag.API_FAILURE,
				SlackMessenger.Color.RED
			)
		}

	})
}


/**
 * Runs the call synchronously on a background thread through Anko's doAsync and drops the
 * response. The Future only marks completion.
 */
fun <T> Call<T>.executeAsync(): Future<Unit> {
	return doAsync {
		execute()
	}
}

private fun <T> Call<T>.formatRequest(): String {
	// Used only in the log text, it gives the HTTP method and the request body as JSON.
	return "Method: ${request()?.method}\nBody: ${request()?.body.toJson()}"
}

fun Throwable.toReadableString(): String {
	val stringBuilder = StringBuilder()
	// Puts each stack frame on its own line after the throwable's own toString.
	stackTrace.indices.forEach { stringBuilder.append("\n${stackTrace[it]}") }
	return "$this$stringBuilder"
}
