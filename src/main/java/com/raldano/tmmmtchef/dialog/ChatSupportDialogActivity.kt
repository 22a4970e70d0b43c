/*
 * Runs a customer-support chat screen on ChatKit's message list, with text, image and voice
 * messages. onCreate joins the support chat through ChatSocketManager, which sets chatId and loads
 * the first history page. onResume registers this screen as the message and typing listener, and
 * onDestroy leaves the chat and clears those listeners. Images and voice recordings each pass a
 * permission check, then ImagePicker or AudioRecordingDialog, then S3MediaUploader. When an upload
 * completes, its key is sent as a message of type "2" (image) or "1" (voice), and typed text is
 * sent as type "0".
 */
package com.raldano.tmmmtchef.dialog

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.common.enums.Outcome
import app.common.enums.Permission
import app.intent.ImagePicker
import app.intent.ImagePicker.CaptureType
import app.intent.NotificationHelper
import app.intent.PermissionHelper
import app.push.PushHandler
import app.ui.extensions.dismissProgress
import app.ui.extensions.handleErrorResponse
import app.ui.extensions.hideFromTop
import app.ui.extensions.runDelayed
import app.ui.extensions.showNegativeSnackBarRes
import app.ui.extensions.fadeIn
import app.ui.extensions.showProgressDialog
import app.ui.extensions.showSomethingWrongToast
import app.ui.extensions.simpleClassName
import app.ui.extensions.setGone
import app.ui.extensions.setVisible
import app.ui.extensions.startActivityWithAnimation
import app.viewholder.IncomingAudioViewHolder
import app.viewholder.OutgoingAudioViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.orhanobut.logger.Logger
import com.stfalcon.chatkit.commons.ImageLoader
import com.stfalcon.chatkit.messages.MessageHolders
import com.stfalcon.chatkit.messages.MessagesListAdapter
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.activity.ImageViewerActivity
import com.raldano.tmmmtchef.db.UserDbModel
import com.raldano.tmmmtchef.db.getBackgroundStateFromDB
import com.raldano.tmmmtchef.db.getUserProfileFromDB
import com.raldano.tmmmtchef.db.saveSupportBadgeToDB
import com.raldano.tmmmtchef.dialog.AttachmentTypeDialog.AttachmentType
import com.raldano.tmmmtchef.model.ErrorResponse
import com.raldano.tmmmtchef.model.LoadMoreMessageModel
import com.raldano.tmmmtchef.model.Message
import com.raldano.tmmmtchef.model.MessageModel
import com.raldano.tmmmtchef.service.ChatSocketManager
import com.raldano.tmmmtchef.service.S3MediaUploader
import com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus
import kotlinx.android.synthetic.main.activity_chat_support_dialog.*
import push.manager.PushManager
import java.io.File

