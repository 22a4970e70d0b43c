/*
 * Runs the customer-support chat screen: it joins the support chat over ChatSocketManager, shows
 * the returned history in a ChatKit list, and sends text, image and voice messages. Attachments go
 * through a permission check, then the picker or recorder, then an S3MediaUploader upload whose
 * progress drives a bar; the path reported on completion is sent as a chat message of type "2" for
 * images or "1" for voice. Live messages and typing events arrive through listener callbacks
 * registered in onResume. currentChatId is set by the join and then used for sending, paging and
 * leaving, and onDestroy leaves the chat and clears the listeners.
 */
package com.raldano.tmmmtchef.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.orhanobut.logger.Logger
import com.stfalcon.chatkit.commons.ImageLoader
import com.stfalcon.chatkit.messages.MessageHolders
import com.stfalcon.chatkit.messages.MessageInput
import com.stfalcon.chatkit.messages.MessagesList
import com.stfalcon.chatkit.messages.MessagesListAdapter
import com.raldano.tmmmtchef.R
import app.common.enums.Outcome
import app.common.enums.Permission
import com.raldano.tmmmtchef.db.getBackgroundStateFromDB
import com.raldano.tmmmtchef.db.getUserProfileFromDB
import com.raldano.tmmmtchef.db.saveSupportBadgeToDB
import com.raldano.tmmmtchef.db.UserDbModel
import com.raldano.tmmmtchef.dialog.AttachmentTypeDialog
import com.raldano.tmmmtchef.dialog.AttachmentTypeDialog.AttachmentType
import com.raldano.tmmmtchef.dialog.AudioPlayerDialog
import com.raldano.tmmmtchef.dialog.AudioRecordingDialog
import app.intent.ImagePicker
import app.intent.NotificationHelper
import app.intent.PermissionHelper
import app.viewholder.IncomingAudioViewHolder
import app.viewholder.OutgoingAudioViewHolder
import com.raldano.tmmmtchef.model.ErrorResponse
import com.raldano.tmmmtchef.model.LoadMoreMessageModel
import com.raldano.tmmmtchef.model.Message
import com.raldano.tmmmtchef.model.MessageModel
import app.push.PushHandler
import com.raldano.tmmmtchef.service.ChatSocketManager
import com.raldano.tmmmtchef.service.S3MediaUploader
import com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus
import app.ui.extensions.dismissProgress
import app.ui.extensions.fadeIn
import app.ui.extensions.hideFromTop
import app.ui.extensions.setGone
import app.ui.extensions.handleErrorResponse
import app.ui.extensions.runDelayed
import app.ui.extensions.showNegativeSnackBarRes
import app.ui.extensions.showProgressDialog
import app.ui.extensions.showSomethingWrongToast
import app.ui.extensions.simpleClassName
import app.ui.extensions.startActivityWithAnimation
import app.ui.extensions.setVisible
import java.io.File
import push.manager.PushManager

/**
 * Acts as the socket's message and typing listener itself, so ChatSocketManager holds a reference
 * to this activity until clearListeners runs in onDestroy.
 */
class ChatSupportActivity : BaseActivity(), ChatSocketManager.MessageListener, ChatSocketManager.TypingListener {

    private val mediaPicker: ImagePicker by lazy { ImagePicker(this) }

    /**
     * Read once when the activity is constructed; if it is null, pkid.toString() and
     * name.toString() produce the string "null".
     */
    private val userProfile: UserDbModel? = getUserProfileFromDB()

    private val fileTransferService: S3MediaUploader by lazy { S3MediaUploader.get(this) }

    private val permissionManager: PermissionHelper by lazy { PermissionHelper(this) }

    /**
     * Holds only history from the join and from paging, not sent or live messages; its last
     * element supplies the createdAt cursor for the next page.
     */
    private val messages = arrayListOf<Message>()

    private val messagesAdapter: MessagesListAdapter<Message> by lazy {
        // The user's pkid string is the sender id ChatKit compares against to lay messages out as
        // outgoing or incoming.
        MessagesListAdapter(userProfile?.pkid.toString(), createMessageHolders(), imageLoader)
    }

    private val imageLoader by lazy {
        ImageLoader { imageView, url, _ ->
            Glide.with(this).load(url).apply(RequestOptions().override(800, 600).centerCrop()).into(imageView)
        }
    }

