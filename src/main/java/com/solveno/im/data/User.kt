/*
 * Declares the backend's HTTP API as a Retrofit service interface. Each method pairs one POST path
 * with a request model sent as the JSON body and a response model parsed from the reply. A
 * Retrofit instance builds the working client from the interface, and a caller fires a request by
 * subscribing to the RxJava Observable it returns. Every method returns Observable<Response<T>>,
 * so HTTP error statuses reach the subscriber as ordinary emissions carrying the status code. Only
 * network or body-conversion failures arrive through onError. Many request and response models are
 * reused across endpoints, so changing a field in one alters the JSON of every call that shares
 * it.
 */
package com.solveno.im.data

import com.solveno.im.AccountFindPassword
import com.solveno.im.AccountLogin
import com.solveno.im.AccountLoginResponse
import com.solveno.im.AccountResetPhoneImage
import com.solveno.im.AccountResetPwdImage
import com.solveno.im.AccountSetHeadImage
import com.solveno.im.AccountSetName
import com.solveno.im.AccountSetNick
import com.solveno.im.AccountSetUserInfo
import com.solveno.im.AccountUserInfo
import com.solveno.im.AccountVerCode
import com.solveno.im.ActionFriend
import com.solveno.im.AddFriend
import com.solveno.im.AddTagRequest
import com.solveno.im.AgreeFriendRequest
import com.solveno.im.BaseRequestModel
import com.solveno.im.BaseResponseModel
import com.solveno.im.BirthDay
import com.solveno.im.BlackFriend
import com.solveno.im.BurnCidRequest
import com.solveno.im.BurnRequest
import com.solveno.im.CashRequest
import com.solveno.im.CashResponse
import com.solveno.im.ChangeGroupChatNameRequest
import com.solveno.im.ChangeGroupMemberNickRequest
import com.solveno.im.CheckAppUpdateRequest
import com.solveno.im.CheckAppUpdateResponse
import com.solveno.im.CheckUser
import com.solveno.im.CheckUserResponse
import com.solveno.im.ComplaintRequest
import com.solveno.im.CreateRoomRequest
import com.solveno.im.CreateRoomResponse
import com.solveno.im.DeleteCidRequest
import com.solveno.im.DismissGroupChatRequest
import com.solveno.im.ExchangeRequest
import com.solveno.im.FeedBackRequest
import com.solveno.im.GetAllResponse
import com.solveno.im.GetAppConfigResponse
import com.solveno.im.GetChatListRequest
import com.solveno.im.GetChatListResponse
import com.solveno.im.GetConfigResponse
import com.solveno.im.GetFidRequest
import com.solveno.im.GetFidResponse
import com.solveno.im.GetFriendListRequest
import com.solveno.im.GetFriendListResponse
import com.solveno.im.GetInfosRequest
import com.solveno.im.GetInfosResponse
import com.solveno.im.GetMessagesRequest
import com.solveno.im.GetMessagesResponse
import com.solveno.im.GetNoticeMessageRequest
import com.solveno.im.InviteMembersRequest
import com.solveno.im.KickMembersRequest
import com.solveno.im.LocationFriendRequest
import com.solveno.im.LocationFriendResponse
import com.solveno.im.LocationResponseModel
import com.solveno.im.OpenAppResponse
import com.solveno.im.PrivacyCode
import com.solveno.im.PrivacyInfoModeCode
import com.solveno.im.QuitGroupChatRequest
import com.solveno.im.RainBroadCastInfo
import com.solveno.im.RainBroadCastResponse
import com.solveno.im.RechargeRequest
import com.solveno.im.RechargeResponse
import com.solveno.im.RecommendUserRequest
import com.solveno.im.RecommendUserResponse
import com.solveno.im.RegisterPushRequest
import com.solveno.im.RoomInfoRequest
import com.solveno.im.RoomInfoResponse
import com.solveno.im.SOSCode
import com.solveno.im.SearchFriends
import com.solveno.im.SearchFriendsResponse
import com.solveno.im.SetFriendRequest
import com.solveno.im.SetAccountOnOff
import com.solveno.im.SetChatDisturbRequest
import com.solveno.im.SetMessageReadRequest
import com.solveno.im.SetMessageStatusRequest
import com.solveno.im.SetNoteNickRequest
import com.solveno.im.Sex
import com.solveno.im.SpaceModeCode
import com.solveno.im.SysConfigBean
import com.solveno.im.TransRequest
import com.solveno.im.TransResponse
import com.solveno.im.UploadContactRequest
import com.solveno.im.UploadLocation
import com.solveno.im.VOIPCall
import com.solveno.im.VOIPCallResponse
import com.solveno.im.addAnswerInfo
import com.solveno.im.addAnswerponseModel
import com.solveno.im.addBonusItemModel
import com.solveno.im.addCommentRequest
import com.solveno.im.addCommentResponseModel
import com.solveno.im.addDanmaInfo
import com.solveno.im.articleModel
import com.solveno.im.checkItemModel
import com.solveno.im.clickitemModel
import com.solveno.im.delArticleModel
import com.solveno.im.delCommentRequest
import com.solveno.im.delItemModel
import com.solveno.im.delQuestionInfo
import com.solveno.im.deviceinfoModel
import com.solveno.im.domatchModel
import com.solveno.im.domatchResponseModel
import com.solveno.im.endVoiceModel
import com.solveno.im.getArticleDetailModel
import com.solveno.im.getArticleDetailResponseModel
import com.solveno.im.getArticleListByUidModel
import com.solveno.im.getBonusItemListModel
import com.solveno.im.getCommentListRequest
import com.solveno.im.getCommentListResponse
import com.solveno.im.getDynamicLstModel
import com.solveno.im.getDynamicLstResponse
import com.solveno.im.getGiftModel
import com.solveno.im.getLeftCountModel
import com.solveno.im.getLoginHistoryResponseModel
import com.solveno.im.getMailListResponseModel
import com.solveno.im.getPayItemLstModel
import com.solveno.im.getPayItemLstResponse
import com.solveno.im.getPublicArticleListModel
import com.solveno.im.getPublicArticleListResponse
import com.solveno.im.getQuestionInfoInfo
import com.solveno.im.getQuestionInfoResponseModel
import com.solveno.im.getQuestionItemModel
import com.solveno.im.getQuestionItemResponseModel
import com.solveno.im.getQuestionLstResponseModel
import com.solveno.im.getStatusModel
import com.solveno.im.getStatusResponseModel
import com.solveno.im.getStoreContentLstModel
import com.solveno.im.getSysRecommendUserModel
import com.solveno.im.getTagsByUidModel
import com.solveno.im.getbroadcastinfolistbyuidBean
import com.solveno.im.getbroadcastinfolistbyuidInfo
import com.solveno.im.getviewaccountResponse
import com.solveno.im.isBusyShowGiftBean
import com.solveno.im.saveMyPhotosModel
import com.solveno.im.setAnswerLikeInfo
import com.solveno.im.setArticleLikeModel
import com.solveno.im.setMailReadedModel
import com.solveno.im.startChatFromBonusModel
import com.solveno.im.startChatFromBonusResponse
import com.solveno.im.viewaccountdetailModel

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Holds no state and no implementation; each method only describes one call. Every path starts
 * with a slash, so Retrofit resolves it against the host of the base URL and drops any path
 * segments the base URL has. With a base URL ending in /api/, for example, /account/login is still
 * sent to the host root and not under /api/.
 */
