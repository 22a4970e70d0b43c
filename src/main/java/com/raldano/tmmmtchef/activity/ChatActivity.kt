/*
 * Runs the chat for one order: it sends and shows text, picture, voice and location messages
 * through ChatSocketManager. onCreate prepares the list and input, then initChat joins the chat
 * and stores the conversationId that later sends, paging and leaveChat reuse. Each attachment goes
 * through a permission check, then the picker or recorder, then an S3 upload. The upload callback
 * sends the returned url as a message of type "2" (picture) or "1" (voice), and a picked location
 * is sent as "latitude,longitude" with type "3". Incoming messages and typing state come through
 * listeners registered in onResume, and onDestroy leaves the chat and clears them.
 */
package com.raldano.tmmmtchef.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import app.common.enums.Outcome
import app.common.enums.Permission
import app.viewholder.IncomingAudioViewHolder
import app.viewholder.OutgoingAudioViewHolder
import app.intent.ImagePicker
import app.intent.ImagePicker.CaptureType
import app.intent.NotificationHelper
import app.intent.PermissionHelper
import app.place.Place
import com.orhanobut.logger.Logger
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.stfalcon.chatkit.commons.ImageLoader
import com.stfalcon.chatkit.messages.MessageHolders
import com.stfalcon.chatkit.messages.MessagesListAdapter
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.db.UserDbModel
import com.raldano.tmmmtchef.db.getBackgroundStateFromDB
import com.raldano.tmmmtchef.db.getUserProfileFromDB
import com.raldano.tmmmtchef.db.saveOrderBadgeToDB
import com.raldano.tmmmtchef.dialog.AttachmentTypeDialog
import com.raldano.tmmmtchef.dialog.AudioPlayerDialog
import com.raldano.tmmmtchef.dialog.AudioRecordingDialog
import com.raldano.tmmmtchef.model.ErrorResponse
import com.raldano.tmmmtchef.model.LoadMoreMessageModel
import com.raldano.tmmmtchef.model.Message
import com.raldano.tmmmtchef.model.MessageModel
import com.raldano.tmmmtchef.service.ChatSocketManager
import com.raldano.tmmmtchef.service.S3MediaUploader
import app.ui.extensions.handleErrorResponse
import app.ui.extensions.simpleClassName
import app.ui.extensions.runDelayed
import app.ui.extensions.setGone
import app.ui.extensions.setVisible
import app.ui.extensions.showProgressDialog
import app.ui.extensions.showSomethingWrongToast
import app.ui.extensions.showNegativeSnackBarRes
import app.ui.extensions.startActivityWithAnimation
import app.ui.extensions.startClassForResultWithAnimation
import app.ui.extensions.dismissProgress
import app.ui.extensions.openLocationInMaps
import app.ui.extensions.hideFromTop
import app.ui.extensions.fadeIn
import kotlinx.android.synthetic.main.activity_chat_with_customer.*
import push.manager.PushManager
import java.io.File

/**
 * The three permission codes are matched in onRequestPermissionsResult to resume the action that
 * asked for them. RC_LOCATION_PICKER is matched in onActivityResult.
 */
internal const val PERMISSION_CAMERA = 3300
internal const val PERMISSION_GALLERY = 3355
internal const val PERMISSION_VOICE = 3344
private const val RC_LOCATION_PICKER = 3366