    /**
     * Stays null until joinSupportChat succeeds, so earlier sends, page requests and leaveSupport
     * receive null.
     */
    private var currentChatId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_support)
        setupToolbar(findViewById<Toolbar>(R.id.uiChatToolbar))
        setupMessagesList()
        setupInputListeners()
        joinSupportChat()
        // Opening this screen resets the stored support badge count to zero.
        saveSupportBadgeToDB(0)
    }

    private fun setupMessagesList() {
        findViewById<MessagesList>(R.id.uiMessagesList).setAdapter(messagesAdapter)
        findViewById<ProgressBar>(R.id.uiPbTransferProgress).setGone()
    }

    private fun setupInputListeners() {
        // listen the MessageInput component
        findViewById<MessageInput>(R.id.uiMessageInput).apply {
            // Typed text is sent as type "0", and the Boolean from sendTextMessage goes back to
            // the input, false for blank text.
            setInputListener { sendTextMessage(it.toString(), "0") }
            setAttachmentsListener { showAttachmentDialog() }
        }
        messagesAdapter.apply {
            setOnMessageClickListener { handleMessageClick(it) }
            setLoadMoreListener { page, totalItemsCount -> loadMoreMessages(page, totalItemsCount) }
        }
    }

    private fun showAttachmentDialog() {
        AttachmentTypeDialog.create(true, createAttachmentCallback())
            .show(supportFragmentManager, AttachmentTypeDialog.simpleClassName())
    }

    /**
     * Shows a prompt before the system request; only Allow runs onAllow, and Decline just closes
     * the dialog.
     */
    private fun showPermissionRationale(message: Int, onAllow: () -> Unit) {
        AlertDialog.Builder(this)
                .setMessage(getString(message))
                .setPositiveButton(R.string.str_allow, CallbackClickListener(onAllow))
                .setNegativeButton(R.string.str_decline, null)
                .show()
    }

    /**
     * Wraps a plain lambda so it can serve as the dialog button listener, ignoring which button
     * and dialog fired it.
     */
    private class CallbackClickListener(private val action: () -> Unit) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) = action()
    }

    private fun requestGalleryPermission() {
        // Gallery picking needs only STORAGE, while the camera path below needs CAMERA and STORAGE
        // together.
        if (permissionManager.hasPermissions(Permission.STORAGE)) {
            mediaPicker.capture(ImagePicker.CaptureType.GALLERY)
        } else {
            showPermissionRationale(R.string.msg_permission_request_for_gallery) {
                permissionManager.requestPermissionsIfNeeded(PERMISSION_GALLERY, Permission.STORAGE)
            }
        }
    }

    private fun requestCameraPermission() {
        if (permissionManager.hasPermissions(Permission.CAMERA, Permission.STORAGE)) {
            mediaPicker.capture(ImagePicker.CaptureType.CAMERA)
        } else {
            showPermissionRationale(R.string.msg_permission_request_for_camera) {
                permissionManager.requestPermissionsIfNeeded(PERMISSION_CAMERA, Permission.CAMERA, Permission.STORAGE)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, imageIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, imageIntent)
        // The picker calls back with the chosen file's path, which is uploaded as a picture whose
        // result is sent as message type "2".
        mediaPicker.onActivityResult(requestCode, resultCode, imageIntent) { path ->
            fileTransferService.uploadPicture(File(path), createUploadListener("2"))
        }
    }

    // Reports transfer progress and sends the uploaded file as a message of the given type.
    private fun createUploadListener(messageType: String): (TransferStatus, Long, Long, String) -> Unit = { state, current, total, path ->
        when (state) {
            TransferStatus.STARTED -> findViewById<ProgressBar>(R.id.uiPbTransferProgress).fadeIn()
            TransferStatus.IN_PROGRESS -> updateUploadProgress(current, total)
            // The bar is reset to 0 before hiding so the next upload starts from an empty bar; the
            // completed path then becomes the message text.
            TransferStatus.COMPLETED -> {
                findViewById<ProgressBar>(R.id.uiPbTransferProgress).apply {
                    progress = 0
                    hideFromTop()
                }
                sendTextMessage(path, messageType)
            }
            TransferStatus.FAILED -> {
                findViewById<ProgressBar>(R.id.uiPbTransferProgress).apply {
                    progress = 0
                    hideFromTop()
                }
                showSomethingWrongToast()
            }
        }
    }

    private fun updateUploadProgress(uploadedBytes: Long, totalBytes: Long) {
        // A zero byte count is skipped; otherwise progress is a rounded-down percentage, e.g. 512
        // of 2048 bytes gives 0.25 times 100, so 25.
        if (uploadedBytes != 0L) {
            val percentage = ((uploadedBytes.toDouble() / totalBytes.toDouble()) * 100).toInt()
            Logger.e("uploaded: $uploadedBytes, total: $totalBytes, percentage: $percentage, $percentage")
            // The animated setProgress overload exists only from API 24 (N), so older devices set
            // progress directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                findViewById<ProgressBar>(R.id.uiPbTransferProgress).setProgress(percentage, true)
            } else {
                findViewById<ProgressBar>(R.id.uiPbTransferProgress).progress = percentage
            }
        }
    }

    private fun requestVoiceRecordPermission() {
        if (permissionManager.hasPermissions(Permission.STORAGE, Permission.RECORD_AUDIO)) {
            showVoiceRecorder()
        } else {
            showPermissionRationale(R.string.msg_permission_request_for_voice) {
                permissionManager.requestPermissionsIfNeeded(PERMISSION_VOICE, Permission.STORAGE, Permission.RECORD_AUDIO)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // PermissionHelper reports an outcome per request code, and each code is routed back to
        // the flow that asked for it.
        permissionManager.onRequestPermissionsResult(requestCode, grantResults) { requestCode, outcome ->
            when (requestCode) {
                PERMISSION_CAMERA -> handleCameraPermissionResult(outcome)
                PERMISSION_GALLERY -> handleGalleryPermissionResult(outcome)
                PERMISSION_VOICE -> handleAudioPermissionResult(outcome)
            }
        }
    }

    private fun handleGalleryPermissionResult(outcome: Outcome) {
        when (outcome) {
            Outcome.Success -> mediaPicker.capture(ImagePicker.CaptureType.GALLERY)
            // Outcomes other than Success and Failure leave the screen unchanged.
            Outcome.Failure -> showNegativeSnackBarRes(R.string.msg_permission_denied_for_gallery)
            else -> Unit
        }
    }

    private fun handleCameraPermissionResult(outcome: Outcome) {
        when (outcome) {
            Outcome.Success -> mediaPicker.capture(ImagePicker.CaptureType.CAMERA)
            Outcome.Failure -> showNegativeSnackBarRes(R.string.msg_permission_denied_for_camera)
            else -> Unit
        }
    }

    /**
     * Maps the attachment dialog choice to its permission flow; FILE opens the gallery picker.
     */
    private fun createAttachmentCallback(): (AttachmentType) -> Unit = {
        when (it) {
            AttachmentType.CAMERA -> requestCameraPermission()
            AttachmentType.FILE -> requestGalleryPermission()
            AttachmentType.VOICE -> requestVoiceRecordPermission()
            else -> Unit
        }
    }

    private fun sendTextMessage(text: String, messageType: String): Boolean {
        // Whitespace-only text is rejected before any socket call, and the false return keeps it
        // in the input.
        if (text.trim().isEmpty()) return false
        val model = MessageModel(
                text, messageType, userProfile?.pkid.toString(), userProfile?.name.toString(), currentChatId)
        // The message is added to the list only when the server answers with data, so a failed
        // send never appears as sent.
        ChatSocketManager.sendSupportMessage(model) { data, error, outcome ->
            when (outcome) {
                Outcome.Success -> data?.let { messagesAdapter.addToStart(Message(it), true) }
                Outcome.Failure -> handleErrorResponse(error, this)
                else -> Unit
            }
        }
        return true
    }

    private fun joinSupportChat() {
        // The progress dialog is dismissed after 8 seconds even if the join never answers, and
        // also as soon as it does.
        showProgressDialog()
        runDelayed(8000L) { dismissProgress() }
        // The join is deferred through PushManager under this class's name; onDestroy cancels it
        // with stopDelayed.
        PushManager.delayed(javaClass.simpleName) {
            ChatSocketManager.joinSupport { data, error, outcome ->
                dismissProgress()
                when (outcome) {
                    Outcome.Success -> {
                        data?.let {
                            currentChatId = it.chatId
                            // History fills both the paging list and the adapter's end without
                            // scrolling.
                            messages.addAll(toMessageList(it.messages))
                            messagesAdapter.addToEnd(messages, false)
                        }
                    }
                    Outcome.Failure -> handleErrorResponse(error, this)
                    else -> Unit
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Push chat dialogs stay off from the first resume until onDestroy, since nothing
        // re-enables them on pause.
        PushHandler.setChatDialogEnabled(false)
        // Listeners are registered again on every resume and removed only in onDestroy.
        ChatSocketManager.listenMessageSupport(this)
        ChatSocketManager.listenTyping(this)
    }

    override fun onTyping(isTyping: Boolean) {
        // The subtitle view doubles as the typing indicator, shown while the other side types and
        // gone otherwise.
        findViewById<AppCompatTextView>(R.id.uiTvSubtitle).apply {
            if (isTyping) {
                this.setVisible()
            } else {
                setGone()
            }
        }
    }

    /**
     * A null list becomes an empty one; each MessageModel is wrapped as a Message in the same
     * order.
     */
    private fun toMessageList(data: List<MessageModel>?): List<Message> = data?.let { list ->
        val returnList = arrayListOf<Message>()
        list.forEach { returnList.add(Message(it)) }
        returnList
    } ?: emptyList()

    private fun createMessageHolders(): MessageHolders {
        // "1".toByte() parses to the byte value 1, the content type for the audio holders
        // registered here.
        return MessageHolders()
                .registerContentType(
                        "1".toByte(),
                        IncomingAudioViewHolder::class.java,
                        R.layout.model_chat_incoming_voice_message,
                        OutgoingAudioViewHolder::class.java,
                        R.layout.model_chat_outcoming_voice_message,
                        object : MessageHolders.ContentChecker<Message> {
                            // ChatKit uses the audio holders only for type 1 messages with a
                            // non-empty voice URL; others fall back to default holders.
                            override fun hasContentFor(message: Message, type: Byte): Boolean {
                                return type == "1".toByte() && !message.voice?.url.isNullOrEmpty()
                            }
                        }
                )
    }

    private fun loadMoreMessages(page: Int, totalItemsCount: Int) {
        // Without loaded history there is no cursor, so paging does nothing.
        if (messages.isNotEmpty()) {
            val previousMessage = messages.last().messageModel
            // The request asks for messages before the createdAt of the last loaded message within
            // the current chat.
            val request = LoadMoreMessageModel(currentChatId, previousMessage?.createdAt)
            ChatSocketManager.loadMoreMessages(request) { data, error, outcome ->
                when (outcome) {
                    Outcome.Success -> {
                        data?.let {
                            val newMessages = toMessageList(it.data)
                            // An empty page leaves both the list and the adapter unchanged.
                            if (newMessages.isNotEmpty()) {
                                messages.addAll(newMessages)
                                messagesAdapter.addToEnd(newMessages, false)
                            }
                        }
                    }
                    Outcome.Failure -> {
                        // handle error
                        handleErrorResponse(error, this)
                    }
                    else -> Unit
                }
            }
        }
    }

    private fun handleMessageClick(message: Message) {
        // Type "1" opens the audio player on the voice URL and type "2" opens the image viewer;
        // the !! throws a NullPointerException if that URL is absent.
        when (message.messageType) {
            "1" -> {
                val url = message.voice?.url!!
                AudioPlayerDialog.newInstance(url).
                        show(supportFragmentManager, AudioPlayerDialog.simpleClassName())
            }
            "2" -> {
                val imageUrl = message.imageUrl!!
                startActivityWithAnimation(ImageViewerActivity.newIntent(this, imageUrl))
            }
            else -> Unit
        }
    }

    private fun showVoiceRecorder() {
        // A null recording path uploads nothing; otherwise the audio is uploaded and its result
        // sent as message type "1".
        AudioRecordingDialog.newInstance { path, duration ->
            path?.let { fileTransferService.uploadAudio(it, createUploadListener("1")) }
        }.show(supportFragmentManager, AudioRecordingDialog.simpleClassName())
    }

    private fun handleAudioPermissionResult(outcome: Outcome) {
        when (outcome) {
            Outcome.Success -> showVoiceRecorder()
            Outcome.Failure -> showNegativeSnackBarRes(R.string.msg_permission_denied_for_audio_recording)
            else -> Unit
        }
    }

    override fun onMessage(data: MessageModel?, error: ErrorResponse?, outcome: Outcome) {
        when (outcome) {
            Outcome.Success -> {
                data?.let {
                    // When the stored background flag is set, a notification is raised that
                    // reopens this activity with CLEAR_TOP; the message is added to the list
                    // either way.
                    if (getBackgroundStateFromDB()) {
                        val message = getString(R.string.msg_new_customer_support_message)
                        NotificationHelper.showClass(
                                this, message, ChatSupportActivity::class.java, NotificationHelper.LaunchFlags.CLEAR_TOP)
                    }
                    messagesAdapter.addToStart(Message(it), true)
                }
            }
            Outcome.Failure -> handleErrorResponse(error, this)
            else -> Unit
        }
    }

    override fun onDestroy() {
        // Re-enables push chat dialogs, leaves the chat with whatever id the join set, drops
        // socket listeners and cancels a pending delayed join before the base teardown.
        PushHandler.setChatDialogEnabled(true)
        ChatSocketManager.apply {
            leaveSupport(currentChatId)
            clearListeners()
        }
        PushManager.stopDelayed()
        super.onDestroy()
    }
}