interface User {
    /**
     * Posts to /app/getInfos. This is a different endpoint from the /account/getInfos path used by
     * getFriendInfos: the two share only the last segment and return different models.
     */
    @POST("/app/getInfos")
    fun getAppConfigs(@Body r: BaseRequestModel): Observable<Response<GetAppConfigResponse>>

    /**
     * Sends the plain BaseRequestModel. The same argument type is the whole body of
     * getLoginHistory, getUserInfo, logout, sysConfig, gift, getAll and several other calls, so
     * adding a field to it changes all of those request bodies at once.
     */
    @POST("/account/openApp")
    fun openApp(@Body r: BaseRequestModel): Observable<Response<OpenAppResponse>>

    /**
     * Nothing goes over the network until the Observable is subscribed. Each new subscription
     * issues a fresh POST, so subscribing twice, or retrying, repeats the request.
     */
    @POST("/account/checkUser")
    fun checkUser(@Body r: CheckUser): Observable<Response<CheckUserResponse>>

    @POST("/voicematch/exitMatch")
    fun exitMatch(@Body r: BaseRequestModel): Observable<Response<BaseResponseModel>>

    /**
     * clickitem and delitem take the same clickitemModel and differ only in path, so one built
     * object can be passed to either.
     */
    @POST("/rainbroadcast/clickitem")
    fun clickitem(@Body r: clickitemModel): Observable<Response<BaseResponseModel>>