class ChatSupportDialogActivity : AppCompatActivity(),
    ChatSocketManager.MessageListener, ChatSocketManager.TypingListener {

    /**
     * Read once when the activity is built. The pkid becomes the sender id of outgoing messages
     * and of the adapter; a null profile turns it into the string "null".
     */
    private val userProfile: UserDbModel? = getUserProfileFromDB()

    /**
     * Created lazily because the activity is only a usable context after construction.
     */
    private val uploader by lazy { S3MediaUploader.get(this) }
    private val permissionHelper: PermissionHelper by lazy { PermissionHelper(this) }

    /**
     * Holds the history from joinSupportChat plus each page from onLoadMore. Live incoming and
     * sent messages go only to the adapter, so the load-more cursor comes from this list alone.
     */
    private val messages = ArrayList<Message>()
    /**
     * Every chat image is resized to 800x600 and center-cropped before it is shown.
     */
    private val imageLoader by lazy {
        ImageLoader { imageView, url, _ ->
            Glide.with(this).load(url).apply(RequestOptions().override(800, 600).centerCrop()).into(imageView)
        }
    }
    /**
     * ChatKit compares each message's sender with this id to choose the incoming or outgoing
     * layout.
     */
    private val messagesAdapter by lazy {
        MessagesListAdapter<Message>(userProfile?.pkid.toString(), createMessageHolders(), imageLoader)
    }

    private val imagePicker: ImagePicker by lazy { ImagePicker(this) }
    /**
     * Stays null until joinSupport succeeds. Until then, sends, load-more requests and
     * leaveSupport all carry null.
     */
    private var chatId: String? = null

    /**
     * The subtitle is shown while the other side types and hidden as soon as typing stops.
     */
    override fun onTyping(isTyping: Boolean) {
        if (isTyping) uiTvSubtitle.setVisible() else uiTvSubtitle.setGone()
    }

    /**
     * Socket push of a new support message. Success with no document is ignored, and any outcome
     * other than Success or Failure does nothing.
     */
    override fun onMessage(doc: MessageModel?, errorResponse: ErrorResponse?, outcome: Outcome) {
        when (outcome) {
            Outcome.Success -> if (doc != null) {
                // When the DB flags the app as backgrounded, a notification also appears; tapping
                // it reopens this activity with CLEAR_TOP.
                if (getBackgroundStateFromDB()) NotificationHelper.showClass(
                    this, getString(R.string.msg_new_customer_support_message),
                    ChatSupportDialogActivity::class.java,
                    NotificationHelper.LaunchFlags.CLEAR_TOP
                )
                // addToStart with scroll true puts the message at the newest end and scrolls to
                // it.
                messagesAdapter.addToStart(Message(doc), true)
            }
            Outcome.Failure -> handleErrorResponse(errorResponse, this)
            else -> Unit
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // PermissionHelper maps the grant results to an Outcome per request code. Each handler
        // then retries the action that asked for the permission.
        permissionHelper
            .onRequestPermissionsResult(requestCode, grantResults) { _requestCode, result ->
                when (_requestCode) {
                    RC_CAMERA -> handleCameraPermission(result)
                    RC_GALLERY -> handleGalleryPermission(result)
                    RC_AUDIO -> handleAudioPermission(result)
                }
            }
    }

    override fun onResume() {
        super.onResume()
        // While this screen is open, incoming chat pushes are not shown as a dialog; onDestroy
        // turns this back on.
        PushHandler.setChatDialogEnabled(false)
        // Listeners are registered again on every resume and cleared only in onDestroy.
        ChatSocketManager.listenMessageSupport(this)
        ChatSocketManager.listenTyping(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // ImagePicker yields the path of the captured or chosen image, and that file is uploaded
        // as a picture.
        imagePicker.onActivityResult(requestCode, resultCode, data) { path ->
            uploader.uploadPicture(File(path), createUploadCallback())
        }
    }

    /**
     * Undoes onResume and joinSupportChat: re-enables the push dialog, leaves the chat, drops
     * listeners, and stops the delayed job started by PushManager.delayed.
     */
    override fun onDestroy() {
        PushHandler.setChatDialogEnabled(true)
        ChatSocketManager.leaveSupport(chatId)
        ChatSocketManager.clearListeners()
        PushManager.stopDelayed()
        super.onDestroy()
    }

    /**
     * Each code ties a permission request to its handler in onRequestPermissionsResult, so the
     * three values must stay distinct.
     */
    private var RC_CAMERA = 3300
    private var RC_GALLERY = 3355
    private var RC_AUDIO = 3344

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_support_dialog)

        // The adapter must be attached before joinSupportChat fills it, and input listeners must
        // be set before the user can type.
        setupMessageList()
        setupInput()
        joinSupportChat()
        // Opening the support screen resets the stored support badge count to 0.
        saveSupportBadgeToDB(0)
    }

    /**
     * Opens the recorder and uploads the finished file; a null file means nothing is uploaded.
     */
    private fun openVoicePicker() {
        AudioRecordingDialog
            .newInstance { file, duration ->
                if (file != null) {
                    uploader.uploadAudio(file) { status, bytesCurrent, bytesTotal, key ->
                        when (status) {
                            // On completion the bar is reset and hidden, and the S3 key is sent as
                            // a voice message.
                            TransferStatus.COMPLETED -> {
                                uiPbTransferProgress.progress = 0
                                uiPbTransferProgress.hideFromTop()
                                sendMessage(key, "1")
                            }
                            TransferStatus.IN_PROGRESS ->
                                updateUploadProgress(bytesCurrent, bytesTotal)
                            // The progress bar fades in when the transfer starts; setupMessageList
                            // hid it at first.
                            TransferStatus.STARTED ->
                                uiPbTransferProgress.fadeIn()
                            TransferStatus.FAILED -> {
                                uiPbTransferProgress.progress = 0
                                uiPbTransferProgress.hideFromTop()
                                showSomethingWrongToast()
                            }
                            else -> Unit
                        }
                    }
                }
            }.show(supportFragmentManager, AudioRecordingDialog.simpleClassName())
    }

    /**
     * Reached only through onRequestPermissionsResult for RC_AUDIO. A denial shows a snackbar and
     * nothing is recorded.
     */
    private fun handleAudioPermission(result: Outcome) {
        when (result) {
            Outcome.Success -> openVoicePicker()
            Outcome.Failure -> showNegativeSnackBarRes(R.string.msg_permission_denied_for_audio_recording)
            else -> Unit
        }
    }

    private fun handleCameraPermission(result: Outcome) {
        when (result) {
            Outcome.Success -> imagePicker.capture(CaptureType.CAMERA)
            Outcome.Failure -> showNegativeSnackBarRes(R.string.msg_permission_denied_for_camera)
            else -> Unit
        }
    }

    private fun handleGalleryPermission(result: Outcome) {
        when (result) {
            Outcome.Success -> imagePicker.capture(CaptureType.GALLERY)
            Outcome.Failure -> showNegativeSnackBarRes(R.string.msg_permission_denied_for_gallery)
            else -> Unit
        }
    }

    /**
     * Adds content type 1 with incoming and outgoing voice holders. VoiceMessageChecker decides
     * which messages use them; all others keep ChatKit's default holders.
     */
    private fun createMessageHolders(): MessageHolders {
        return MessageHolders()
            .registerContentType(
                "1".toByte(), IncomingAudioViewHolder::class.java,
                R.layout.model_chat_incoming_voice_message, OutgoingAudioViewHolder::class.java,
                R.layout.model_chat_outcoming_voice_message, VoiceMessageChecker
            )
    }

    /**
     * page and totalItemsCount are not used. The cursor is the createdAt of the last entry in
     * messages, and an empty list, as before the join returns, requests nothing.
     */
    private fun onLoadMore(page: Int, totalItemsCount: Int) {
        if (messages.isNotEmpty()) {
            val dataModel =
                LoadMoreMessageModel(chatId, messages.last().messageModel?.createdAt)
            ChatSocketManager.loadMoreMessages(dataModel) { model, errorResponse, outcome ->
                when (outcome) {
                    Outcome.Failure -> handleErrorResponse(errorResponse, this)
                    Outcome.Success -> if (model != null) {
                        val updates = model.data.toMessages()
                        if (updates.isNotEmpty()) {
                            // Adding the page to messages too moves the next cursor to this page's
                            // last item. An empty page leaves both the list and the adapter
                            // unchanged.
                            messages.addAll(updates)
                            messagesAdapter.addToEnd(updates, false)
                        }
                    }
                    else -> Unit
                }
            }
        }
    }

    private fun sendMessage(path: String, messageType: String): Boolean {
        // A blank path such as "   " sends nothing and returns false. Otherwise the send starts
        // and true is returned at once, before the server answers.
        return if (path.trim().isEmpty()) false else {
            ChatSocketManager.sendSupportMessage(
                MessageModel(path, messageType, userProfile?.pkid.toString(), userProfile?.name.toString(), chatId)
            ) { doc, errorResponse, outcome ->
                when (outcome) {
                    Outcome.Success -> if (doc != null) {
                        // The message appears only once the server echoes it back as a document; a
                        // failed send adds nothing to the list.
                        messagesAdapter.addToStart(Message(doc), true)
                    }
                    Outcome.Failure -> handleErrorResponse(errorResponse, this)
                    else -> Unit
                }
            }
            true
        }
    }

    private fun joinSupportChat() {
        // The dialog is dismissed after 8000 ms even if joinSupport never answers, and again as
        // soon as it does.
        showProgressDialog()
        runDelayed(8000) { dismissProgress() }
        // The join runs through PushManager.delayed under this class's simple name. onDestroy
        // pairs it with stopDelayed.
        PushManager.delayed(javaClass.simpleName) {
            ChatSocketManager.joinSupport { doc, error, outcome ->
                dismissProgress()
                when (outcome) {
                    Outcome.Success -> if (doc != null) {
                        // chatId is set here first; later sends, load-more requests and
                        // leaveSupport depend on it.
                        chatId = doc.chatId
                        messages.addAll(doc.messages.toMessages())
                        messagesAdapter.addToEnd(messages, false)
                    }
                    Outcome.Failure -> handleErrorResponse(error, this)
                    else -> Unit
                }
            }
        }
    }

    /**
     * A null or empty list gives an empty list, so callers never receive null.
     */
    private fun List<MessageModel>?.toMessages(): List<Message> {
        val messages = ArrayList<Message>()
        this?.forEach { messages.add(Message(it)) }
        return messages
    }

    // "2" is an image message, "1" a voice message
    private fun handleMessageClick(message: Message) = when (message.messageType) {
        "2" -> startActivityWithAnimation(
            ImageViewerActivity.newIntent(this, message.imageUrl!!)
        )
        "1" -> {
            // A type "1" message is expected to carry a voice URL, because the non-null assertion
            // throws on null.
            AudioPlayerDialog.newInstance(message.voice?.url!!)
                .show(supportFragmentManager, AudioPlayerDialog.simpleClassName())
        }
        else -> Unit
    }

    private fun setupMessageList() {
        messagesList.setAdapter(messagesAdapter)
        // The progress bar stays hidden until an upload reports STARTED.
        uiPbTransferProgress.setGone()
    }

    private fun showAttachmentDialog() {
        AttachmentTypeDialog
            .create(true, createAttachmentCallback())
            .show(supportFragmentManager, AttachmentTypeDialog.simpleClassName())
    }

    private fun setupInput() {
        messageInput.setInputListener { input -> sendMessage(input.toString(), "0") }
        messageInput.setAttachmentsListener { showAttachmentDialog() }
        messagesAdapter.setOnMessageClickListener { message -> handleMessageClick(message) }
        messagesAdapter.setLoadMoreListener { page, totalItemsCount -> onLoadMore(page, totalItemsCount) }
    }

    /**
     * The system permission request runs only after the user taps Allow; Decline closes the dialog
     * and nothing follows.
     */
    private fun showPermissionRationale(@StringRes messageResId: Int, onAllow: () -> Unit) {
        AlertDialog.Builder(this)
            .setMessage(getString(messageResId))
            .setPositiveButton(R.string.str_allow, DialogInterface.OnClickListener { _, _ -> onAllow() })
            .setNegativeButton(R.string.str_decline, null)
            .show()
    }

    /**
     * FILE maps to the gallery picker. Every type first goes through its permission check.
     */
    private fun createAttachmentCallback(): (type: AttachmentType) -> Unit = { type ->
        when (type) {
            AttachmentType.VOICE -> requestVoicePermission()
            AttachmentType.CAMERA -> requestCameraPermission()
            AttachmentType.FILE -> requestGalleryPermission()
            else -> Unit
        }
    }

    private fun requestCameraPermission() {
        when {
            // If both permissions are already granted, the camera opens directly with no rationale
            // dialog.
            permissionHelper.hasPermissions(Permission.CAMERA, Permission.STORAGE) ->
                imagePicker.capture(CaptureType.CAMERA)
            else -> showPermissionRationale(R.string.msg_permission_request_for_camera) {
                permissionHelper.requestPermissionsIfNeeded(
                    RC_CAMERA, Permission.CAMERA, Permission.STORAGE
                )
            }
        }
    }

    private fun requestGalleryPermission() {
        when {
            // Gallery access needs only STORAGE.
            permissionHelper.hasPermissions(Permission.STORAGE) ->
                imagePicker.capture(CaptureType.GALLERY)
            else -> showPermissionRationale(R.string.msg_permission_request_for_gallery) {
                permissionHelper.requestPermissionsIfNeeded(RC_GALLERY, Permission.STORAGE)
            }
        }
    }

    private fun requestVoicePermission() {
        when {
            // Voice recording needs STORAGE and RECORD_AUDIO; a grant later leads back to
            // openVoicePicker through RC_AUDIO.
            permissionHelper.hasPermissions(Permission.STORAGE, Permission.RECORD_AUDIO) ->
                openVoicePicker()
            else -> showPermissionRationale(R.string.msg_permission_request_for_voice) {
                permissionHelper.requestPermissionsIfNeeded(
                    RC_AUDIO, Permission.STORAGE, Permission.RECORD_AUDIO
                )
            }
        }
    }

    private fun updateUploadProgress(bytesCurrent: Long, bytesTotal: Long) {
        // A zero byte count is skipped, so the bar keeps its value. For example, 250 of 1000 bytes
        // gives (250.0 / 1000) * 100 = 25.
        if (bytesCurrent != 0L) {
            val percentage = ((bytesCurrent.toDouble() / bytesTotal) * 100).toInt()
            Logger.e("uploaded: $bytesCurrent, total: $bytesTotal, percentage: $percentage, $percentage")
            // The animated setProgress overload exists only from API 24 (N); older devices set the
            // value without animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uiPbTransferProgress.setProgress(percentage, true)
            } else {
                uiPbTransferProgress.progress = percentage
            }
        }
    }

    /**
     * Drives the bar for picture uploads in the same way as the voice upload in openVoicePicker.
     * The difference is that a completed key is sent with type "2".
     */
    private fun createUploadCallback(): (
        status: TransferStatus, bytesCurrent: Long,
        bytesTotal: Long, key: String) -> Unit
    = { status, bytesCurrent, bytesTotal, key ->
        when (status) {
            TransferStatus.COMPLETED -> {
                uiPbTransferProgress.progress = 0
                uiPbTransferProgress.hideFromTop()
                sendMessage(key, "2")
            }
            TransferStatus.IN_PROGRESS -> updateUploadProgress(bytesCurrent, bytesTotal)
            TransferStatus.STARTED -> uiPbTransferProgress.fadeIn()
            // On failure the bar is reset and hidden and a toast appears; no message is sent.
            TransferStatus.FAILED -> {
                uiPbTransferProgress.progress = 0
                uiPbTransferProgress.hideFromTop()
                showSomethingWrongToast()
            }
            else -> Unit
        }
    }

    /**
     * Matches only content type 1 with a non-empty voice URL. A type-1 message without a URL falls
     * back to ChatKit's default holders.
     */
    private object VoiceMessageChecker : MessageHolders.ContentChecker<Message> {
        override fun hasContentFor(message: Message, contentType: Byte): Boolean =
            contentType == "1".toByte() &&
                    !message.voice?.url.isNullOrEmpty()
    }
}
