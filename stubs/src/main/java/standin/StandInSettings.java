/*
 * STAND-IN helper, not product code: points every URL setting of the SDK at the stand-in server (StandInServer),
 * one path per setting, so that no request leaves 127.0.0.1. The hidden DES values give "" with the placeholder key;
 * they are replaced here at run time and left as they are in the source.
 */
package standin;

import com.dalterio.msdk.http.UrlConfig;
import com.testin.agent.upload.SdkInfo;
import com.testin.agent.util.NetworkUtil;

public final class StandInSettings {

    private StandInSettings() {
    }

    public static void pointAt(String base) {
        // 登录 / 客服 (com.xf.login.SdkConfig)
        com.xf.login.SdkConfig.deviceLoginUrl = base + "/login/device";
        com.xf.login.SdkConfig.checkAccountUrl = base + "/account/check";
        com.xf.login.SdkConfig.sendCodeUrl = base + "/code/send";
        com.xf.login.SdkConfig.verifyCodeUrl = base + "/code/verify";
        com.xf.login.SdkConfig.recoverPasswordUrl = base + "/password/recover";
        com.xf.login.SdkConfig.registerUrl = base + "/account/register";
        com.xf.login.SdkConfig.phoneLoginUrl = base + "/login/phone";
        com.xf.login.SdkConfig.tokenLoginUrl = base + "/login/token";
        com.xf.login.SdkConfig.usernameLoginUrl = base + "/login/code";
        com.xf.login.SdkConfig.resetPasswordUrl = base + "/password/set";
        com.xf.login.SdkConfig.emailLoginUrl = base + "/login/email";
        com.xf.login.SdkConfig.openIdLoginUrl = base + "/user/status";
        com.xf.login.SdkConfig.realNameUrl = base + "/user/realname";
        com.xf.login.SdkConfig.issueListUrl = base + "/service/issues";
        com.xf.login.SdkConfig.issueDetailUrl = base + "/service/issue";
        com.xf.login.SdkConfig.submitIssueUrl = base + "/service/submit";
        com.xf.login.SdkConfig.uploadPictureUrl = base + "/service/upload";
        com.xf.login.SdkConfig.fliIssueUrl = base + "/service/faq";
        com.xf.login.SdkConfig.fliIssuePlsUrl = base + "/service/faqDetail";
        com.xf.login.SdkConfig.messageUrl = base + "/message/list";
        com.xf.login.SdkConfig.messagePlsUrl = base + "/message/detail";
        com.xf.login.SdkConfig.messageReadingUrl = base + "/message/read";
        // 支付 (com.xf.h5pay.SdkConfig); encryptedValueF has no reader
        com.xf.h5pay.SdkConfig.encryptedValueF = base + "/pay/unused";
        com.xf.h5pay.SdkConfig.createOrderUrl = base + "/pay/order";
        com.xf.h5pay.SdkConfig.sendCodeUrl = base + "/code/send";
        com.xf.h5pay.SdkConfig.verifyCodeUrl = base + "/code/verify";
        com.xf.h5pay.SdkConfig.registerUrl = base + "/account/register";
        com.xf.h5pay.SdkConfig.checkAccountUrl = base + "/account/check";
        com.xf.h5pay.SdkConfig.queryStatusUrl = base + "/user/status";
        com.xf.h5pay.SdkConfig.realNameUrl = base + "/user/realname";
        com.xf.h5pay.SdkConfig.payBaseUrl = base + "/paypage";
        com.xf.h5pay.SdkConfig.orderQueryUrl = base + "/pay/existOrder";
        com.xf.h5pay.storage.CryptoUtil.cityUrl = base + "/city";
        // 平台登录
        UrlConfig.setApiUrl(base + "/rs");
        UrlConfig.setWebPageUrl(base + "/page");
        // 崩溃收集与推送状态上报
        NetworkUtil.baseUrl = base;
        SdkInfo.uploadUrl = base + "/cpi/upload";
        cn.jpush.android.helpers.k.reportUrl = base + "/push/report";
    }
}