    @POST("/rainbroadcast/delitem")
    fun delitem(@Body r: clickitemModel): Observable<Response<BaseResponseModel>>

    /**
     * Request and response types for this call are used by no other method in the interface.
     */
    @POST("/rainbroadcast/getbroadcastinfolistbyuid")
    fun getbroadcastinfolistbyuid(@Body r: getbroadcastinfolistbyuidInfo): Observable<Response<getbroadcastinfolistbyuidBean>>

    /**
     * AccountResetPhoneImage is also the body of checkVerificationCode, so changing its fields
     * affects both calls.
     */
    @POST("/account/resetPhone")
    fun resetPhone(@Body login: AccountResetPhoneImage): Observable<Response<BaseResponseModel>>

    /**
     * invitePublic, publicMe and getStatus all send getStatusModel. Only getStatus parses a typed
     * result; the other two return the base model.
     */
    @POST("/voicematch/invitePublic")
    fun invitePublic(@Body r: getStatusModel): Observable<Response<BaseResponseModel>>

    @POST("/voicematch/publicMe")
    fun publicMe(@Body r: getStatusModel): Observable<Response<BaseResponseModel>>

    /**
     * startChatFromBonusModel is the body of refuseItem, startChatFromThreshold,
     * startChatFromBonus and sendBonus. Only the two start calls parse startChatFromBonusResponse;
     * refuseItem and sendBonus return the base model.
     */
    @POST("/threshold/refuseItem")
    fun refuseItem(@Body r: startChatFromBonusModel): Observable<Response<BaseResponseModel>>

    /**
     * Sends viewaccountdetailModel under the /gift path, the same body type used by
     * viewaccountdetail and getviewaccount under /account.
     */
    @POST("/gift/isBusyShowGift")
    fun isBusyShowGift(@Body r: viewaccountdetailModel): Observable<Response<isBusyShowGiftBean>>

    @POST("/voicematch/endVoice")
    fun endVoice(@Body r: endVoiceModel): Observable<Response<BaseResponseModel>>

    @POST("/threshold/startChatFromThreshold")
    fun startChatFromThreshold(@Body r: startChatFromBonusModel): Observable<Response<startChatFromBonusResponse>>

    @POST("/threshold/startChatFromBonus")
    fun startChatFromBonus(@Body r: startChatFromBonusModel): Observable<Response<startChatFromBonusResponse>>

    @POST("/threshold/sendBonus")
    fun sendBonus(@Body r: startChatFromBonusModel): Observable<Response<BaseResponseModel>>

    /**
     * getMyList, getThresholdItemList, getBonusItemList and getBonusItemListV2 all take
     * getPublicArticleListModel and parse into getBonusItemListModel. That one model therefore has
     * to fit all four replies.
     */
    @POST("/threshold/getMyList")
    fun getMyList(@Body r: getPublicArticleListModel): Observable<Response<getBonusItemListModel>>

    /**
     * addThresholdItem and addBonusItem share addBonusItemModel as their body; only the path
     * differs.
     */
    @POST("/threshold/addThresholdItem")
    fun addThresholdItem(@Body r: addBonusItemModel): Observable<Response<BaseResponseModel>>

