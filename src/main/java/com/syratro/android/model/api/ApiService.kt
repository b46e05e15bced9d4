/*
 * Declares the app's HTTP API as a Retrofit interface. Each method pairs one HTTP verb and path
 * with an RxJava Observable of a typed model, so callers get parsed responses instead of building
 * requests by hand. Most results come wrapped in BaseResponse, and list endpoints add
 * BasePageResponse inside it. Three methods take an @Url argument (launch config, remote file,
 * speechcraft index); they replace the base URL and parse the raw body with no BaseResponse
 * wrapper. Arguments travel mostly in the query string, even on POST and DELETE, with a few
 * form-encoded fields and raw RequestBody uploads. Several paths are declared more than once under
 * different names, argument types or result types, so one server contract can sit behind more than
 * one method.
 */
package com.syratro.android.model.api

import com.syratro.android.base.BasePageResponse
import com.syratro.android.base.BaseResponse
import com.syratro.android.common.pay.MeiZuPayInfo
import com.syratro.android.common.tttcallback.CallAcceptInfo
import com.syratro.android.common.tttcallback.CallRequestInfo
import com.syratro.android.entity.CallUserInfo
import com.syratro.android.entity.CalleeInfo
import com.syratro.android.entity.GiftBoxBean
import com.syratro.android.entity.GuideScoreInfo
import com.syratro.android.entity.GuideUserInfo
import com.syratro.android.entity.MessageCost
import com.syratro.android.entity.ProfileCompletedBean
import com.syratro.android.entity.SignCheck
import com.syratro.android.entity.SignInfo
import com.syratro.android.entity.SocialSummaryBean
import com.syratro.android.entity.TagsBean
import com.syratro.android.entity.TextScanBean
import com.syratro.android.entity.chat.GiftsDataInfo
import com.syratro.android.entity.chat.TalkHeartBeatInfo
import com.syratro.android.entity.chat.UserGuildInfo
import com.syratro.android.entity.dynamic.DynamicInfo
import com.syratro.android.entity.dynamic.DynamicRecordsInfo
import com.syratro.android.entity.dynamic.GalleryInfo
import com.syratro.android.entity.guide.speechcraft.SpeechcraftIndex
import com.syratro.android.entity.home.AnchorGiftInfo
import com.syratro.android.entity.home.AnchorInfo
import com.syratro.android.entity.home.MyRankInfo
import com.syratro.android.entity.home.OtherAnchorInfo
import com.syratro.android.entity.home.RankInfo
import com.syratro.android.entity.home.TextDataInfo
import com.syratro.android.entity.launch.LaunchConfigInfo
import com.syratro.android.entity.launch.LaunchInfo
import com.syratro.android.entity.launch.UpdateInfo
import com.syratro.android.entity.launch.UserTokenInfo
import com.syratro.android.entity.livechat.BroadcasterIdList
import com.syratro.android.entity.livechat.BroadcasterToken
import com.syratro.android.entity.location.CityInfo
import com.syratro.android.entity.location.ProvinceInfo
import com.syratro.android.entity.speed.AcceptUsersInfo
import com.syratro.android.entity.speed.AcceptableInfo
import com.syratro.android.entity.speed.ChatOrderInfo
import com.syratro.android.entity.speed.SpeedPriceData
import com.syratro.android.entity.user.BindInfo
import com.syratro.android.entity.user.BlackExistsInfo
import com.syratro.android.entity.user.BlackListInfo
import com.syratro.android.entity.user.ChargingInfo
import com.syratro.android.entity.user.ContactInfo
import com.syratro.android.entity.user.GalleryExitInfo
import com.syratro.android.entity.user.GuideVideoInfo
import com.syratro.android.entity.user.ImageLabelInfo
import com.syratro.android.entity.user.LoginUserInfo
import com.syratro.android.entity.user.MineInviteInfo
import com.syratro.android.entity.user.NewDynamicInfo
import com.syratro.android.entity.user.OneKeyTimesInfo
import com.syratro.android.entity.user.RatingRecordInfo
import com.syratro.android.entity.user.SeenNumInfo
import com.syratro.android.entity.user.SigningInfo
import com.syratro.android.entity.user.TotalFollowerInfo
import com.syratro.android.entity.user.UploadGallerySuccessInfo
import com.syratro.android.entity.user.UserGalleryInfo
import com.syratro.android.entity.user.UserImInfo
import com.syratro.android.entity.user.UserInfo
import com.syratro.android.entity.user.UserRatingInfo
import com.syratro.android.entity.user.UserTagInfo
import com.syratro.android.entity.user.UserVerifyInfo
import com.syratro.android.entity.user.UserVipInfo
import com.syratro.android.entity.user.WithDrawBalanceInfo
import com.syratro.android.entity.wallet.recharge.OrderInfo
import com.syratro.android.entity.wallet.recharge.RechargeHistoryInfo
import com.syratro.android.entity.wallet.recharge.RechargeInfo
import com.syratro.android.entity.wallet.recharge.VipInfo
import com.syratro.android.entity.wallet.recharge.WxPayTransateData
import com.syratro.android.entity.wallet.withdraw.BindAccountInfo
import com.syratro.android.entity.wallet.withdraw.WithdrawHistoryInfo
import com.syratro.android.entity.wallet.withdraw.WithdrawInfo
import io.reactivex.Observable
import java.util.HashMap
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface ApiService {

    //登录
    @POST("user/login/mobile/callback")
    fun phoneLogin(@QueryMap map: HashMap<String, String>): Observable<BaseResponse<LoginUserInfo>>

    //一键登录
    @POST("user/login/onekey/callback")
    fun oneKeyLogin(@QueryMap params: HashMap<String, String>): Observable<BaseResponse<LoginUserInfo>>

    //第三方登录
    @POST("user/login/callback")
    fun partLogin(@QueryMap map: HashMap<String, Any>): Observable<BaseResponse<LoginUserInfo>>

    //完善信息
    @POST("user/info/init")
    fun perfectInfo(@QueryMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //用户登出
    @POST("user/logout")
    fun logout(): Observable<BaseResponse<Any>>

    //发送验证码
    @POST("sms/send_register_verify_code")
    fun sendCode(@QueryMap map: HashMap<String, String>): Observable<BaseResponse<Any>>

    /**
     * 启动界面配置
     */
    @GET
    fun launchConfig(@Url url: String = "https://h5.launch.example/data/launchConfig.json"): Observable<LaunchConfigInfo>

    /**
     * 启动接口
     */
    @GET("launch_v2")
    fun launchApp(@Query("channel_id") channel_id: String): Observable<BaseResponse<LaunchInfo>>

    /**
     * 检测更新
     */
    @GET("check_upgrade/android")
    fun checkUpgrade(
        @Query("channel_id") channelId: String,
        @Query("beauty") beauty: Boolean? = false
    ): Observable<BaseResponse<UpdateInfo>>

    /**
     * 获取标签列表
     */
    @GET("user/feature/all")
    fun featureAll(@Query("to_list") toList: Boolean): Observable<BaseResponse<List<List<TagsBean>>>>

    /**
     * 添加标签
     */
    @POST("user/feature")
    fun feature(@Query("feature_ids") feature_ids: String): Observable<BaseResponse<Any>>

    /**
     * 我的信息
     */
    @GET("user/profile/summary")
    fun mineInfo(): Observable<BaseResponse<UserInfo>>

    /**
     * 社交统计
     */
    @GET("user/stats/social_summary")
    fun socialSummary(): Observable<BaseResponse<SocialSummaryBean>>

    /**
     * 修改用户信息
     */
    @POST("user/info/modify")
    fun updateUserInfo(@QueryMap params: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * 用户余额
     */
    @GET("finance/balance")
    fun loadUserBalance(): Observable<BaseResponse<UserInfo.BalanceBean>>

    /**
     * 用户签到
     */
    @POST("finance/signin")
    fun userSign(@Query("type") type: Int): Observable<BaseResponse<Any>>

    /**
     * 签到信息
     */
    @GET("finance/signin")
    fun loadSignInfo(): Observable<BaseResponse<SigningInfo>>

    /**
     * 签到
     */
    @POST("game/sign")
    fun sign(): Observable<BaseResponse<SignInfo>>

    /**
     * 签到检查
     */
    @GET("game/sign/check")
    fun signCheck(): Observable<BaseResponse<SignCheck>>

    /**
     * 充值配置
     */
    @GET("finance/recharge/plan_v2")
    fun rechargeInitV2(): Observable<BaseResponse<RechargeInfo>>

    /**
     * 充值配置
     */
    @GET("finance/recharge/plan")
    fun rechargeInit(): Observable<BaseResponse<RechargeInfo>>

    /**
     * VIP配置
     */
    @GET("finance/recharge/vip/plan")
    fun vipInit(): Observable<BaseResponse<VipInfo>>

    /**
     * 充值请求--微信
     */
    @POST("finance/recharge/request")
    fun rechargeRequestForWx(@QueryMap map: HashMap<String, Any>): Observable<BaseResponse<OrderInfo<WxPayTransateData>>>

    /**
     * 充值请求--魅族
     */
    @POST("finance/recharge/request")
    fun rechargeRequestForMeiZu(@QueryMap map: HashMap<String, Any>): Observable<BaseResponse<OrderInfo<MeiZuPayInfo>>>

    /**
     * 充值请求--支付宝
     */
    @POST("finance/recharge/request")
    fun rechargeRequestForAlipay(@QueryMap map: HashMap<String, Any>): Observable<BaseResponse<OrderInfo<String>>>

    /**
     * 充值请求--查询
     */
    @POST("finance/recharge/check ")
    fun checkCharge(@Query("tran_id") orderId: String): Observable<BaseResponse<OrderInfo<Any>>>

    /**
     * The three level lookups take the same user_id query but do not share a result type: this one
     * parses into UserVipInfo, while the rich and glamour lookups below parse into UserRatingInfo.
     * Pointing this method at either of those paths would give a model that does not match the
     * response.
     */
    @GET("user/level/vip")
    fun loadUserLevel(@Query("user_id") userId: Int): Observable<BaseResponse<UserVipInfo>>

    /**
     * Shares both its request shape and UserRatingInfo with the glamour lookup below. Only the
     * path decides which rating the model holds, so swapping the two paths would compile and parse
     * without error but show the other figure.
     */
    @GET("user/level/rich")
    fun loadUserRich(@Query("user_id") userId: Int): Observable<BaseResponse<UserRatingInfo>>

    /**
     * Same user_id query and UserRatingInfo result as the rich lookup above. Callers that show
     * both must keep each response with its own endpoint, because the shared model does not record
     * which rating it carries.
     */
    @GET("user/level/glamour")
    fun loadUserGlamour(@Query("user_id") userId: Int): Observable<BaseResponse<UserRatingInfo>>

    /**
     * 余额信息
     */
    @GET("finance/withdraw_balance")
    fun loadWithDrawBalance(): Observable<BaseResponse<WithDrawBalanceInfo>>

    /**
     * 提现配置
     */
    @GET("finance/withdraw/plan")
    fun withdrawInit(): Observable<BaseResponse<WithdrawInfo>>

    /**
     * 提现请求
     */
    @POST("finance/withdraw/request")
    fun withdrawRequest(@QueryMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * 提现记录
     */
    @GET("finance/withdraw/list")
    fun withdrawHistory(@Query("page") page: Int): Observable<BaseResponse<WithdrawHistoryInfo>>

    /**
     * 充值记录
     */
    @GET("finance/recharge/list")
    fun rechargeHistory(@QueryMap params: HashMap<String, Any>): Observable<BaseResponse<RechargeHistoryInfo>>

    /**
     * 一键打招呼数据
     */
    @GET("callme/onekey")
    fun getConcernRecommend(): Observable<BaseResponse<BasePageResponse<AnchorInfo>>>

    /**
     * 一键打招呼文字
     */
    @GET("callme/onekey/texts")
    fun loadOneKeyData(): Observable<BaseResponse<TextDataInfo>>

    /**
     * 一键打招呼次数
     */
    @GET("callme/onekey/times")
    fun loadOneKeyTimes(): Observable<BaseResponse<OneKeyTimesInfo>>

    /**
     * Prices come back as a list of strings, not numbers. A caller that compares or sums them has
     * to parse each entry itself and handle a value that does not parse. An empty list is a valid
     * response shape.
     */
    @GET("callme/prices")
    fun loadCallPrice(): Observable<BaseResponse<List<String>>>

    /**
     * 一键打招呼
     */
    @POST("callme/onekey")
    fun sendOneKey(@Query("user_id") userId: String, @Query("text") content: String? = null): Observable<BaseResponse<BasePageResponse<AnchorInfo>>>

    /**
     * 绑定信息
     */
    @GET("user/social/binded")
    fun getBinded(): Observable<BaseResponse<BindInfo>>

    /**
     * 最近访客
     */
    @GET("user/visitor/list")
    fun getSeenMe(@Query("page") page: Int): Observable<BaseResponse<BasePageResponse<AnchorInfo>>>

    /**
     * 关注数据
     */
    @GET("user/list/following")
    fun getConcernData(@Query("page") page: Int): Observable<BaseResponse<BasePageResponse<AnchorInfo>>>

    /**
     * 最新数据
     */
    @GET("user/list/latest")
    fun getNewestData(@Query("page") page: Int): Observable<BaseResponse<BasePageResponse<AnchorInfo>>>

    /**
     * 推荐数据
     */
    @GET("user/list/recommend")
    fun getRecommendData(@QueryMap params: HashMap<String, Any>): Observable<BaseResponse<BasePageResponse<AnchorInfo>>>

    /**
     * 搜索
     */
    @GET("user/search")
    fun getSearch(@QueryMap map: HashMap<String, Any>): Observable<BaseResponse<BasePageResponse<AnchorInfo>>>

    /**
     * 搜索推荐
     */
    @GET("user/search/recommend")
    fun getSearchRecommend(): Observable<BaseResponse<BasePageResponse<AnchorInfo>>>

    /**
     * 收礼列表
     */
    @GET("user/gift/list/receive")
    fun getAnchorGift(@QueryMap map: HashMap<String, Any>): Observable<BaseResponse<BasePageResponse<AnchorGiftInfo>>>

    /**
     * 最新动态
     */
    @GET("user/post/latest")
    fun loadLatestPost(@Query("type") type: Int): Observable<BaseResponse<DynamicInfo>>

    /**
     * 查询状态
     */
    @GET("user/status")
    fun loadUserStatus(@Query("user_id") userId: Int): Observable<BaseResponse<AnchorInfo>>

    /**
     * Takes an Int user_id, like the other per-user lookups, and returns only the follower total
     * as TotalFollowerInfo. The follower list itself is paged separately through loadFans, which
     * takes both a page and the same user id.
     */
    @GET("user/total/follower")
    fun loadTotalFollower(@Query("user_id") userId: Int): Observable<BaseResponse<TotalFollowerInfo>>

    //获取主播主页信息
    @GET("user/profile/home")
    fun getAnchorInfo(@Query("user_id") userId: Int): Observable<BaseResponse<OtherAnchorInfo>>

    /**
     * Takes no user id, unlike most user lookups here. The paged visitor list that goes with this
     * unread count is getSeenMe.
     */
    @GET("user/visitor/uninspect")
    fun seenNum(): Observable<BaseResponse<SeenNumInfo>>

    /**
     * Like seenNum, takes no arguments and returns only a count-style model, NewDynamicInfo. The
     * posts themselves come from the separate post and dynamic list endpoints.
     */
    @GET("user/post/notice/uninspect")
    fun newDynamic(): Observable<BaseResponse<NewDynamicInfo>>

    /**
     * Uses the same POST path as concernUser below but takes the id as a String. Retrofit writes
     * both as the user_id query, so passing "42" here and 42 there produces the same request.
     */
    @POST("user/follow")
    fun follow(@Query("user_id") userId: String): Observable<BaseResponse<Any>>

    /**
     * Duplicates follow with an Int id. unfollow below uses the same user/follow path with DELETE,
     * so the verb alone decides between following and unfollowing. Changing the annotation changes
     * the meaning of the call.
     */
    @POST("user/follow")
    fun concernUser(@Query("user_id") user_id: Int): Observable<BaseResponse<Any>>

    /**
     * DELETE on the path that follow and concernUser POST to. No body and no typed payload come
     * back, so success can be read only from the BaseResponse wrapper.
     */
    @DELETE("user/follow")
    fun unfollow(@Query("user_id") userId: Int): Observable<BaseResponse<Any>>

    /**
     * One path, user/blacklist, serves three verbs: POST adds a user, GET pages the list, and
     * DELETE removes a user. The add and delete calls are keyed by black_user_id; the GET takes
     * only a page.
     */
    @POST("user/blacklist")
    fun addBlackList(@Query("black_user_id") black_user_id: Int): Observable<BaseResponse<Any>>

    /**
     * Pages with a plain Int page query and returns BlackListInfo directly rather than
     * BasePageResponse. Paging fields therefore come from that model, not from the shared page
     * wrapper used by the user lists above.
     */
    @GET("user/blacklist")
    fun getBlackList(@Query("page") page: Int): Observable<BaseResponse<BlackListInfo>>

    /**
     * Mirrors addBlackList with DELETE and the same black_user_id query. Removing an id that is
     * not on the list is left to the server, and its answer arrives through BaseResponse.
     */
    @DELETE("user/blacklist")
    fun deleteBlackList(@Query("black_user_id") black_user_id: Int): Observable<BaseResponse<Any>>

    /**
     * Checks a single black_user_id without fetching the whole paged list. The answer is parsed
     * into BlackExistsInfo.
     */
    @GET("user/blacklist/exists")
    fun blackListExists(@Query("black_user_id") black_user_id: Int): Observable<BaseResponse<BlackExistsInfo>>

    /**
     * 用户粉丝列表
     */
    @GET("user/list/follower")
    fun loadFans(@Query("page") page: Int, @Query("user_id") userId: Int): Observable<BaseResponse<BasePageResponse<AnchorInfo>>>

    /**
     * 用户评分列表
     */
    @GET("user/rating/list")
    fun loadUserRating(@QueryMap params: HashMap<String, Any>): Observable<BaseResponse<BasePageResponse<RatingRecordInfo>>>

    /**
     * 邀请列表
     */
    @GET("user/invite/list")
    fun loadInviteList(@Query("page") page: Int): Observable<BaseResponse<BasePageResponse<List<MineInviteInfo>>>>

    /**
     * 心跳
     */
    @POST("heartbeat")
    fun heartbeat(): Observable<BaseResponse<Any>>

    /**
     * 用户设置
     */
    @GET("user/settings")
    fun getUserSettings(@Query("user_id") userId: Int = 0): Observable<BaseResponse<UserInfo.SettingsBean>>

    /**
     * 修改用户设置
     */
    @POST("user/settings")
    fun updateUserSetting(@QueryMap params: HashMap<String, Boolean>): Observable<BaseResponse<Any>>

    /**
     * 搜索界面用户信息
     */
    @GET("user/search/detail")
    fun getUserSearchDetail(@Query("user_id") userId: Int): Observable<BaseResponse<CallUserInfo>>

    /**
     * 打招呼用户信息
     */
    @GET("call/v2/user_info")
    fun getUserCallInfo(@Query("user_id") userId: Int): Observable<BaseResponse<CallUserInfo>>

    //获取评分数据
    @GET("call/rating")
    fun loadRatingScore(): Observable<BaseResponse<List<List<String>>>>

    //用户评价
    @POST("call/rating")
    fun callRating(@QueryMap params: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //主播选择
    @GET("callme/order/acceptable")
    fun loadAcceptable(@Query("page") page: Int): Observable<BaseResponse<AcceptableInfo>>

    //急速聊天人员
    @GET("callme/order/accept_users")
    fun loadAcceptUsers(): Observable<BaseResponse<AcceptUsersInfo>>

    /**
     * Takes no order id and returns the current order as ChatOrderInfo. The accept and expire
     * calls below each take an explicit order_id instead.
     */
    @GET("callme/order/current")
    fun loadCurrentOrder(): Observable<BaseResponse<ChatOrderInfo>>

    /**
     * Accepts the order given by order_id and returns no typed payload. makeOrderExpire below
     * takes the same id on a different path, so the two calls differ only in their path.
     */
    @POST("callme/order/accept")
    fun callMe(@Query("order_id") orderId: Int): Observable<BaseResponse<Any>>

    /**
     * Same Int order_id query as callMe, sent to the expire path. The result is untyped (Any), so
     * success shows only in the BaseResponse wrapper.
     */
    @POST("callme/order/expire")
    fun makeOrderExpire(@Query("order_id") orderId: Int): Observable<BaseResponse<Any>>

    /**
     * Both amount and rating are sent as Int query values on a POST with no body. No order model
     * comes back, so a caller that needs the created order has to read it through
     * loadCurrentOrder.
     */
    @POST("callme/create")
    fun createSpeedOrder(@Query("amount") amount: Int, @Query("rating") rating: Int): Observable<BaseResponse<Any>>

    /**
     * Takes a free-form map whose keys become query names unchanged. It returns CallRequestInfo,
     * the same model callRequest returns, so both paths feed the same call handling.
     */
    @POST("callme/order/call")
    fun callUser(@QueryMap params: HashMap<String, Any>): Observable<BaseResponse<CallRequestInfo>>

    /**
     * exchange is a nullable Boolean with a default of false. Kotlin callers that omit it send
     * exchange=false, while an explicit null leaves the parameter out of the request entirely.
     */
    @GET("guide/users")
    fun loadGuideUsers(@Query("exchange") exchange: Boolean? = false): Observable<BaseResponse<GuideUserInfo>>

    /**
     * Takes no arguments and returns one CallUserInfo. The dispatch_call lookup below has the same
     * shape on a different path, so the two can only be told apart by which method was called.
     */
    @GET("guide/users/call")
    fun loadGuideCallUser(): Observable<BaseResponse<CallUserInfo>>

    /**
     * Same result model and empty argument list as loadGuideCallUser. Only the path separates the
     * two requests.
     */
    @GET("guide/users/dispatch_call")
    fun loadGuideDispatchCallUser(): Observable<BaseResponse<CallUserInfo>>

    /**
     * Shares its path with guideCallUnknown below, which sends no query at all. The two requests
     * differ only in whether user_id is present.
     */
    @POST("guide/call/unknown")
    fun guideCallUnknownWithId(@Query("user_id") userId: Int): Observable<BaseResponse<Any>>

    /**
     * Same POST path as guideCallUnknownWithId, sent without user_id. Both return untyped
     * payloads.
     */
    @POST("guide/call/unknown")
    fun guideCallUnknown(): Observable<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("guide/users/pm")
    fun loadGuidePrivateMessageUsers(@Field("friend_ids") friendIds: String = ""): Observable<BaseResponse<List<Int>>>

    /**
     * Although the name says load, this is a POST to guide/call with user_id. It returns
     * GuideVideoInfo, and callGuideHangUp below takes the same user_id together with an action
     * code.
     */
    @POST("guide/call")
    fun loadGuideVideo(@Query("user_id") userId: Int): Observable<BaseResponse<GuideVideoInfo>>

    /**
     * Sends both user_id and action as Int query values. The meaning of each action value is set
     * by the server and is not defined in this interface.
     */
    @POST("guide/call/hangup")
    fun callGuideHangUp(@Query("user_id") userId: Int, @Query("action") action: Int): Observable<BaseResponse<Any>>

    /**
     * 私信分数
     */
    @GET("guide/score")
    fun loadGuideScore(@Query("is_last") isLast: Boolean): Observable<BaseResponse<GuideScoreInfo>>

    /**
     * Returns a MessageCost for the given user_id. The result is a model rather than a plain
     * number, so callers read the cost from its fields.
     */
    @GET("pm/message_cost")
    fun checkMessageCost(@Query("user_id") userId: Int): Observable<BaseResponse<MessageCost>>

    /**
     * 私信登录信息
     */
    @POST("pm/launch")
    fun loadImLaunch(@Query("channel_id") channelId: String): Observable<BaseResponse<UserImInfo>>

    /**
     * 绑定信息
     */
    @GET("finance/payway/list")
    fun accountList(): Observable<BaseResponse<BindAccountInfo>>

    /**
     * 发送绑定支付宝验证码
     */
    @POST("sms/send_bind_alipay_code")
    fun sendBindCode(): Observable<BaseResponse<Any>>

    /**
     * 绑定支付宝
     */
    @POST("finance/payway/bind/alipay")
    fun bindAlipay(@QueryMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * 反馈
     */
    @POST("feedback/submit")
    fun feedback(@Query("content") content: String): Observable<BaseResponse<Any>>

    /**
     * 绑定手机号
     */
    @POST("user/bind_mobile")
    fun bindPhone(@QueryMap map: HashMap<String, String>): Observable<BaseResponse<Any>>

    /**
     * Counterpart of partLogin: it uses the same map-of-Any query style against the social bind
     * callback path. It returns no typed payload, so success shows only in the BaseResponse
     * wrapper.
     */
    @POST("user/social/bind/callback")
    fun partBind(@QueryMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * Returns the whole province list at once, unpaged and with no arguments. Child zones for a
     * chosen entry come from loadCityData.
     */
    @GET("zone/province")
    fun loadProvinceData(): Observable<BaseResponse<List<ProvinceInfo>>>

    /**
     * zone_id is sent as a String, and the child zones arrive as one flat, unpaged list of
     * CityInfo. An empty list is a valid response shape.
     */
    @GET("zone/children")
    fun loadCityData(@Query("zone_id") zoneId: String): Observable<BaseResponse<List<CityInfo>>>

    /**
     * 排行类型
     */
    @GET("rank")
    fun getRank(@QueryMap map: HashMap<String, Any>): Observable<BaseResponse<List<RankInfo>>>

    /**
     * 个人排行
     */
    @GET("rank/user")
    fun getMyRank(@QueryMap map: HashMap<String, Any>): Observable<BaseResponse<MyRankInfo>>

    /**
     * 查看图片
     */
    @GET("user/gallery/exists")
    fun loadGalleryExit(@QueryMap params: HashMap<String, Any>): Observable<BaseResponse<GalleryExitInfo>>

    /**
     * 用户相册
     */
    @GET("user/gallery/list")
    fun loadUserGallery(@Query("user_id") userId: Int): Observable<BaseResponse<List<UserGalleryInfo>>>

    /**
     * 我关注的动态
     */
    @GET("post/following")
    fun loadFollowing(@Query("page") page: Int): Observable<BaseResponse<DynamicRecordsInfo>>

    /**
     * 推荐动态
     */
    @GET("post/discovery")
    fun loadDiscovery(@Query("page") page: Int): Observable<BaseResponse<DynamicRecordsInfo>>

    /**
     * 我的动态
     */
    @GET("user/post/list")
    fun loadMineDynamic(@QueryMap params: HashMap<String, Any>): Observable<BaseResponse<DynamicRecordsInfo>>

    /**
     * 图片标签
     */
    @GET("tag/beauty")
    fun loadBeautyLabel(): Observable<BaseResponse<List<ImageLabelInfo>>>

    /**
     * 删除动态
     */
    @DELETE("post/delete")
    fun delDynamic(@Query("post_id") postId: Int): Observable<BaseResponse<Any>>

    /**
     * 删除图片
     */
    @DELETE("user/gallery")
    fun deleteGallery(@Query("gallery_id") galleryId: Int): Observable<BaseResponse<List<UserGalleryInfo>>>

    /**
     * 上传图片
     */
    @POST("user/gallery/upload")
    fun uploadGalleryFile(@Body body: RequestBody, @Query("bid") bid: String): Observable<BaseResponse<UploadGallerySuccessInfo>>

    /**
     * 上传头像
     */
    @POST("user/avatar/upload")
    fun uploadHeadImage(@Body body: RequestBody, @Query("bid") bid: String): Observable<BaseResponse<UploadGallerySuccessInfo>>

    /**
     * 上传认证视频
     */
    @POST("user/verify_video/upload")
    fun uploadAuthVideo(@Body body: RequestBody, @Query("bid") bid: String): Observable<BaseResponse<Any>>

    /**
     * 点赞
     */
    @POST("post/like")
    fun likeDynamic(@Query("post_id") postId: Int): Observable<BaseResponse<Any>>

    /**
     * 搭讪
     */
    @POST("user/chat_up")
    fun chatUp(@Query("user_id") uid: Int): Observable<BaseResponse<Any>>

    /**
     * 用户视频流
     */
    @GET("user/gallery/video/feed")
    fun loadUserVideoFeed(@QueryMap params: HashMap<String, Any>): Observable<BaseResponse<AnchorInfo>>

    /**
     * 礼盒信息
     */
    @GET("user/gift_box")
    fun giftBox(): Observable<BaseResponse<List<GiftBoxBean>>>

    /**
     * 赠送礼物
     */
    @POST("gift/present")
    fun sendGifts(
        @Query("user_id") userId: Int,
        @Query("gift_id") giftId: Int,
        @Query("qty") gitNum: Int,
        @Query("source") source: Int,
        @Query("from_box") fromBox: Boolean
    ): Observable<BaseResponse<Any>>

    /**
     * 用户标签
     */
    @GET("tag/user")
    fun loadUserTag(): Observable<BaseResponse<UserTagInfo>>

    /**
     * 提交内容安全
     */
    @POST("content_safe/text_scan")
    fun textScan(@Query("content") content: String): Observable<BaseResponse<TextScanBean>>

    /**
     * 发布图片动态
     */
    @POST("post/new")
    fun publishDynamic(@QueryMap params: HashMap<String, Any>, @Body body: RequestBody): Observable<BaseResponse<GalleryInfo>>

    /**
     * 发布头像动态
     */
    @POST("post/new")
    fun publishDynamicAvatar(@QueryMap params: HashMap<String, Any>, @Body body: RequestBody): Observable<BaseResponse<Any>>

    /**
     * 举报
     */
    @POST("report/submit")
    fun report(@QueryMap params: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * Overload of report on the same path. Its fields still travel as query values from the map,
     * and the extra RequestBody carries additional content in the request body. Kotlin chooses
     * between the two report methods by whether a body argument is passed.
     */
    @POST("report/submit")
    fun report(@QueryMap params: HashMap<String, Any>, @Body body: RequestBody): Observable<BaseResponse<Any>>

    /**
     * 开启自动接听
     */
    @POST("callme/enable_auto_accept")
    fun enableAutoAccept(@QueryMap params: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * 视频验证
     */
    @GET("user/verify_video")
    fun loadVerifyVideo(): Observable<BaseResponse<UserVerifyInfo>>

    /**
     * 视频验证
     */
    @POST("user/verify_video")
    fun editMaleAuthor(@QueryMap params: HashMap<String, Any>, @Body body: RequestBody): Observable<BaseResponse<Any>>

    /**
     * 语音收费设置
     */
    @POST("user/setting/audio/charge")
    fun chargeAudio(@Query("value") value: Int): Observable<BaseResponse<Any>>

    /**
     * 视频收费设置
     */
    @POST("user/setting/video/charge")
    fun chargeVideo(@Query("value") value: Int): Observable<BaseResponse<Any>>

    /**
     * 私信设置
     */
    @POST("user/setting/pm/charge")
    fun chargeLetter(@Query("value") value: Boolean): Observable<BaseResponse<Any>>

    /**
     * 取广播ID列表
     */
    @GET("livechat/broadcaster/ids")
    fun getLivechatBroadcasterIds(): Observable<BaseResponse<BroadcasterIdList>>

    /**
     * 取广播令牌
     */
    @GET("livechat/broadcaster/token")
    fun getLivechatBroadcasterToken(@Query("user_id") userId: Int = 0, @Query("include_user_info") includeUserInfo: Boolean = false): Observable<BaseResponse<BroadcasterToken>>

    /**
     * 主播离开
     */
    @POST("livechat/broadcaster/leave")
    fun livechatBroadcasterLeave(): Observable<BaseResponse<Any>>

    /**
     * 联系方式设置
     */
    @POST("user/setting/contact/charge")
    fun chargeContact(@Query("value") value: Int): Observable<BaseResponse<Any>>

    /**
     * 购买联系方式
     */
    @POST("finance/buy/contact")
    fun buyContactWay(@Query("user_id") userId: Int): Observable<BaseResponse<ContactInfo>>

    /**
     * 联系方式信息
     */
    @GET("user/contact_info")
    fun loadContractInfo(@Query("user_id") userId: Int): Observable<BaseResponse<ContactInfo>>

    /**
     * 收费设置
     */
    @GET("user/setting/charge")
    fun chargingInfo(): Observable<BaseResponse<ChargingInfo>>

    /**
     * 家族加入
     */
    @POST("guild/anchor/accept_invite")
    fun acceptGuildInvite(@Query("guild_id") guild_id: String): Observable<BaseResponse<Any>>

    /**
     * 取家族
     */
    @GET("guild/anchor/detail")
    fun loadGuildInfo(): Observable<BaseResponse<UserGuildInfo>>

    /**
     * 注销账号
     */
    @POST("user/delete_myself")
    fun deleteMyself(): Observable<BaseResponse<Any>>

    /**
     * 全部礼物
     */
    @GET("gift/all")
    fun loadAllGifts(): Observable<BaseResponse<GiftsDataInfo>>

    /**
     * 绑定推送
     */
    @POST("push/bind ")
    fun bindPush(@Query("client_id") client_id: String): Observable<BaseResponse<Any>>

    /**
     * 解绑推送
     */
    @POST("push/unbind")
    fun unbindPush(): Observable<BaseResponse<Any>>

    /**
     * 刷新推送令牌
     */
    @POST("push/refresh_token")
    fun loadPushToken(): Observable<BaseResponse<UserTokenInfo>>

    /**
     * 资料完成任务
     */
    @GET("game/mission/profile_completed")
    fun missionProfileCompleted(): Observable<BaseResponse<ProfileCompletedBean>>

    /**
     * 引导私信请求
     */
    @FormUrlEncoded
    @POST("guide/pm/request")
    fun requestGuidePrivateMessage(
        @Field("user_id") userId: Int,
        @Field("bean") bean: String
    ): Observable<BaseResponse<Any>>

    /**
     * Form-encoded like requestGuidePrivateMessage above, so user_id and content are sent as body
     * fields rather than in the query string. Text in content is therefore form-encoded by
     * Retrofit instead of being placed in the URL.
     */
    @FormUrlEncoded
    @POST("guide/pm/answer/reply")
    fun replayGuidePrivateMessageQAnswer(
        @Field("user_id") userId: Int,
        @Field("content") content: String
    ): Observable<BaseResponse<Any>>

    /**
     * 挂断通话
     */
    @POST("call/hangup")
    fun callHangUp(@QueryMap params: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * 加载远程文件
     */
    @GET
    fun loadRemoteFile(@Url url: String): Observable<String>

    /**
     * 挂断通话
     */
    @POST("call/v2/hangup")
    fun invitationHangUp(@Query("duration") duration: Long): Observable<BaseResponse<Any>>

    /**
     * 通话心跳
     */
    @POST("call/heartbeat")
    fun talkHeartBeat(): Observable<BaseResponse<TalkHeartBeatInfo>>

    /**
     * 视频要求
     */
    @POST("call/request")
    fun callRequest(@Query("user_id") userId: Int, @Query("call_type") callType: Int): Observable<BaseResponse<CallRequestInfo>>

    /**
     * 接听通话
     */
    @POST("call/accept")
    fun callAccept(@Query("channel_id") channel_id: Int): Observable<BaseResponse<CallAcceptInfo>>

    /**
     * 刷新通话令牌
     */
    @POST("call/refresh_token")
    fun callRefreshToken(@Query("channel_id") channel_id: Int): Observable<BaseResponse<CallAcceptInfo>>

    /**
     * 刷新通话令牌
     */
    @POST("call/v2/refresh_token")
    fun invitationRefreshToken(): Observable<BaseResponse<CallAcceptInfo>>

    /**
     * 呼叫回调
     */
    @POST("call/request/callback")
    fun callRequestCallBack(@Query("callout") userId: Int): Observable<BaseResponse<Any>>

    /**
     * 再次呼叫请求
     */
    @POST("call/request/retry")
    fun callRequestRetry(@Query("user_id") userId: Int): Observable<BaseResponse<Any>>

    /**
     * 取消急速聊天
     */
    @POST("callme/v2/cancel")
    fun cancelSpeedChat(): Observable<BaseResponse<Any>>

    /**
     * 急速聊天
     */
    @POST("callme/v2/enqueue")
    fun openSpeedChat(@Query("call_type") callType: Int): Observable<BaseResponse<Any>>

    /**
     * 急速聊天价格
     */
    @GET("callme/v2/price")
    fun loadSpeedPrice(): Observable<BaseResponse<SpeedPriceData>>

    /**
     * 视频初始化1
     */
    @POST("call/v2/local/failure")
    fun localInvitationFailure(@Query("callee_id") callee_id: String): Observable<BaseResponse<Any>>

    /**
     * 视频初始化2
     */
    @POST("call/v2/local/send")
    fun localInvitationSend(@QueryMap params: HashMap<String, Any>): Observable<BaseResponse<CalleeInfo>>

    /**
     * 视频初始化3
     */
    @POST("call/v2/local/canceled")
    fun localInvitationCanceled(@Query("callee_id") callee_id: String): Observable<BaseResponse<Any>>

    /**
     * 视频初始化4
     */
    @POST("call/v2/local/received_by_peer")
    fun localInvitationReceivedByPeer(@Query("callee_id") callee_id: String): Observable<BaseResponse<Any>>

    /**
     * 视频初始化5
     */
    @POST("call/v2/local/refused")
    fun localInvitationRefused(@Query("callee_id") callee_id: String): Observable<BaseResponse<Any>>

    /**
     * 视频初始化6
     */
    @POST("call/v2/local/accepted")
    fun localInvitationAccepted(@Query("callee_id") callee_id: String): Observable<BaseResponse<CallAcceptInfo>>

    /**
     * 视频状态刷新
     */
    @POST("call/v2/remote/failure")
    fun remoteInvitationFailure(@Query("caller_id") caller_id: String): Observable<BaseResponse<Any>>

    /**
     * 视频状态刷新
     */
    @POST("call/v2/remote/received")
    fun remoteInvitationReceived(@Query("caller_id") caller_id: String): Observable<BaseResponse<CalleeInfo>>

    /**
     * 视频状态刷新
     */
    @POST("call/v2/remote/accepted")
    fun remoteInvitationAccepted(@Query("caller_id") caller_id: String): Observable<BaseResponse<CallAcceptInfo>>

    /**
     * 视频状态刷新
     */
    @POST("call/v2/remote/canceled")
    fun remoteInvitationCanceled(@Query("caller_id") caller_id: String): Observable<BaseResponse<Any>>

    /**
     * 视频状态刷新
     */
    @POST("call/v2/remote/refused")
    fun remoteInvitationRefused(@Query("caller_id") caller_id: String): Observable<BaseResponse<Any>>

    /**
     * 私信话术索引 (the JVM property syratro.speechcraft.indexUrl points the app at another one)
     */
    @GET
    fun getSpeechcraftIndex(@Url url: String = System.getProperty("syratro.speechcraft.indexUrl", "https://static.content.example/static/data/pm_speechcraft_index.json")): Observable<SpeechcraftIndex>
}
