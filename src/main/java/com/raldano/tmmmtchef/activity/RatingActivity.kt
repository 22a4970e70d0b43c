/*
 * Shows an order's id and total cost, lets the user pick one of three star cards, and submits that
 * score for the order. The order id comes from the "key.order.id" intent extra. loadOrder fetches
 * the order and makes the submit button visible. The card click handlers store a score in
 * ratingScore. onSubmitClicked sends the score through submitRating only when a card has been
 * picked, and a successful submission closes the screen.
 */
package com.raldano.tmmmtchef.activity

import android.os.Bundle
import androidx.core.content.ContextCompat
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.model.RattingInputModel
import com.raldano.tmmmtchef.service.ApiModule
import app.common.enums.Outcome
import app.ui.extensions.doubleOrDefault
import app.ui.extensions.enqueue
import app.ui.extensions.formatDecimal
import app.ui.extensions.getCurrentUserId
import app.ui.extensions.handleErrorResponse
import app.ui.extensions.isNotNull
import app.ui.extensions.logDebug
import app.ui.extensions.setGone
import app.ui.extensions.setVisible
import app.ui.extensions.stringOrDefault
import app.ui.extensions.toast
import kotlinx.android.synthetic.main.activity_rating.*

class RatingActivity : BaseActivity() {

    // Starts at 0, which hasRatingSelected reads as nothing chosen; the select methods set it to
    // 1, 3 or 5.
    private var ratingScore : Int?=0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rating)
        bindClickListeners()
        loadOrder()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen as well as after onCreate, so the order details are
        // fetched again each time it resumes.
        loadOrder()
    }

    private fun loadOrder() {
        uiAnimationLoader.setVisible()
        // A missing extra becomes whatever stringOrDefault returns, and that value is still passed
        // to getOrderById.
        val orderId = intent.getStringExtra("key.order.id").stringOrDefault()
        ApiModule.secondaryApi.getOrderById(orderId).enqueue { output, error, outcome ->
            uiAnimationLoader.setGone()
            when(outcome){
                Outcome.Success -> {
                    output?.let {
                        // The submit button is made visible here, only after a successful load
                        // with a response body.
                        uiTvSubmitRatting.setVisible()
                        try{
                            // A null products object or cost is shown as the doubleOrDefault
                            // value, formatted by formatDecimal, with "SR" appended.
                            uiTvTotalCost.text = "${it.products?.totalCost.doubleOrDefault().formatDecimal()}SR"
                            uiTvOrderId.text = it._id
                            // Whether a rating user is present only changes the log message; the
                            // screen looks the same in both cases.
                            if(it.ratings?.user.isNotNull()){
                                logDebug("Already rated")
                            }else{
                                logDebug("Not Rated yet")
                            }
                        }catch (e : Exception){
                            logDebug(e.stackTrace.toString())
                        }
                    }
                }
                Outcome.Failure -> logDebug("GetOrderDetail Failed: ${error?.errorCode}")
            }
        }
    }

    private fun sendRating() {
        val userId = getCurrentUserId()
        val orderId = intent.getStringExtra("key.order.id").stringOrDefault()

        // Only the order id, user id and score are filled; the other four fields are sent as null.
        val body = RattingInputModel(
            orderId,
            userId,
            ratingScore,null,null,null,null
        )

        ApiModule.secondaryApi.submitRating(orderId,body).enqueue { output, error, outcome ->
            when(outcome){
                // The screen closes only when the success response carries a body.
                Outcome.Success -> output?.let {
                    navigateBack()
                }
                Outcome.Failure -> handleErrorResponse(error, this)
            }
        }
    }

    private fun navigateBack(){
        onBackPressed()
        finish()
    }

    private fun selectThreeStars(){
        firstStar.setCardBackgroundColor(ContextCompat.getColor(this,R.color.white))
        thirdStar.setCardBackgroundColor(ContextCompat.getColor(this,R.color.tmmt_yellow))
        fifthStar.setCardBackgroundColor(ContextCompat.getColor(this,R.color.white))
        ratingScore = 3
    }

    // Highlights firstStar and stores 5; each select method colors exactly one card yellow and the
    // other two white, so only the latest choice shows.
    private fun selectFiveStars(){
        firstStar.setCardBackgroundColor(ContextCompat.getColor(this,R.color.tmmt_yellow))
        thirdStar.setCardBackgroundColor(ContextCompat.getColor(this,R.color.white))
        fifthStar.setCardBackgroundColor(ContextCompat.getColor(this,R.color.white))
        ratingScore = 5
    }

    private fun selectOneStar(){
        firstStar.setCardBackgroundColor(ContextCompat.getColor(this,R.color.white))
        thirdStar.setCardBackgroundColor(ContextCompat.getColor(this,R.color.white))
        fifthStar.setCardBackgroundColor(ContextCompat.getColor(this,R.color.tmmt_yellow))
        ratingScore = 1
    }

    private fun bindClickListeners() {
        uiTvSubmitRatting.setOnClickListener {
            onSubmitClicked()
        }

        // The first card maps to 5, the third to 3 and the fifth to 1.
        firstStar.setOnClickListener {
            selectFiveStars()
        }
        thirdStar.setOnClickListener {
            selectThreeStars()
        }
        fifthStar.setOnClickListener {
            selectOneStar()
        }
    }

    private fun onSubmitClicked() {
        // Example: with no card tapped, ratingScore is still 0, so the alert toast shows and
        // nothing is sent.
        if(hasRatingSelected()){
            sendRating()
        }else{
            toast(getString(R.string.str_rating_alert))
        }
    }

    // A score of 0 means no rating card has been chosen yet
    private fun hasRatingSelected() = ratingScore == null || ratingScore != 0

}