    @POST("/threshold/getThresholdItemList")
    fun getThresholdItemList(@Body r: getPublicArticleListModel): Observable<Response<getBonusItemListModel>>

    /**
     * The Kotlin name accountOnOff does not match the path segment setOnoff, so match against the
     * path when tracing requests.
     */
    @POST("/account/setOnoff")
    fun accountOnOff(@Body r: SetAccountOnOff): Observable<Response<BaseResponseModel>>

    @POST("/gift/list")
    fun gift(@Body r: BaseRequestModel): Observable<Response<getGiftModel>>

    /**
     * viewaccountdetail returns only the base model, while getviewaccount, with the same body
     * type, parses getviewaccountResponse.
     */
    @POST("/account/viewaccountdetail")
    fun viewaccountdetail(@Body r: viewaccountdetailModel): Observable<Response<BaseResponseModel>>

    @POST("/account/getviewaccount")
    fun getviewaccount(@Body r: viewaccountdetailModel): Observable<Response<getviewaccountResponse>>

    /**
     * addDanmaInfo is the body for addDanma, addStoreContent and addQuestion, which post under
     * three different path groups.
     */
    @POST("/rainbroadcast/add")
    fun addDanma(@Body r: addDanmaInfo): Observable<Response<BaseResponseModel>>

    @POST("/account/addStoreContent")
    fun addStoreContent(@Body r: addDanmaInfo): Observable<Response<BaseResponseModel>>

    /**
     * Takes GetNoticeMessageRequest, the same type getNoticeMessages sends to /message/listNotice.
     */
    @POST("/account/getStoreContentLst")
    fun getStoreContentLst(@Body r: GetNoticeMessageRequest): Observable<Response<getStoreContentLstModel>>

    @POST("/rainbroadcast/listinfo")
    fun rainBroadCast(@Body r: RainBroadCastInfo): Observable<Response<RainBroadCastResponse>>

    @POST("/questionanswer/setAnswerLike")
    fun setAnswerLike(@Body r: setAnswerLikeInfo): Observable<Response<BaseResponseModel>>

    @POST("/questionanswer/addAnswer")
    fun addAnswer(@Body r: addAnswerInfo): Observable<Response<addAnswerponseModel>>

    /**
     * getQuestionInfo takes getQuestionInfoInfo, whereas getQuestionItem takes
     * getQuestionItemModel; each has its own request and response types.
     */
    @POST("/questionanswer/getQuestionInfo")
    fun getQuestionInfo(@Body r: getQuestionInfoInfo): Observable<Response<getQuestionInfoResponseModel>>

    @POST("/questionanswer/getMyQuestionLst")
    fun getMyQuestionLst(@Body r: getPublicArticleListModel): Observable<Response<getQuestionLstResponseModel>>

    /**
     * delQuestionInfo also serves addViewCount. The same object deletes a question or counts a
     * view depending only on which method is called.
     */
    @POST("/questionanswer/delQuestion")
    fun delQuestion(@Body r: delQuestionInfo): Observable<Response<BaseResponseModel>>

    @POST("/questionanswer/addQuestion")
    fun addQuestion(@Body r: addDanmaInfo): Observable<Response<BaseResponseModel>>

    @POST("/questionanswer/getQuestionItem")
    fun getQuestionItem(@Body r: getQuestionItemModel): Observable<Response<getQuestionItemResponseModel>>

    /**
     * getQuestionLst and getMyQuestionLst send the same getPublicArticleListModel and parse the
     * same getQuestionLstResponseModel; they differ only in path.
     */
    @POST("/questionanswer/getQuestionLst")
    fun getQuestionLst(@Body r: getPublicArticleListModel): Observable<Response<getQuestionLstResponseModel>>

    @POST("/questionanswer/addViewCount")
    fun addViewCount(@Body r: delQuestionInfo): Observable<Response<BaseResponseModel>>

    @POST("/account/saveMyPhotos")
    fun saveMyPhotos(@Body r: saveMyPhotosModel): Observable<Response<BaseResponseModel>>

