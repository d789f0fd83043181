package com.cynero.kskd.net.kskd;

import com.cynero.kskd.bean.CreditCardBean;
import com.cynero.kskd.bean.FloatWindowBean;
import com.cynero.kskd.bean.LoanHisRecordBean;
import com.cynero.kskd.bean.LoanRecordBean;
import com.cynero.kskd.bean.LoanStatusBean;
import com.cynero.kskd.bean.MessageInfo;
import com.cynero.kskd.bean.NoticeMessageInfo;
import com.cynero.kskd.bean.RepayBean;
import com.cynero.kskd.bean.RepaymentBean;
import com.cynero.kskd.bean.UserIDCardInfo;
import com.cynero.kskd.module.certification.step.baseinfo.PersonInfoCache;
import com.cynero.kskd.module.certification.step.card.ApplyBindCardBean;
import com.cynero.kskd.module.certification.step.card.BankCardQueryInfo;
import com.cynero.kskd.module.certification.step.card.BindCardBean;
import com.cynero.kskd.module.certification.step.card.NewBankCardBean;
import com.cynero.kskd.module.certification.step.creditcertification.CertificationCacheBean;
import com.cynero.kskd.module.certification.step.submit.SubmitLoanBean;
import com.cynero.kskd.module.protocol.DocumentBean;
import com.cynero.kskd.net.kskd.model.AppIconSubscriptModel;
import com.cynero.kskd.net.kskd.model.ApplyLoanModel;
import com.cynero.kskd.net.kskd.model.FriendInviteModel;
import com.cynero.kskd.net.kskd.model.GuideXCModel;
import com.cynero.kskd.net.kskd.model.HintMessageModel;
import com.cynero.kskd.net.kskd.model.HomeBasicInfoModel;
import com.cynero.kskd.net.kskd.model.HomeImageInfoModel;
import com.cynero.kskd.net.kskd.model.HomeMenuSwitchModel;
import com.cynero.kskd.net.kskd.model.JuHeModel;
import com.cynero.kskd.net.kskd.model.LoanExamineInfoModel;
import com.cynero.kskd.net.kskd.model.NewMsgModel;
import com.cynero.kskd.net.kskd.model.PopupSwitchModel;
import com.cynero.kskd.net.kskd.model.RefuseToLoanMarketModel;
import com.cynero.kskd.net.kskd.model.RegisterModel;
import com.cynero.kskd.net.kskd.model.SelectConfigInfo;
import com.cynero.kskd.net.kskd.model.SelectItem;
import com.cynero.kskd.net.kskd.model.SplashUrlModel;
import com.cynero.kskd.net.kskd.model.SwitchInfoModel;
import com.cynero.kskd.net.kskd.model.TrustSignModel;
import com.cynero.kskd.net.kskd.model.UserFaceTokenModel;
import com.cynero.kskd.net.kskd.model.UserOcrValidDateModel;
import com.cynero.kskd.net.kskd.model.VersionModel;
import com.cynero.kskd.net.kskd.model.WXIdCheckModel;
import com.cynero.kskd.net.kskd.model.WXInfoResultModel;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Kskd 后台接口. One scheme for every call: POST {@link #API} + method name, relative to
 * ServerUrl.HOST_CURRENT; scalar parameters as form fields named like the parameters, maps and
 * request bodies (JSON or multipart) as the body. A Java interface, so that getXxx() methods can
 * also be read as properties (service.userInfo).
 */
public interface KskdService {

    String API = "api/";

    // ---- 登录 / 用户

    @FormUrlEncoded
    @POST(API + "sendSmsCode")
    Observable<KskdResponse<Object>> sendSmsCode(@Field("phone") String phone, @Field("authenticate") String authenticate, @Field("token") String token);

    @FormUrlEncoded
    @POST(API + "loginRegisterVerifyCode")
    Observable<KskdResponse<RegisterModel>> loginRegisterVerifyCode(@Field("phone") String phone, @Field("code") String code, @Field("imei") String imei, @Field("openId") String openId, @Field("source") String source);

    @FormUrlEncoded
    @POST(API + "loginPassword")
    Observable<KskdResponse<RegisterModel>> loginPassword(@Field("phone") String phone, @Field("password") String password, @Field("imei") String imei);

    @FormUrlEncoded
    @POST(API + "setPassword")
    Observable<KskdResponse<RegisterModel>> setPassword(@Field("phone") String phone, @Field("password") String password, @Field("passwordConfirm") String passwordConfirm);

    @POST(API + "loginWX")
    Observable<KskdResponse<WXInfoResultModel>> loginWX(@Body Map<String, Object> map);

    @FormUrlEncoded
    @POST(API + "wxIdCheck")
    Observable<KskdResponse<WXIdCheckModel>> wxIdCheck(@Field("id") String id, @Field("phone") String phone);

    @POST(API + "getUserInfo")
    Observable<KskdResponse<RegisterModel>> getUserInfo();

    @POST(API + "loginOut")
    Observable<KskdResponse<Object>> loginOut();

    @POST(API + "uploadAvatar")
    Observable<KskdResponse<JsonObject>> uploadAvatar(@Body RequestBody body);

    @FormUrlEncoded
    @POST(API + "modifyPassword")
    Observable<KskdResponse<Object>> modifyPassword(@Field("phone") String phone, @Field("oldPassword") String oldPassword, @Field("newPassword") String newPassword, @Field("passwordConfirmation") String passwordConfirmation);

    @POST(API + "getUserIDCardInfo")
    Observable<KskdResponse<UserIDCardInfo>> getUserIDCardInfo();

    @POST(API + "checkUserOcrValidDate")
    Observable<KskdResponse<UserOcrValidDateModel>> checkUserOcrValidDate();

    // ---- 首页 / 配置

    @POST(API + "getSplashUrl")
    Observable<KskdResponse<SplashUrlModel>> getSplashUrl();

    @POST(API + "getHomeMenuSwitch")
    Observable<KskdResponse<HomeMenuSwitchModel>> getHomeMenuSwitch();

    @POST(API + "appIconSubscript")
    Observable<KskdResponse<AppIconSubscriptModel>> appIconSubscript();

    @POST(API + "updateVersion")
    Observable<KskdResponse<VersionModel>> updateVersion();

    @POST(API + "getHomeFloatConfig")
    Observable<KskdResponse<FloatWindowBean>> getHomeFloatConfig();

    @FormUrlEncoded
    @POST(API + "getPopupSwitch")
    Observable<KskdResponse<PopupSwitchModel>> getPopupSwitch(@Field("id") int id);

    @FormUrlEncoded
    @POST(API + "getPupDialogSwitch")
    Observable<KskdResponse<SwitchInfoModel>> getPupDialogSwitch(@Field("id") int id);

    @POST(API + "getHintMessage")
    Observable<KskdResponse<List<HintMessageModel>>> getHintMessage();

    @FormUrlEncoded
    @POST(API + "document")
    Observable<KskdResponse<ArrayList<DocumentBean>>> document(@Field("type") int type);

    @POST(API + "getBankCardImage")
    Observable<KskdResponse<List<SelectItem>>> getBankCardImage();

    @POST(API + "getNewMsg")
    Observable<KskdResponse<NewMsgModel>> getNewMsg();

    @POST(API + "getHomeImageInfo")
    Observable<KskdResponse<HomeImageInfoModel>> getHomeImageInfo();

    @POST(API + "getHomeBasicInfoList")
    Observable<KskdResponse<HomeBasicInfoModel>> getHomeBasicInfoList();

    @POST(API + "guideXC")
    Observable<KskdResponse<GuideXCModel>> guideXC();

    @POST(API + "refuseToLoanMarket")
    Observable<KskdResponse<RefuseToLoanMarketModel>> refuseToLoanMarket();

    @FormUrlEncoded
    @POST(API + "getHomeCreditCardData")
    Observable<KskdResponse<CreditCardBean>> getHomeCreditCardData(@Field("type") String type);

    @POST(API + "inviteFriend")
    Observable<KskdResponse<FriendInviteModel>> inviteFriend();

    // ---- 借款

    /** p2, p3, p4 and p9 are always null at the caller; Retrofit leaves null fields out. */
    @FormUrlEncoded
    @POST(API + "loanConfig")
    Observable<KskdResponse<Object>> loanConfig(@Field("ip") String ip, @Field("p2") String p2, @Field("p3") String p3, @Field("p4") String p4, @Field("mac") String mac, @Field("imei") String imei, @Field("appVersion") String appVersion, @Field("location") String location, @Field("p9") String p9, @Field("resolutionW") String resolutionW, @Field("resolutionH") String resolutionH, @Field("screenW") String screenW, @Field("screenH") String screenH);

    @FormUrlEncoded
    @POST(API + "loanInfo")
    Observable<KskdResponse<LoanExamineInfoModel>> loanInfo(@Field("status") int status);

    @FormUrlEncoded
    @POST(API + "trustSignRequest")
    Observable<KskdResponse<Object>> trustSignRequest(@Field("type") int type);

    @FormUrlEncoded
    @POST(API + "trustSignUrl")
    Observable<KskdResponse<TrustSignModel>> trustSignUrl(@Field("type") int type, @Field("signType") int signType);

    @FormUrlEncoded
    @POST(API + "applyLoan")
    Observable<KskdResponse<ApplyLoanModel>> applyLoan(@Field("bankCardId") int bankCardId);

    @POST(API + "reset")
    Observable<KskdResponse<Object>> reset(@Body RequestBody body);

    @POST(API + "loanStatus")
    Observable<KskdResponse<LoanStatusBean>> loanStatus();

    @POST(API + "loanFailConfirm")
    Observable<KskdResponse<Object>> loanFailConfirm();

    @POST(API + "getLoanInfoBefore")
    Observable<KskdResponse<SubmitLoanBean>> getLoanInfoBefore();

    @POST(API + "getSelectConfigInfo")
    Observable<KskdResponse<SelectConfigInfo>> getSelectConfigInfo();

    @FormUrlEncoded
    @POST(API + "submitLoan")
    Observable<KskdResponse<Object>> submitLoan(@Field("loanUseId") String loanUseId, @Field("bankCardId") int bankCardId);

    // ---- 还款

    @POST(API + "repayInfo")
    Observable<KskdResponse<RepayBean>> repayInfo();

    @FormUrlEncoded
    @POST(API + "repay")
    Observable<KskdResponse<String>> repay(@Field("type") int type, @Field("bankCardId") int bankCardId);

    @POST(API + "repayment")
    Observable<KskdResponse<RepaymentBean>> repayment();

    @POST(API + "juHePay")
    Observable<KskdResponse<JuHeModel>> juHePay();

    @POST(API + "confirm")
    Observable<KskdResponse<Object>> confirm();

    // ---- 认证

    @POST(API + "uploadFile")
    Observable<KskdResponse<JsonObject>> uploadFile(@Body RequestBody body);

    @FormUrlEncoded
    @POST(API + "userIdCardOcr")
    Observable<KskdResponse<Object>> userIdCardOcr(@Field("frontFilePath") String frontFilePath, @Field("backFilePath") String backFilePath, @Field("name") String name, @Field("idCardNo") String idCardNo, @Field("address") String address, @Field("issueAuthority") String issueAuthority, @Field("validDate") String validDate, @Field("race") String race);

    @FormUrlEncoded
    @POST(API + "userIdCardOcrForDetail")
    Observable<KskdResponse<Object>> userIdCardOcrForDetail(@Field("frontFilePath") String frontFilePath, @Field("backFilePath") String backFilePath, @Field("name") String name, @Field("idCardNo") String idCardNo, @Field("address") String address, @Field("issueAuthority") String issueAuthority, @Field("validDate") String validDate, @Field("race") String race);

    @FormUrlEncoded
    @POST(API + "doOcrAli")
    Observable<KskdResponse<JsonObject>> doOcrAli(@Field("fileUrl") String fileUrl);

    @POST(API + "getUserFaceToken")
    Observable<KskdResponse<UserFaceTokenModel>> getUserFaceToken(@Body RequestBody body);

    @POST(API + "getUserFaceToken")
    Observable<KskdResponse<UserFaceTokenModel>> getUserFaceToken();

    @POST(API + "getUserFaceResult")
    Observable<KskdResponse<UserFaceTokenModel>> getUserFaceResult();

    @POST(API + "getFaceIdentifyCache")
    Observable<KskdResponse<Object>> getFaceIdentifyCache();

    @POST(API + "getFaceLimit")
    Observable<KskdResponse<Object>> getFaceLimit();

    @POST(API + "getSkipFaceIdentify")
    Observable<KskdResponse<Object>> getSkipFaceIdentify();

    @FormUrlEncoded
    @POST(API + "faceIdentifyFail")
    Observable<KskdResponse<String>> faceIdentifyFail(@Field("type") int type);

    @FormUrlEncoded
    @POST(API + "userFaceSave")
    Observable<KskdResponse<Object>> userFaceSave(@Field("reset") int reset, @Field("requestId") String requestId, @Field("confidence") String confidence, @Field("fileUrl") String fileUrl);

    @POST(API + "getUserInfoCache")
    Observable<KskdResponse<PersonInfoCache>> getUserInfoCache();

    @POST(API + "saveUserInfo")
    Observable<KskdResponse<Object>> saveUserInfo(@Body RequestBody body);

    @POST(API + "getCertificationCache")
    Observable<KskdResponse<CertificationCacheBean>> getCertificationCache();

    @FormUrlEncoded
    @POST(API + "getCertificationSerialNum")
    Observable<KskdResponse<JsonObject>> getCertificationSerialNum(@Field("type") int type);

    @POST(API + "userPhoneService")
    Observable<KskdResponse<Object>> userPhoneService(@Body Map<String, Object> map);

    @POST(API + "userZhiMaService")
    Observable<KskdResponse<Object>> userZhiMaService(@Body Map<String, Object> map);

    /** body: JSON array of the installed apps (AppUtil.AppInfo). */
    @POST(API + "appList")
    Observable<KskdResponse<Object>> appList(@Body RequestBody body);

    // ---- 银行卡

    @FormUrlEncoded
    @POST(API + "getUserBankCardList")
    Observable<KskdResponse<NewBankCardBean>> getUserBankCardList(@Field("type") int type, @Field("loan") int loan);

    @FormUrlEncoded
    @POST(API + "queryBankCardByNumber")
    Observable<KskdResponse<BankCardQueryInfo>> queryBankCardByNumber(@Field("num") String num);

    @FormUrlEncoded
    @POST(API + "applyBindCard")
    Observable<KskdResponse<ApplyBindCardBean>> applyBindCard(@Field("cardNum") String cardNum, @Field("cardName") String cardName, @Field("phoneNum") String phoneNum, @Field("realName") String realName, @Field("isResign") int isResign);

    @FormUrlEncoded
    @POST(API + "bindCardConfirm")
    Observable<KskdResponse<BindCardBean>> bindCardConfirm(@Field("cardNum") String cardNum, @Field("cardName") String cardName, @Field("phoneNum") String phoneNum, @Field("realName") String realName, @Field("smsCode") String smsCode, @Field("signId") String signId, @Field("bankNameShow") String bankNameShow, @Field("isResign") int isResign);

    @FormUrlEncoded
    @POST(API + "creditBankCardVerify")
    Observable<KskdResponse<BindCardBean>> creditBankCardVerify(@Field("cardNum") String cardNum, @Field("cardName") String cardName, @Field("phoneNum") String phoneNum, @Field("realName") String realName);

    @FormUrlEncoded
    @POST(API + "chooseCard")
    Observable<KskdResponse<Object>> chooseCard(@Field("type") int type, @Field("cardId") String cardId);

    @POST(API + "isBindNewCard")
    Observable<KskdResponse<JsonObject>> isBindNewCard();

    // ---- 消息

    @FormUrlEncoded
    @POST(API + "getSystemMessage")
    Observable<KskdResponse<MessageInfo>> getSystemMessage(@Field("page") int page);

    @FormUrlEncoded
    @POST(API + "setMessageRead")
    Observable<KskdResponse<Object>> setMessageRead(@Field("id") int id);

    @FormUrlEncoded
    @POST(API + "getNoticeMessage")
    Observable<KskdResponse<NoticeMessageInfo>> getNoticeMessage(@Field("page") int page);

    @FormUrlEncoded
    @POST(API + "setNoticeMessageRead")
    Observable<KskdResponse<Object>> setNoticeMessageRead(@Field("id") int id);

    @FormUrlEncoded
    @POST(API + "setMessageAllRead")
    Observable<KskdResponse<Object>> setMessageAllRead(@Field("msgType") int msgType);

    // ---- 我的

    @FormUrlEncoded
    @POST(API + "getNewLoanRecord")
    Observable<KskdResponse<LoanHisRecordBean>> getNewLoanRecord(@Field("page") int page);

    @FormUrlEncoded
    @POST(API + "getLoanRecordDetail")
    Observable<KskdResponse<LoanRecordBean>> getLoanRecordDetail(@Field("summaryId") int summaryId);

    @FormUrlEncoded
    @POST(API + "getSystemData")
    Observable<KskdResponse<JsonObject>> getSystemData(@Field("phone") String phone);

    // ---- 埋点 / 广告

    @FormUrlEncoded
    @POST(API + "buriedPointNeedLogin")
    Observable<KskdResponse<Object>> buriedPointNeedLogin(@Field("type") int type, @Field("code") int code, @Field("response") String response, @Field("typeDesc") String typeDesc, @Field("mac") String mac, @Field("channel") String channel, @Field("os") int os, @Field("imei") String imei, @Field("brand") String brand);

    @FormUrlEncoded
    @POST(API + "buriedPointNoLogin")
    Observable<KskdResponse<Object>> buriedPointNoLogin(@Field("type") int type, @Field("code") int code, @Field("response") String response, @Field("mac") String mac, @Field("typeDesc") String typeDesc, @Field("channel") String channel, @Field("os") int os, @Field("imei") String imei, @Field("brand") String brand);

    @FormUrlEncoded
    @POST(API + "advertiseActivePush")
    Observable<KskdResponse<Object>> advertiseActivePush(@Field("deviceId") String deviceId, @Field("idType") int idType);

    @FormUrlEncoded
    @POST(API + "advertiseApiActive")
    Observable<KskdResponse<Object>> advertiseApiActive(@Field("deviceId") String deviceId, @Field("idType") int idType);

    @FormUrlEncoded
    @POST(API + "advertiseRegisterPush")
    Observable<KskdResponse<Object>> advertiseRegisterPush(@Field("phone") String phone, @Field("deviceId") String deviceId, @Field("idType") int idType);

    @FormUrlEncoded
    @POST(API + "advertiseLoanRequestPush")
    Observable<KskdResponse<Object>> advertiseLoanRequestPush(@Field("deviceId") String deviceId, @Field("idType") int idType);
}
