/*
 * Declares the backend's HTTP endpoints as suspend functions, from which Retrofit builds a working
 * client at runtime using the annotations. Each path is relative, so it is resolved against the
 * base URL of the Retrofit instance, which must end in a slash. Methods that return a data type
 * hand back the decoded body and throw HttpException on a non-2xx status. Methods that return
 * Response<Unit> hand back the status instead of throwing, and ResponseBody methods return the raw
 * file content. Several URLs are reached by more than one method, and those methods differ only in
 * the body type they send.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.json.JsonObject
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Every method here suspends rather than blocking, so callers must run inside a coroutine.
 */
interface IngatApi {
    /**
     * The since parameter is non-nullable, so every sync request carries it, URL-encoded by
     * Retrofit.
     */
    @GET("api/v1/sync")
    suspend fun sync(@Query("since") since: String): SyncResponse

    /**
     * This is a PUT to the fixed me path, so the body replaces the owner record rather than
     * patching it.
     */
    @PUT("api/v1/recipients/me")
    suspend fun setOwner(@Body body: OwnerBody): PersonDTO

    @POST("api/v1/recipients")
    suspend fun createPerson(@Body body: PersonBody): PersonDTO

    /**
     * updatePerson and patchPerson share this URL. PersonBody sends whatever that class
     * serializes, while the JsonObject variant sends exactly the keys put into it, so one field
     * can change without resending the others.
     */
    @PATCH("api/v1/recipients/{id}")
    suspend fun updatePerson(@Path("id") id: String, @Body body: PersonBody): PersonDTO

    /** PATCH with an arbitrary subset of fields. */
    @PATCH("api/v1/recipients/{id}")
    suspend fun patchPerson(@Path("id") id: String, @Body body: JsonObject): PersonDTO

    /**
     * Because it returns Response<Unit>, a failed delete does not throw, so callers must check
     * isSuccessful themselves.
     */
    @DELETE("api/v1/recipients/{id}")
    suspend fun deletePerson(@Path("id") id: String): Response<Unit>

    @POST("api/v1/recipients/{id}/invite")
    suspend fun invitePerson(@Path("id") id: String): InviteResult

    @POST("api/v1/recipients/{id}/activate")
    suspend fun activatePerson(@Path("id") id: String): PersonDTO

    // — Groups —

    @POST("api/v1/groups")
    suspend fun createGroup(@Body body: GroupBody): GroupDTO

    @PATCH("api/v1/groups/{id}")
    suspend fun updateGroup(@Path("id") id: String, @Body body: GroupBody): GroupDTO

    /**
     * This has the same Response<Unit> contract as deletePerson, so callers must check the status.
     */
    @DELETE("api/v1/groups/{id}")
    suspend fun deleteGroup(@Path("id") id: String): Response<Unit>

    // — Favourite lists —

    @GET("api/v1/favourites")
    suspend fun favourites(): List<FavouriteDTO>

    @POST("api/v1/favourites")
    suspend fun createFavourite(@Body body: FavouriteBody): FavouriteDTO

    @DELETE("api/v1/favourites/{id}")
    suspend fun deleteFavourite(@Path("id") id: String): Response<Unit>

    @POST("api/v1/reminders")
    suspend fun createReminder(@Body body: CreateReminderBody): ReminderDTO

    @POST("api/v1/reminders/{id}/skip")
    suspend fun skipOccurrence(@Path("id") id: String): ReminderDTO

    @POST("api/v1/reminders/{id}/detach")
    suspend fun detachOccurrence(@Path("id") id: String): DetachResultDTO

    /**
     * Both path values are substituted and URL-encoded separately, reminder id first and then
     * recipient id.
     */
    @POST("api/v1/reminders/{id}/recipients/{recipientId}/nudge")
    suspend fun nudgeRecipient(@Path("id") id: String, @Path("recipientId") recipientId: String): ReminderDTO

    @POST("api/v1/reminders/{id}/recipients/{recipientId}/done")
    suspend fun markRecipientDone(@Path("id") id: String, @Path("recipientId") recipientId: String): ReminderDTO

    /** Patch the given fields of a reminder. */
    @PATCH("api/v1/reminders/{id}")
    suspend fun updateReminder(@Path("id") id: String, @Body fields: JsonObject): ReminderDTO

    @POST("api/v1/reminders/{id}/close")
    suspend fun closeReminder(@Path("id") id: String): ReminderDTO

    /**
     * A non-2xx reply comes back inside the Response rather than as an exception.
     */
    @DELETE("api/v1/reminders/{id}")
    suspend fun deleteReminder(@Path("id") id: String): Response<Unit>

    // — Account —

    @GET("api/v1/accounts/me")
    suspend fun account(): AccountDTO

    /**
     * Three methods PATCH accounts/me with different body types, and the fields changed depend on
     * what each body serializes.
     */
    @PATCH("api/v1/accounts/me")
    @Suppress("unused")
    suspend fun updateAccount(@Body body: AccountPatch): AccountDTO