    @POST("/account/getSysRecommendUser")
    fun getSysRecommendUser(@Body r: BaseRequestModel): Observable<Response<getSysRecommendUserModel>>

    @POST("/account/getLoginHistory")
    fun getLoginHistory(@Body r: BaseRequestModel): Observable<Response<getLoginHistoryResponseModel>>

    @POST("/account/deviceinfo")
    fun deviceinfo(@Body r: deviceinfoModel): Observable<Response<BaseResponseModel>>

    /**
     * The method is named article but posts to /article/set.
     */
    @POST("/article/set")
    fun article(@Body r: articleModel): Observable<Response<BaseResponseModel>>

    /**
     * checkItem and delItem share delItemModel. checkItem parses checkItemModel, and delItem
     * returns only the base model.
     */
    @POST("/threshold/checkItem")
    fun checkItem(@Body r: delItemModel): Observable<Response<checkItemModel>>

    @POST("/voicematch/domatch")
    fun domatch(@Body r: domatchModel): Observable<Response<domatchResponseModel>>

    @POST("/voicematch/getStatus")
    fun getStatus(@Body r: getStatusModel): Observable<Response<getStatusResponseModel>>

    @POST("/voicematch/getLeftCount")
    fun getLeftCount(@Body r: BaseRequestModel): Observable<Response<getLeftCountModel>>

    @POST("/pay/getPayItemLst")
    fun getPayItemLst(@Body r: getPayItemLstModel): Observable<Response<getPayItemLstResponse>>

    @POST("/threshold/delItem")
    fun delItem(@Body r: delItemModel): Observable<Response<BaseResponseModel>>

    /**
     * getArticleListByUid, getPublicArticleList and getPublicArticleListV2 all parse into
     * getPublicArticleListResponse.
     */
    @POST("/article/getArticleListByUid")
    fun getArticleListByUid(@Body r: getArticleListByUidModel): Observable<Response<getPublicArticleListResponse>>

    @POST("/article/getArticleDetail")
    fun getArticleDetail(@Body r: getArticleDetailModel): Observable<Response<getArticleDetailResponseModel>>

    @POST("/article/delArticle")
    fun delArticle(@Body r: delArticleModel): Observable<Response<BaseResponseModel>>

    @POST("/threshold/addBonusItem")
    fun addBonusItem(@Body r: addBonusItemModel): Observable<Response<BaseResponseModel>>

    @POST("/threshold/getBonusItemList")
    fun getBonusItemList(@Body r: getPublicArticleListModel): Observable<Response<getBonusItemListModel>>

    /**
     * This V2 path keeps the same request and response types as the unversioned getBonusItemList,
     * so switching between them needs no model change.
     */
    @POST("/threshold/getBonusItemListV2")
    fun getBonusItemListV2(@Body r: getPublicArticleListModel): Observable<Response<getBonusItemListModel>>

    @POST("/article/setArticleLike")
    fun setArticleLike(@Body r: setArticleLikeModel): Observable<Response<BaseResponseModel>>

    @POST("/article/getCommentList")
    fun getCommentList(@Body r: getCommentListRequest): Observable<Response<getCommentListResponse>>

    @POST("/article/getDynamicLst")
    fun getDynamicLst(@Body r: getDynamicLstModel): Observable<Response<getDynamicLstResponse>>

    @POST("/article/getPublicArticleList")
    fun getPublicArticleList(@Body r: getPublicArticleListModel): Observable<Response<getPublicArticleListResponse>>

    /**
     * Like getBonusItemListV2, this V2 call keeps the request and response types of its
     * unversioned counterpart.
     */
    @POST("/article/getPublicArticleListV2")
    fun getPublicArticleListV2(@Body r: getPublicArticleListModel): Observable<Response<getPublicArticleListResponse>>

    @POST("/article/getMailList")
    fun getMailList(@Body r: getPublicArticleListModel): Observable<Response<getMailListResponseModel>>

    @POST("/article/setMailReaded")
    fun setMailReaded(@Body r: setMailReadedModel): Observable<Response<BaseResponseModel>>

