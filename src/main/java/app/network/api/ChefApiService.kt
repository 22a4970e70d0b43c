/*
 * Declares the Retrofit endpoints the app uses to reach its backend: user profile and status,
 * foods and their options, orders and their events, order counts, config, OTP login and logout.
 * Each method only builds a Call, and nothing is sent until the caller runs execute or enqueue; a
 * Call can run only once. Several methods share one endpoint and differ only in the query keys
 * they send, such as three GETs on /api/v3/foods and three on /api/v3/orders. Defaults that call
 * getCurrentUserId() are worked out again at every call, not fixed when the service is created.
 */
package app.network.api

import app.ui.extensions.getCurrentUserId
import com.raldano.tmmmtchef.db.CancelReasonModel
import com.raldano.tmmmtchef.db.UserDbModel
import com.raldano.tmmmtchef.logging.SlackModel
import com.raldano.tmmmtchef.model.LiteOrderModel
import com.raldano.tmmmtchef.model.LogConfiguration
import com.raldano.tmmmtchef.model.OrderCountModel
import com.raldano.tmmmtchef.model.OrderModel
import com.raldano.tmmmtchef.model.PingResultModel
import com.raldano.tmmmtchef.model.ProductsModelForSep
import com.raldano.tmmmtchef.model.RamadanModel
import com.raldano.tmmmtchef.model.RattingInputModel
import com.raldano.tmmmtchef.model.Service
import com.raldano.tmmmtchef.model.ServiceModeApiModel
import com.raldano.tmmmtchef.model.StatusEventModel
import com.raldano.tmmmtchef.model.UserModel
import com.raldano.tmmmtchef.model.UserVerificationModel
import com.raldano.tmmmtchef.model.VersionModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

// Retrofit Interface
interface ChefApiService {

    @GET
    fun getFromUrl(@Url url: String): Call<Any>

    @GET("/api/v3/cancelReasons")
    fun getCancelReasons(): Call<Service<List<CancelReasonModel>>>

    @FormUrlEncoded
    @POST("/api/v1/user/edit/{pkid}")
    fun updateUserStatus(
        @Path("pkid") pkid: String,
        @Field("status") status: String
    ): Call<Service<Any>>

    /**
     * Shares the profile PATCH with updateLanguage, and each sends only its own field. pkid comes
     * last with a default, so callers can pass just the flag.
     */
    @FormUrlEncoded
    @PATCH("/api/v3/users/{pkid}/profile")
    fun updateAutoPrintOption(
        @Field("isAutoPrint") isAutoPrint: Boolean, @Path("pkid") pkid: String = getCurrentUserId()
    ): Call<Any>

    /**
     * Same endpoint as getProducts and getProductList. Here the defaults request only a count of
     * foods with isFoodOpen=false, which is why the result is an untyped Service<Any>. A null
     * storeCode is left out of the query rather than sent empty.
     */
    @GET("/api/v3/foods")
    fun getClosedProductsCount(
        @Query("storeCode") storeCode: String?,
        @Query("userType") userType: String = "RES-CHEF",
        @Query("countOnly") countOnly: Boolean = true,
        @Query("isFoodOpen") isFoodOpen: Boolean = false
    ): Call<Service<Any>>

    /**
     * A null id makes Retrofit throw while building the request, because path values may not be
     * null. A null isAvailable is just left out of the form.
     */
    @FormUrlEncoded
    @PATCH("/api/v3/foods/{id}")
    fun updateProductAvailability(
        @Path("id") id: String?, @Field("isAvailable") isAvailable: Boolean?
    ): Call<List<ProductsModelForSep>>

    /**
     * The event query is fixed in the path string, and Retrofit keeps it next to the orderId path
     * value. The rating is sent as the body through the configured converter.
     */
    @POST("/api/v3/orders/{orderId}?event=postDelivery")
    fun submitRating(
        @Path("orderId") orderId: String, @Body ratingInput: RattingInputModel
    ): Call<Service<Any>>

    /**
     * This path has no leading slash, so it resolves under the base URL's own path. The /api/...
     * routes resolve from the host root instead.
     */
    @GET("api/v1/utils/servicemode")
    fun getSocketStatusNode(
        @Query("appCode") appCode: String = "ac", @Query("versionCode") versionCode: Int = 93
    ): Call<ServiceModeApiModel>

    @GET("/api/v3/users/{pkid}/chefProfile")
    fun getUserStatus(
        @Path("pkid") pkid: String, @Query("durationOfHistory") durationOfHistory: String = "1D"
    ): Call<UserModel>