    @PATCH("api/v1/accounts/me")
    suspend fun patchAccount(@Body body: JsonObject): AccountDTO

    /**
     * This targets the same account URL as patchAccount but with a typed settings body.
     */
    @PATCH("api/v1/accounts/me")
    suspend fun updateAgenda(@Body body: AgendaSettingsBody): AccountDTO

    // — Devices —

    @GET("api/v1/devices/me")
    suspend fun me(): DeviceDTO

    // — Agenda —

    @PUT("api/v1/agenda/events")
    suspend fun pushAgenda(@Body body: AgendaPushBody): Response<Unit>

    // — Support questions —

    @GET("api/v1/support")
    suspend fun myQuestions(): List<SupportDTO>

    @POST("api/v1/support")
    suspend fun ask(@Body body: TextBody): SupportDTO

    @DELETE("api/v1/support/{id}")
    suspend fun deleteQuestion(@Path("id") id: String): Response<Unit>

    // — Reminder templates —

    @GET("api/v1/templates")
    @Suppress("unused")
    suspend fun templates(): List<TemplateDTO>

    // — Reporting —

    @GET("api/v1/reports/monthly")
    @Suppress("unused")
    suspend fun monthlyReport(@Query("month") month: String): MonthlyReportDTO

    @GET("api/v1/reports/monthly.pdf")
    @Suppress("unused")
    suspend fun monthlyPdf(@Query("month") month: String): ResponseBody

    /** Date-range statements between [from] and [to]. */
    @GET("api/v1/reports/messages.csv")
    @Suppress("unused")
    suspend fun messagesCsv(@Query("from") from: String, @Query("to") to: String): ResponseBody

    @GET("api/v1/reports/messages.pdf")
    @Suppress("unused")
    suspend fun messagesPdf(@Query("from") from: String, @Query("to") to: String): ResponseBody

    // — Coupons / pricing —

    @GET("api/v1/pricing")
    @Suppress("unused")
    suspend fun pricing(): List<PlanPriceDTO>

    @POST("api/v1/coupons/redeem")
    @Suppress("unused")
    suspend fun redeemCoupon(@Body body: CodeBody): DiscountDTO

    // — Admin console —

    @GET("api/v1/admin/accounts")
    @Suppress("unused")
    suspend fun adminOverview(): AdminOverviewDTO

    @GET("api/v1/admin/accounts/{id}")
    @Suppress("unused")
    suspend fun adminAccount(@Path("id") id: String): AdminAccountDetailDTO

    /**
     * days is sent as the decimal text of the Int, for example days=7.
     */
    @GET("api/v1/admin/delivery-health")
    @Suppress("unused")
    suspend fun adminDeliveryHealth(@Query("days") days: Int): DeliveryHealthDTO

    @GET("api/v1/admin/support")
    @Suppress("unused")
    suspend fun adminSupport(): List<AdminSupportDTO>

    @POST("api/v1/admin/support/{id}/reply")
    @Suppress("unused")
    suspend fun adminReply(@Path("id") id: String, @Body body: TextBody): AdminSupportDTO

    @GET("api/v1/admin/coupons")
    @Suppress("unused")
    suspend fun adminCoupons(): List<CouponDTO>

    @POST("api/v1/admin/coupons")
    @Suppress("unused")
    suspend fun adminCreateCoupon(@Body body: CouponBody): CouponDTO

    @PUT("api/v1/admin/pricing/{plan}")
    @Suppress("unused")
    suspend fun adminUpdatePrice(@Path("plan") plan: String, @Body body: PlanPricePatch): PlanPriceDTO

    /**
     * Retrofit omits any query parameter whose value is null, so calling with no arguments sends
     * no filters, and passing only name sends just that one.
     */
    @GET("api/v1/admin/orders")
    @Suppress("unused")
    suspend fun adminOrders(
        @Query("from") from: String? = null,
        @Query("to") to: String? = null,
        @Query("name") name: String? = null,
    ): AdminOrdersDTO

    /**
     * This takes the same three optional filters as adminOrders but returns the CSV body unparsed.
     */
    @GET("api/v1/admin/orders.csv")
    @Suppress("unused")
    suspend fun adminOrdersCsv(
        @Query("from") from: String? = null,
        @Query("to") to: String? = null,
        @Query("name") name: String? = null,
    ): ResponseBody

    @GET("api/v1/admin/support.csv")
    @Suppress("unused")
    suspend fun adminSupportCsv(): ResponseBody

    /**
     * The coupon id travels only in the path, while ActiveBody makes up the whole request body.
     */
    @PATCH("api/v1/admin/coupons/{id}")
    @Suppress("unused")
    suspend fun adminSetCoupon(@Path("id") id: String, @Body body: ActiveBody): CouponDTO
}