    /**
     * delComment parses addCommentResponseModel, the same type addComment returns, rather than the
     * base model.
     */
    @POST("/article/delComment")
    fun delComment(@Body r: delCommentRequest): Observable<Response<addCommentResponseModel>>

    @POST("/article/addComment")
    fun addComment(@Body r: addCommentRequest): Observable<Response<addCommentResponseModel>>

    @POST("/voip/call")
    fun voipCall(@Body r: VOIPCall): Observable<Response<VOIPCallResponse>>

    @POST("/account/logout")
    fun logout(@Body r: BaseRequestModel): Observable<Response<BaseResponseModel>>

    /**
     * On a non-2xx status the emitted Response has isSuccessful false and body() null, with the
     * payload in errorBody(). Check the status before reading body().
     */
    @POST("/account/getUserInfo")
    fun getUserInfo(@Body login: BaseRequestModel): Observable<Response<AccountUserInfo>>

    /**
     * resetPwd posts AccountResetPwdImage, while findPassword posts AccountFindPassword to
     * /account/retrievePwd; the two use separate body types.
     */
    @POST("/account/resetPwd")
    fun resetPwd(@Body login: AccountResetPwdImage): Observable<Response<BaseResponseModel>>

    @POST("/friends/agree")
    fun agreeFriends(@Body r: AgreeFriendRequest): Observable<Response<BaseResponseModel>>

    @POST("/friends/add")
    fun addFriends(@Body r: AddFriend): Observable<Response<BaseResponseModel>>

    /**
     * Each friend action has its own body type: deleteFriends takes ActionFriend, blackFriends
     * takes BlackFriend and addFriends takes AddFriend.
     */
    @POST("/friends/delete")
    fun deleteFriends(@Body r: ActionFriend): Observable<Response<BaseResponseModel>>

    @POST("/friends/black")
    fun blackFriends(@Body r: BlackFriend): Observable<Response<BaseResponseModel>>

    @POST("/friends/setFriend")
    fun setFriend(@Body r: SetFriendRequest): Observable<Response<BaseResponseModel>>

    @POST("/friends/setNoteNick")
    fun setNoteNick(@Body r: SetNoteNickRequest): Observable<Response<BaseResponseModel>>

    /**
     * The method name has no version suffix, but the path is recommendUserV2.
     */
    @POST("/tag/recommendUserV2")
    fun recommendUser(@Body r: RecommendUserRequest): Observable<Response<RecommendUserResponse>>

    /**
     * getAll and getTagsByUid both parse into GetAllResponse, one with the base request and one
     * with getTagsByUidModel.
     */
    @POST("/tag/getAll")
    fun getAll(@Body r: BaseRequestModel): Observable<Response<GetAllResponse>>

    @POST("/tag/getTagsByUid")
    fun getTagsByUid(@Body r: getTagsByUidModel): Observable<Response<GetAllResponse>>

    /**
     * addTag and removeTag take the same AddTagRequest; only the path decides whether the tag is
     * added or removed.
     */
    @POST("/tag/add")
    fun addTag(@Body r: AddTagRequest): Observable<Response<BaseResponseModel>>

    @POST("/tag/remove")
    fun removeTag(@Body r: AddTagRequest): Observable<Response<BaseResponseModel>>

    /**
     * Friend search posts to the /account group, not to /friends.
     */
    @POST("/account/search")
    fun searchFriends(@Body r: SearchFriends): Observable<Response<SearchFriendsResponse>>

    /**
     * uploadContacts posts to /account/addPhones.
     */
    @POST("/account/addPhones")
    fun uploadContacts(@Body r: UploadContactRequest): Observable<Response<BaseResponseModel>>

    /**
     * getMessages and getNoticeMessages both parse into GetMessagesResponse but take different
     * request types.
     */
    @POST("/message/list")
    fun getMessages(@Body r: GetMessagesRequest): Observable<Response<GetMessagesResponse>>

    @POST("/message/listNotice")
    fun getNoticeMessages(@Body r: GetNoticeMessageRequest): Observable<Response<GetMessagesResponse>>