class ChatActivity : BaseActivity(),
    ChatSocketManager.MessageListener, ChatSocketManager.TypingListener {

    /**
     * Stays null until joinChat succeeds. Messages, paging requests and leaveChat sent before then
     * carry null.
     */
    private var conversationId: String? = null

    /**
     * Lazy, so the extra is read on first use rather than during construction. It goes to joinChat
     * and into every outgoing MessageModel, together with userPkid.
     */
    private val orderId by lazy { intent.getStringExtra("key.order.id") }

    private val userPkid by lazy { intent.getStringExtra("key.user.pkid") }

    /**
     * orEmpty lets returnToHomeIfNeeded compare safely when the extra is absent.
     */
    private val navigatePage by lazy {
        intent.getStringExtra("key.navigate.page").orEmpty()
    }

    /**
     * Read once when the activity is constructed. A null profile makes the sender id and name the
     * string "null", because toString is called on a nullable value.
     */
    private val userProfile: UserDbModel? = getUserProfileFromDB()

    private val imagePicker: ImagePicker by lazy { ImagePicker(this) }

    private val fileTransferService by lazy { S3MediaUploader.get(this) }

    private val permissionChecker by lazy { PermissionHelper(this) }

    /**
     * Holds only the history from joinChat and the paged results; sent and received messages go
     * straight to the adapter. loadMoreMessages uses the last element here as its paging cursor.
     */
    private val messages = ArrayList<Message>()

    /**
     * The sender id tells the adapter which messages are outgoing. The adapter is first created in
     * setupMessageList, along with the voice holders.
     */
    private val messagesAdapter by lazy {
        MessagesListAdapter<Message>(userProfile?.pkid.toString(), createMessageHolders(), imageLoader)
    }

    /**
     * Every image is resized to 800 by 600 and center cropped by Glide before it is shown.
     */
    private val imageLoader by lazy {
        ImageLoader { imageView, url, _ ->
            Glide.with(this).load(url).apply(RequestOptions().override(800, 600).centerCrop())
                .into(imageView)
        }
    }

    /**
     * With camera and storage already granted it opens the camera at once. Otherwise the system
     * request is made only if the user taps Allow in the rationale dialog, and the answer returns
     * through onRequestPermissionsResult under PERMISSION_CAMERA.
     */
    private fun checkCameraPermission() {
        if (permissionChecker.hasPermissions(Permission.CAMERA, Permission.STORAGE))
            imagePicker.capture(CaptureType.CAMERA)
        else
            showPermissionRationale(R.string.msg_permission_request_for_camera) {
                permissionChecker.requestPermissionsIfNeeded(
                    PERMISSION_CAMERA,
                    Permission.CAMERA,
                    Permission.STORAGE
                )
            }
    }

    /**
     * Same pattern as the camera check, but the gallery needs only storage.
     */
    private fun checkGalleryPermission() {
        if (permissionChecker.hasPermissions(Permission.STORAGE))
            imagePicker.capture(CaptureType.GALLERY)
        else
            showPermissionRationale(R.string.msg_permission_request_for_gallery) {
                permissionChecker
                    .requestPermissionsIfNeeded(PERMISSION_GALLERY, Permission.STORAGE)
            }
    }

    /**
     * Recording needs both storage and microphone access; once granted,
     * handleVoicePermissionResult starts recording.
     */
    private fun checkVoicePermission() {
        if (permissionChecker.hasPermissions(Permission.STORAGE, Permission.RECORD_AUDIO))
            startVoiceRecording()
        else
            showPermissionRationale(R.string.msg_permission_request_for_voice) {
                permissionChecker
                    .requestPermissionsIfNeeded(
                        PERMISSION_VOICE,
                        Permission.STORAGE,
                        Permission.RECORD_AUDIO
                    )
            }
    }

    /**
     * The progress dialog is dismissed after 8 seconds even if joinChat never answers, so the
     * screen cannot stay blocked. The join is scheduled through PushManager under this class name,
     * and onDestroy stops it with stopDelayed. On success the history goes to the local list and
     * to the adapter end with the reverse flag off.
     */
    private fun initChat() {
        showProgressDialog()
        runDelayed(8000L) { dismissProgress() }
        PushManager.delayed(ChatActivity::class.java.simpleName) {
            ChatSocketManager.joinChat(orderId, userPkid) { chat, errors, outcome ->
                dismissProgress()
                when (outcome) {
                    Outcome.Success -> if (chat != null) {
                        conversationId = chat.conversationId
                        messages.addAll(toMessageList(chat.messages))
                        messagesAdapter.addToEnd(messages, false)
                    }
                    Outcome.Failure -> handleErrorResponse(errors, this)
                }
            }
        }
    }

    /**
     * The dialog reports the chosen type back through attachmentListener.
     */
    private fun showAttachmentDialog() {
        AttachmentTypeDialog.create(customerSupport = false, attachmentListener())
            .show(supportFragmentManager, AttachmentTypeDialog.simpleClassName())
    }

    /**
     * Decline has no handler, so it only closes the dialog and nothing is requested.
     */
    private fun showPermissionRationale(@StringRes messageRes: Int, onAllow: () -> Unit) {
        AlertDialog.Builder(this).apply {
            setMessage(getString(messageRes))
            setPositiveButton(R.string.str_allow) { _, _ -> onAllow.invoke() }
            setNegativeButton(R.string.str_decline, null)
        }
            .show()
    }

    /**
     * Camera, file and voice each go through their permission check first. Location opens
     * AddressPickerActivity, and its answer arrives in onActivityResult under RC_LOCATION_PICKER.
     */
    private fun attachmentListener(): (AttachmentTypeDialog.AttachmentType) -> Unit =
        { attachmentType: AttachmentTypeDialog.AttachmentType ->
            when (attachmentType) {
                AttachmentTypeDialog.AttachmentType.CAMERA -> checkCameraPermission()
                AttachmentTypeDialog.AttachmentType.FILE -> checkGalleryPermission()
                AttachmentTypeDialog.AttachmentType.VOICE -> checkVoicePermission()
                AttachmentTypeDialog.AttachmentType.LOCATION -> {
                    startClassForResultWithAnimation(AddressPickerActivity::class.java, RC_LOCATION_PICKER)
                }
            }

        }

    /**
     * Calls that report zero uploaded bytes are skipped, which leaves the bar unchanged. On API 24
     * and later the bar animates to the new value.
     */
    private fun updateUploadProgress(uploadedBytes: Long, totalBytes: Long) {
        if (uploadedBytes != 0L) {
            // Worked example: uploadedBytes 300 and totalBytes 1200 give 300 / 1200 * 100 = 25.
            val percentage = (uploadedBytes.toDouble() / totalBytes * 100).toInt()
            Logger.e("uploaded: $uploadedBytes, total: $totalBytes, percentage: $percentage, $percentage")

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uiPbTransferProgress.setProgress(percentage, true)
            } else
                uiPbTransferProgress.progress = percentage
        }

    }

    /**
     * A null list gives an empty result, so callers can addAll without a null check.
     */
    private fun toMessageList(messages: List<MessageModel>?): List<Message> {
        val list: ArrayList<Message> = ArrayList()
        messages?.forEach { list.add(Message(it)) }
        return list
    }

    private fun createMessageHolders() = MessageHolders().apply {
        // content type "1" is a voice message; it is only shown when it has a url
        registerContentType(
            "1".toByte(),
            IncomingAudioViewHolder::class.java,
            R.layout.model_chat_incoming_voice_message,
            OutgoingAudioViewHolder::class.java,
            R.layout.model_chat_outcoming_voice_message,
            MessageHolders.ContentChecker<Message> { message, type ->
                (type == "1".toByte()
                        && !message.voice?.url.isNullOrEmpty())
            }
        )
    }

    /**
     * messageType is captured in the closure, so one callback shape serves both audio ("1") and
     * pictures ("2"). Only COMPLETED sends a message, using the uploaded url. COMPLETED and FAILED
     * both reset the bar to 0 before hiding it, so the next upload starts from zero.
     */
    private fun createUploadCallback(messageType: String): (S3MediaUploader.TransferStatus, Long, Long, String) -> Unit =
        { status: S3MediaUploader.TransferStatus, uploadedBytes: Long, totalBytes: Long, url: String ->
            when (status) {
                S3MediaUploader.TransferStatus.STARTED -> {
                    uiPbTransferProgress.fadeIn()
                }
                S3MediaUploader.TransferStatus.IN_PROGRESS -> updateUploadProgress(uploadedBytes, totalBytes)
                S3MediaUploader.TransferStatus.COMPLETED -> {
                    uiPbTransferProgress.progress = 0
                    uiPbTransferProgress.hideFromTop()
                    sendMessage(url, messageType)
                }
                S3MediaUploader.TransferStatus.FAILED -> {
                    uiPbTransferProgress.progress = 0
                    uiPbTransferProgress.hideFromTop()
                    showSomethingWrongToast()
                }
            }
        }

    /**
     * A null file from the dialog sends nothing, and the duration argument is ignored.
     */
    private fun startVoiceRecording() {
        AudioRecordingDialog.newInstance { audioFile: File?, _: Long ->
            audioFile?.let {
                fileTransferService.uploadAudio(it, createUploadCallback("1"))
            }

        }.show(supportFragmentManager, AudioRecordingDialog.simpleClassName())
    }

    private fun setupMessageList() {
        uiMessagesList.setAdapter(messagesAdapter)
        // The bar stays hidden until an upload reports STARTED and fades it in.
        uiPbTransferProgress.setGone()
    }

    private fun setupInput() {
        // "0" is a plain text message
        uiMessageInput.setInputListener {
            // sendMessage's Boolean result is returned from the input listener, so a blank entry
            // is reported back to the input as not sent.
            sendMessage(it.toString(), "0")
        }

        uiMessageInput.setAttachmentsListener { showAttachmentDialog() }

        messagesAdapter.setOnMessageClickListener(MessagesListAdapter.OnMessageClickListener<Message> { message ->
            handleMessageClick(message)
        })
        // page and totalItemsCount are ignored; paging depends only on the local list.
        messagesAdapter.setLoadMoreListener(MessagesListAdapter.OnLoadMoreListener { page, totalItemsCount ->
            loadMoreMessages(page, totalItemsCount)
        })
    }

    /**
     * Nothing is requested while the list is empty, which is the case until the history arrives.
     * The cursor is the createdAt of the last loaded message. Results are appended to both the
     * list and the adapter, so the next request starts from the new last element.
     */
    private fun loadMoreMessages(page: Int, totalItemsCount: Int) {
        if (messages.isNotEmpty()) {
            val request = LoadMoreMessageModel(
                conversationId,
                messages.last().messageModel?.createdAt
            )
            ChatSocketManager.loadMoreMessages(request) { chat, errors, outcome ->
                when (outcome) {
                    Outcome.Success -> if (chat != null) {
                        val msgs = toMessageList(chat.data)
                        if (msgs.isNotEmpty()) {
                            messages.addAll(msgs)
                            messagesAdapter.addToEnd(msgs, false)
                        }
                    }
                    Outcome.Failure -> handleErrorResponse(errors, this)
                }
            }
        }
    }

    /**
     * Voice messages open the player and pictures open the viewer; both use !!, so a message of
     * that type without a url throws. Types not listed, such as text, do nothing.
     */
    private fun handleMessageClick(message: Message) {
        when (message.messageType) {
            "1" -> AudioPlayerDialog.newInstance(message.voice?.url!!)
                .show(supportFragmentManager, AudioPlayerDialog.simpleClassName())
            "2" ->
                startActivityWithAnimation(ImageViewerActivity.newIntent(this, message.imageUrl!!))
            "3" -> {
                // the body holds "latitude,longitude"
                openLocationInMaps(this, message.messageModel?.body ?: "0,0")
            }
        }
    }

    /**
     * Blank or whitespace-only bodies are rejected with false. true means the request was sent,
     * not that it was delivered. The message appears only when the server returns it, and it is
     * added at the start of the list with scrolling.
     */
    private fun sendMessage(body: String, messageType: String): Boolean {
        if (body.trim().isEmpty()) return false
        val message = MessageModel(
            body,
            messageType,
            userProfile?.pkid.toString(),
            userProfile?.name.toString(),
            conversationId,
            orderId,
            userPkid
        )
        ChatSocketManager.sendChatMessage(message) { msg, errors, outcome ->
            when (outcome) {
                Outcome.Success -> if (msg != null) {
                    messagesAdapter.addToStart(Message(msg), true)
                }
                Outcome.Failure -> handleErrorResponse(errors, this)
            }
        }
        return true
    }

    /**
     * While the background flag stored in the DB is set, a notification is also posted that
     * reopens this activity with CLEAR_TOP. The message is added to the list either way.
     */
    override fun onMessage(message: MessageModel?, errors: ErrorResponse?, outcome: Outcome) {
        when (outcome) {
            Outcome.Success -> if (message != null) {
                if (getBackgroundStateFromDB()) {
                    val messageToDisplay = getString(R.string.msg_new_customer_support_message)
                    NotificationHelper.showClass(
                        this,
                        messageToDisplay,
                        ChatActivity::class.java,
                        NotificationHelper.LaunchFlags.CLEAR_TOP
                    )
                }
                messagesAdapter.addToStart(Message(message), true)
            }
            Outcome.Failure -> handleErrorResponse(errors, this@ChatActivity)
        }
    }

    override fun onTyping(typing: Boolean) {
        // The subtitle acts as the typing indicator and is shown only while the other side is
        // typing.
        if (typing) uiTvSubtitle.setVisible() else uiTvSubtitle.setGone()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The place is sent as "latitude,longitude" text with type "3", the format
        // handleMessageClick reads back.
        if (requestCode == RC_LOCATION_PICKER && resultCode == Activity.RESULT_OK) {
            val place = data?.getParcelableExtra<Place>("key.place")
            sendMessage("${place?.latitude},${place?.longitude}", "3")
        }

        // Every result is also passed to imagePicker. When it yields a picture path, that file is
        // uploaded and the url is sent as type "2".
        imagePicker.onActivityResult(requestCode, resultCode, data) { path: String ->
            fileTransferService.uploadPicture(File(path), createUploadCallback("2"))
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The helper reduces the grant results to an Outcome per request code. Codes other than
        // these three are ignored.
        permissionChecker
            .onRequestPermissionsResult(requestCode, grantResults) { code, outcome ->
                when (code) {
                    PERMISSION_CAMERA -> handleCameraPermissionResult(outcome)
                    PERMISSION_GALLERY -> handleGalleryPermissionResult(outcome)
                    PERMISSION_VOICE -> handleVoicePermissionResult(outcome)
                }
            }
    }

    private fun handleVoicePermissionResult(outcome: Outcome) {
        when (outcome) {
            Outcome.Success -> startVoiceRecording()
            Outcome.Failure -> showNegativeSnackBarRes(R.string.msg_permission_denied_for_audio_recording)
        }
    }

    private fun handleCameraPermissionResult(outcome: Outcome) {
        when (outcome) {
            Outcome.Success -> imagePicker.capture(CaptureType.CAMERA)
            Outcome.Failure -> showNegativeSnackBarRes(R.string.msg_permission_denied_for_camera)
        }
    }

    private fun handleGalleryPermissionResult(outcome: Outcome) {
        when (outcome) {
            Outcome.Success -> imagePicker.capture(CaptureType.GALLERY)
            Outcome.Failure -> showNegativeSnackBarRes(R.string.msg_permission_denied_for_gallery)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_with_customer)
        setupToolbar(uiChatToolbar)
        // The list and input are set up before initChat, so the adapter exists when the history
        // arrives. The badge count for this order is then reset to 0.
        setupMessageList()
        setupInput()
        initChat()
        saveOrderBadgeToDB(0, orderId)
    }

    override fun onResume() {
        super.onResume()
        // Listeners are registered on every resume and removed only in onDestroy.
        ChatSocketManager.listenSavedMessages(this)
        ChatSocketManager.listenTyping(this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the normal back handling, a chat opened with the home navigation value starts
        // HomeActivity so the user does not leave the app.
        returnToHomeIfNeeded()
    }

    private fun returnToHomeIfNeeded() {
        if (navigatePage == "value.home.activity") {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        }
    }

    override fun onDestroy() {
        // The chat is left and the listeners are cleared before super.onDestroy, so no socket
        // callback reaches the destroyed activity. The pending delayed join is stopped as well.
        ChatSocketManager.leaveChat(conversationId)
        ChatSocketManager.clearListeners()
        PushManager.stopDelayed()
        super.onDestroy()
    }

}