    /**
     * Each nullable query is omitted when null, so one method serves both filtered and unfiltered
     * listings. chefPkid and orderStatus are always sent.
     */
    @GET("/api/v3/orders")
    fun getOrders(
        @Query("chefPkid") chefPkid: String,
        @Query("orderStatus") orderStatus: String,
        @Query("productStatus") productStatus: String?,
        @Query("type") type: String?,
        @Query("page") page: Int?,
        @Query("count") count: Int?,
        @Query("subType") subType: String?
    ): Call<Service<ArrayList<OrderModel>>>

    @GET("/api/v3/config/user/{pkid}/ping")
    fun chefPingService(@Path("pkid") pkid: String = getCurrentUserId()): Call<PingResultModel>

    @GET("/api/v3/foods")
    fun getProducts(
        @Query("storeCode") storeCode: String?, @Query("userType") userType: String
    ): Call<Service<ArrayList<ProductsModelForSep>>>

    @GET("/api/v3/orders/{orderId}")
    fun getOrderById(@Path("orderId") orderId: String?): Call<OrderModel>

    @GET("/api/v3/orders")
    fun searchOrders(
        @Query("search") search: String = "_id",
        @Query("searchValue") searchValue: String,
        @Query("chefPkid") chefPkid: String,
        @Query("durationOfHistory") durationOfHistory: String = "1D"
    ): Call<Service<ArrayList<LiteOrderModel>>>

    /**
     * products is a path segment, so the URL becomes /api/v3/orders/{orderId}/{products}. All item
     * data goes as form strings, and a null item is dropped. updateOrderProductOption sends the
     * same fields with PATCH on one more segment.
     */
    @FormUrlEncoded
    @PUT("/api/v3/orders/{orderId}/{products}")
    fun updateOrderProduct(
        @Path("orderId") orderId: String?,
        @Path("products") products: String,
        @Field("item") item: String?,
        @Field("productNote") productNote: String,
        @Field("quantity") quantity: String,
        @Field("productCost") productCost: String,
        @Field("option") option: String,
        @Field("meal") meal: String
    ): Call<Any>

    /**
     * No leading slash, so this resolves relative to the base URL's path, as sendOtp does too.
     */
    @POST("api/v1/verifyotp")
    fun verifyOtp(@Body userVerification: UserVerificationModel): Call<Service<UserDbModel>>

    @POST
    fun sendSlackMessage(
        @Url url: String = "https://hooks.slack.com/services/WEBHOOK_PLACEHOLDER",
        @Body model: SlackModel
    ): Call<Any>

    /**
     * page and count default to 0, and those zeros are still sent. Only an explicit null omits
     * them, as with searchValue.
     */
    @GET("/api/v3/foods")
    fun getProductList(
        @Query("storeCode") storeCode: String?,
        @Query("userType") userType: String,
        @Query("page") page: Int? = 0,
        @Query("count") count: Int? = 0,
        @Query("searchValue") searchValue: String? = null,
        @Query("search") search: String = "name"
    ): Call<Service<ArrayList<ProductsModelForSep>>>

    /**
     * Shares /orders/counts with getOrdersCountForDelivered. A null createdAt is left out, so the
     * default call sends only chefPkid.
     */
    @GET("/api/v3/orders/counts")
    fun getCurrentAndCommutingOrdersCount(
        @Query("chefPkid") chefPkid: String = getCurrentUserId(), @Query("createdAt") createdAt: String? = null
    ): Call<Service<OrderCountModel>>

    @FormUrlEncoded
    @PATCH("/api/v3/orders/{orderId}/{products}/{product_id_or_index}")
    fun updateOrderProductOption(
        @Path("orderId") orderId: String?,
        @Path("products") products: String,
        @Path("product_id_or_index") product_id_or_index: String,
        @Field("item") item: String?,
        @Field("productNote") productNote: String,
        @Field("quantity") quantity: String,
        @Field("productCost") productCost: String,
        @Field("option") option: String,
        @Field("meal") meal: String
    ): Call<Any>

    @GET("/api/v1/user/mobile/{pkid}")
    fun getRamadanStatus(@Path("pkid") pkid: String): Call<Service<RamadanModel>>

    @GET("/api/v3/config/user/{pkid}/LOG")
    fun getLogConfiguration(@Path("pkid") pkid: String = getCurrentUserId()): Call<LogConfiguration>

    /**
     * reason and cancellationText default to null and are then left out of the form. An accept
     * call therefore needs only pkid, orderId and isAccept.
     */
    @FormUrlEncoded
    @POST("/api/v3/orders?event=restaurentAccept")
    fun getOrderAccept(
        @Field("pkid") pkid: String,
        @Field("orderId") orderId: String?,
        @Field("isAccept") isAccept: String,
        @Field("reason") reason: String? = null,
        @Field("cancellationText") cancellationText: String? = null
    ): Call<Service<Any>>