    /**
     * getChatLists posts to /message/getCids and deleteChat to /message/deleteCid.
     */
    @POST("/message/getCids")
    fun getChatLists(@Body r: GetChatListRequest): Observable<Response<GetChatListResponse>>

    @POST("/message/deleteCid")
    fun deleteChat(@Body r: DeleteCidRequest): Observable<Response<BaseResponseModel>>

    @POST("/message/disturb")
    fun disturbChat(@Body r: SetChatDisturbRequest): Observable<Response<BaseResponseModel>>

    /**
     * setSpaceMode lives under /message even though its body type is SpaceModeCode.
     */
    @POST("/message/setSpaceMode")
    fun setSpaceMode(@Body r: SpaceModeCode): Observable<Response<BaseResponseModel>>

    @POST("/message/setState")
    fun setMessageStatus(@Body r: SetMessageStatusRequest): Observable<Response<BaseResponseModel>>

    @POST("/message/setRead")
    fun setMessageRead(@Body r: SetMessageReadRequest): Observable<Response<BaseResponseModel>>

    @POST("/message/translate")
    fun translate(@Body r: TransRequest): Observable<Response<TransResponse>>

    @POST("/account/nearby")
    fun getLocationFriends(@Body r: LocationFriendRequest): Observable<Response<LocationFriendResponse>>

    /**
     * uploadLocation posts to /account/setGeo and parses LocationResponseModel rather than the
     * base model.
     */
    @POST("/account/setGeo")
    fun uploadLocation(@Body r: UploadLocation): Observable<Response<LocationResponseModel>>

    /**
     * AccountVerCode is also the body of getConfig under /pay/config.
     */
    @POST("/account/verificationCode")
    fun verificationCode(@Body login: AccountVerCode): Observable<Response<BaseResponseModel>>

    @POST("/account/checkVerificationCode")
    fun checkVerificationCode(@Body r: AccountResetPhoneImage): Observable<Response<BaseResponseModel>>

    /**
     * Retrofit's Observable emits a single Response and then completes, so the login result is
     * read from that one emission's body.
     */
    @POST("/account/login")
    fun login(@Body login: AccountLogin): Observable<Response<AccountLoginResponse>>

    @POST("/account/retrievePwd")
    fun findPassword(@Body login: AccountFindPassword): Observable<Response<BaseResponseModel>>

    @POST("/app/checkUpdate")
    fun checkUpdate(@Body r: CheckAppUpdateRequest): Observable<Response<CheckAppUpdateResponse>>

    @POST("/account/sysconfig")
    fun sysConfig(@Body r: BaseRequestModel): Observable<Response<SysConfigBean>>

    @POST("/account/complain")
    fun complainUser(@Body r: ComplaintRequest): Observable<Response<BaseResponseModel>>

    @POST("/account/setBirthday")
    fun setBirthday(@Body login: BirthDay): Observable<Response<BaseResponseModel>>

    @POST("/account/setNick")
    fun setNick(@Body login: AccountSetNick): Observable<Response<BaseResponseModel>>

    @POST("/account/setUsername")
    fun setUsername(@Body login: AccountSetName): Observable<Response<BaseResponseModel>>

    @POST("/account/setUserInfo")
    fun settUserInfo(@Body login: AccountSetUserInfo): Observable<Response<BaseResponseModel>>

    @POST("/account/setSex")
    fun setSex(@Body login: Sex): Observable<Response<BaseResponseModel>>

    /**
     * Takes AccountVerCode, the same type verificationCode sends.
     */
    @POST("/pay/config")
    fun getConfig(@Body r: AccountVerCode): Observable<Response<GetConfigResponse>>

    @POST("/pay/recharge")
    fun recharge(@Body r: RechargeRequest): Observable<Response<RechargeResponse>>

    @POST("/pay/exchange")
    fun exchange(@Body r: ExchangeRequest): Observable<Response<BaseResponseModel>>

    /**
     * withDraw posts to /pay/cash and parses CashResponse.
     */
    @POST("/pay/cash")
    fun withDraw(@Body r: CashRequest): Observable<Response<CashResponse>>

    @POST("/account/setHeadImg")
    fun setHeadImg(@Body login: AccountSetHeadImage): Observable<Response<BaseResponseModel>>

    @POST("/account/setPrivacyInfoMode")
    fun setPrivacyInfoMode(@Body r: PrivacyInfoModeCode): Observable<Response<BaseResponseModel>>

    @POST("/account/setPrivacyPwd")
    fun setPrivacyPwd(@Body r: PrivacyCode): Observable<Response<BaseResponseModel>>

    @POST("/account/setSosPwd")
    fun setSosPwd(@Body r: SOSCode): Observable<Response<BaseResponseModel>>

    /**
     * setBurn takes BurnRequest, and setCidBurn takes BurnCidRequest under its own path.
     */
    @POST("/account/setBurn")
    fun setBurn(@Body r: BurnRequest): Observable<Response<BaseResponseModel>>

    @POST("/account/setCidBurn")
    fun setCidBurn(@Body r: BurnCidRequest): Observable<Response<BaseResponseModel>>

    /**
     * clearPassword sends only the base request model.
     */
    @POST("/account/clearPwd")
    fun clearPassword(@Body login: BaseRequestModel): Observable<Response<BaseResponseModel>>

    @POST("/room/create")
    fun createRoom(@Body r: CreateRoomRequest): Observable<Response<CreateRoomResponse>>

    @POST("/room/info")
    fun roomInfo(@Body r: RoomInfoRequest): Observable<Response<RoomInfoResponse>>

    /**
     * Two overloads share the name changeRoomName, and Kotlin picks one by argument type. A
     * ChangeGroupChatNameRequest goes to /room/setName, and a ChangeGroupMemberNickRequest goes to
     * /room/setNick.
     */
    @POST("/room/setName")
    fun changeRoomName(@Body r: ChangeGroupChatNameRequest): Observable<Response<BaseResponseModel>>

    /**
     * Retrofit reads the annotation of the exact overload invoked, so both overloads can coexist
     * in one interface.
     */
    @POST("/room/setNick")
    fun changeRoomName(@Body r: ChangeGroupMemberNickRequest): Observable<Response<BaseResponseModel>>

    @POST("/room/kick")
    fun kickMembers(@Body r: KickMembersRequest): Observable<Response<BaseResponseModel>>

    @POST("/room/invite")
    fun inviteMembers(@Body r: InviteMembersRequest): Observable<Response<BaseResponseModel>>

    /**
     * quitGroupChatMembers posts to /room/withdraw.
     */
    @POST("/room/withdraw")
    fun quitGroupChatMembers(@Body r: QuitGroupChatRequest): Observable<Response<BaseResponseModel>>

    @POST("/room/dismiss")
    fun dismissGroupChat(@Body r: DismissGroupChatRequest): Observable<Response<BaseResponseModel>>

    /**
     * registerPush posts to /account/registPush.
     */
    @POST("/account/registPush")
    fun registerPush(@Body r: RegisterPushRequest): Observable<Response<BaseResponseModel>>

    /**
     * feedBack posts to /account/suggest.
     */
    @POST("/account/suggest")
    fun feedBack(@Body r: FeedBackRequest): Observable<Response<BaseResponseModel>>

    @POST("/account/getInfos")
    fun getFriendInfos(@Body r: GetInfosRequest): Observable<Response<GetInfosResponse>>

    /**
     * getFid and setAnonyFriend send the same GetFidRequest and parse the same GetFidResponse;
     * only the path differs.
     */
    @POST("/friends/getFid")
    fun getFid(@Body r: GetFidRequest): Observable<Response<GetFidResponse>>

    @POST("/friends/setAnonyFriend")
    fun setAnonyFriend(@Body r: GetFidRequest): Observable<Response<GetFidResponse>>

    /**
     * GetFriendListRequest is used by no other method in the interface.
     */
    @POST("/friends/list")
    fun getFriendLists(@Body r: GetFriendListRequest): Observable<Response<GetFriendListResponse>>
}