    @PATCH("/api/v3/users/{pkid}/lastSeen")
    fun updateLastSeen(@Path("pkid") pkid: String = getCurrentUserId()): Call<Any>

    @GET("/api/v3/orders/counts")
    fun getOrdersCountForDelivered(
        @Query("chefPkid") chefPkid: String = getCurrentUserId(),
        @Query("durationOfHistory") durationOfHistory: String? = null,
        @Query("createdAt") createdAt: String? = null
    ): Call<Service<OrderCountModel>>

    @FormUrlEncoded
    @POST("/api/v1/logout")
    fun logout(
        @Field("pkid") pkid: String,
        @Field("sessionId") sessionId: String?
    ): Call<Service<Any>>

    @FormUrlEncoded
    @PATCH("/api/v3/users/{pkid}/profile")
    fun updateLanguage(
        @Path("pkid") pkid: String, @Field("lang") lang: String
    ): Call<Any>

    @GET("/api/v3/foods/{productId}")
    fun getProduct(@Path("productId") productId: String?): Call<ProductsModelForSep>

    @GET
    fun fetchFromUrl(@Url url: String): Call<Service<Any>>

    @FormUrlEncoded
    @POST("/api/v3/orders?event=restaurentEvents")
    fun postRestaurantEvent(
        @Field("pkid") pkid: String, @Field("orderId") orderId: String, @Field("eventAlias") eventAlias: String
    ): Call<Service<Any>>

    /**
     * The Kotlin parameter userId goes out under the form key pkid. All four fields are non-null,
     * so every cancel sends all of them.
     */
    @FormUrlEncoded
    @POST("/api/v3/orders?event=cancelOrder")
    fun cancelOrder(
        @Field("pkid") userId: String,
        @Field("orderId") orderId: String,
        @Field("reason") reason: String,
        @Field("cancellationText") cancellationText: String
    ): Call<Service<Any>>

    @FormUrlEncoded
    @PATCH("/api/v1/customer/{pkid}/device")
    fun updateDeviceId(
        @Field("deviceId") deviceId: String, @Path("pkid") pkid: String = getCurrentUserId()
    ): Call<Service<Any>>

    /**
     * One request mixes a form field, two path segments and two queries. The template puts
     * productId before optionId, whatever the parameter order. A null action drops that query,
     * while a null id fails during request building.
     */
    @FormUrlEncoded
    @PATCH("/api/v3/foods/{productId}/toggleoptions/{optionId}")
    fun toggleOptions(
        @Field("valueId") valueId: String?,
        @Path("optionId") optionId: String?,
        @Path("productId") productId: String?,
        @Query("action") action: Boolean?,
        @Query("operation") operation: String = "values"
    ): Call<Service<Any>>

    /**
     * DELETE carries no form body here, so the option is named only by the three path segments.
     */
    @DELETE("/api/v3/orders/{orderId}/{products}/{product_id_or_index}")
    fun deleteProductOption(
        @Path("orderId") orderId: String?, @Path("products") products: String, @Path("product_id_or_index") product_id_or_index: String
    ): Call<Service<Any>>

    @GET("/api/v1/appversion/ac")
    fun getAppVersion(): Call<Service<VersionModel>>

    /**
     * Every filter is optional, and null ones are dropped. page and count default to 0 and
     * selectParticularKeys to false, and these are sent. So a call with no arguments still carries
     * page=0, count=0 and selectParticularKeys=false.
     */
    @GET("/api/v3/orders")
    fun fetchLiteOrders(
        @Query("chefPkid") chefPkid: String? = null,
        @Query("tab") tab: String? = null,
        @Query("page") page: Int? = 0,
        @Query("count") count: Int? = 0,
        @Query("subType") subType: String? = null,
        @Query("durationOfHistory") durationOfHistory: String? = null,
        @Query("createdAt") createdAt: String? = null,
        @Query("productStatus") productStatus: String? = null,
        @Query("selectParticularKeys") selectParticularKeys: Boolean? = false,
        @Query("selectValues") selectValues: String? = null
    ): Call<Service<ArrayList<LiteOrderModel>>>

    /**
     * Relative path without a leading slash, unlike most routes here. The status event is sent as
     * the body through the converter.
     */
    @PATCH("api/v3/orders/{orderId}/recordStatus")
    fun updateOrderStatus(
        @Path("orderId") orderId: String, @Body statusEvent: StatusEventModel
    ): Call<Any>

    @FormUrlEncoded
    @POST("api/v1/sms/sendotp")
    fun sendOtp(@Field("to") to: String): Call<Service<Any>>
}
