package com.cymevo.m.hallhomemodule.logic;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.ct108.download.CtDownloadManager;
import com.ct108.sdk.channelutils.CommonUtils;
import com.ct108.sdk.core.ChannelConfigHelper;
import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.sp.HomeConfigManager;
import com.cymevo.m.hallhomemodule.ui.HallHomeActivity;
import com.cymevo.m.hallhomemodule.ui.WebActivity;
import com.cymevo.m.hallhomemodule.util.RedPointUtil;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.apimanager.HallServer;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.gamelibrary.bean.GameMode;
import com.uc108.mobile.api.profile.ProfileApi;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.util.GameUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The hall screen's work with the hall server (paths /hallhome/... of the settings' "server"):
 * sign-in status, happy coins, notices, the user's area and uploads, and the dialogs the server
 * has for the user (update, power dialog, real-name, account union, game silver).
 */
public class HallHomeLogic {
    public static final String ACTION_SHOW_FLOWER = "com.cymevo.m.hallhomemodule.SHOW_FLOWER";
    public static final String RED_POINT_NOTICE = "notice";
    /**
     * Held for this object's whole life; it also hosts the dialogs.
     */
    private final Activity context;
    /**
     * Passed with every request this object sends.
     */
    private final String requestTag;

    public HallHomeLogic(Activity context, String requestTag) {
        this.context = context;
        this.requestTag = requestTag;
    }

    private interface Answer {
        /**
         * May throw; ask catches the exception and only logs it.
         */
        void onAnswer(JSONObject data) throws Exception;
    }

    public void checkTcyAppUpdate() {
        // Sends "" or null as the version when the meta-data is unreadable or missing; ask turns
        // null into "".
        ask("appupdate", dialogAnswer(), "version", appVersion());
    }

    public void getPowerDialogBeanData() {
        // These dialog checks show something only when the answer has a "dialog" object.
        ask("powerdialog", dialogAnswer());
    }

    public void idCardAuthor() {
        ask("idcard", dialogAnswer());
    }

    public void checkAccountUnionDialog() {
        ask("accountunion", dialogAnswer());
    }

    public void getGameSliverDialogData() {
        ask("silver", dialogAnswer());
    }

    /** Notices not read yet light the home page's friend button and the bottom bar's red point. */
    public void initNoticeData() {
        ask("notice", new Answer() {
            @Override
            public void onAnswer(JSONObject data) {
                // A missing "unread" counts as 0 and turns the red point off.
                boolean unread = data.optInt("unread") > 0;
                HomeConfigManager.getInstance().setBooleanValue(HomePageFragmentManager.KEY_UNREAD_NOTICE, unread);
                RedPointUtil.setRedpointNormalShow(unread, RED_POINT_NOTICE);
                // Only HallHomeActivity has a notice red point to refresh.
                if (context instanceof HallHomeActivity) {
                    ((HallHomeActivity) context).updateNoticeRedPoint();
                }
            }
        });
    }

    /** A day the server counts as signed keeps its sign time, so no flower is added again. */
    public void getQiandaoStatus(int type) {
        ask("qiandao", new Answer() {
            @Override
            public void onAnswer(JSONObject data) {
                // Only a signed answer writes; otherwise the stored day stays, and isFirstLogin
                // keeps returning true.
                if (data.optBoolean("signed")) {
                    // Stored per user as a yyyyMMdd string.
                    HomeConfigManager.getInstance().setStringValue(signTimeKey(), today());
                }
            }
        }, "type", String.valueOf(type), "date", today());
    }

    public boolean isFirstLogin() {
        // Compares yyyyMMdd strings, so the answer changes at local midnight.
        return !today().equals(HomeConfigManager.getInstance().getStringValue(signTimeKey()));
    }

    public void requestHappyCoin() {
        ask("happycoin", new Answer() {
            @Override
            public void onAnswer(JSONObject data) {
                // Read when the answer arrives, not when the request was sent.
                int userId = userId();
                // Stored as the text the server sent; a missing field gives "".
                ApiManager.getProfileApi().setHappyCoinNumberTotal(userId, data.optString("total"));
                ApiManager.getProfileApi().setHappyCoinNumberCanGive(userId, data.optString("canGive"));
            }
        });
    }

    /** Sends the located province and city as the user's area. */
    public void upadteUserArea() {
        ApiManager.getProfileApi().getLocation(new ProfileApi.LocationListener() {
            @Override
            public void onResult(String province, String city, String district, String dtLocation) {
                // Without a province nothing is sent; a null city or district is sent as "" by
                // ask.
                if (!TextUtils.isEmpty(province)) {
                    ask("area", null, "province", province, "city", city, "district", district);
                }
            }
        });
    }

    /** Sends the packages of the listed games that are installed. */
    public void uploadMyInstallGame() {
        StringBuilder installed = new StringBuilder();
        // Only classic and open-room games, the two modes joined with |.
        for (AppBean game : GameCacheManager.getInstance().getAppBeans(GameMode.MODE_CLASSIC | GameMode.MODE_OPEN_ROOM)) {
            if (GameUtils.isGameInstalled(game)) {
                // Comma-separated with no leading comma: two installed games give "a.b,c.d". With
                // none installed, "" is still sent.
                installed.append(installed.length() > 0 ? "," : "").append(game.gamePackageName);
            }
        }
        ask("installedgames", null, "packages", installed.toString());
    }

    /** Sends how many downloads the download manager keeps. */
    public void uploadDownloadTimes() {
        // Counts every task the download manager keeps, whatever its state.
        int times = CtDownloadManager.getInstance().getAllDownloadTask().size();
        ask("downloadtimes", null, "times", String.valueOf(times));
    }

    /** After a login the notices are asked again; other codes leave the red points. */
    public void checkRedPointWhenLoginCallback(int code) {
        // Only code 1 refreshes the notices.
        if (code == 1) {
            initNoticeData();
        }
    }

    /** Signs the hall in as the user a game signed in with. */
    public void login(String name, String password, boolean showLoading) {
        Ct108UserSdk.LoginByUserinfo(name, password, "GameLoginUser");
    }

    public void sendShowFlowerBroadcast() {
        // A local broadcast, so only receivers in this process hear it.
        BroadcastManager.getInstance().sendLocalBroadcast(new Intent(ACTION_SHOW_FLOWER));
    }

    /** Opens the hall's H5 page (the settings' "h5_url"). */
    public void showH5() {
        String url = ChannelConfigHelper.channel().optString("h5_url");
        // Without "h5_url" nothing opens.
        if (!TextUtils.isEmpty(url)) {
            context.startActivity(new Intent(context, WebActivity.class).setData(Uri.parse(url)));
        }
    }

    /** The dialog's window as drawn now; null before it is laid out. */
    public Bitmap takeScreenShot(Dialog dialog) {
        View view = dialog.getWindow().getDecorView();
        // A view that isn't measured yet has zero size, and createBitmap rejects a zero width or
        // height.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 uses 4 bytes per pixel: 1080x1920 takes 8,294,400 bytes, about 8 MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void savePic(Bitmap bitmap, File file) throws IOException {
        // FileOutputStream overwrites an existing file; try-with-resources closes it even when
        // compress fails.
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG has no alpha; 90 is the quality on the 0 to 100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** An answer with a "dialog" (title, content, optional url to open) shows it. */
    private Answer dialogAnswer() {
        return new Answer() {
            @Override
            public void onAnswer(JSONObject data) {
                final JSONObject dialog = data.optJSONObject("dialog");
                // A finishing activity can't host a new dialog window, so the answer is dropped.
                if (dialog == null || context.isFinishing()) {
                    return;
                }
                new HallAlertDialog.Builder(context)
                        .setTitle(dialog.optString("title"))
                        .setDescription(dialog.optString("content"))
                        .setPositiveButton(context.getString(R.string.hallhome_dialog_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // The url is read at click time; with none, the button only closes
                                // the dialog.
                                if (!TextUtils.isEmpty(dialog.optString("url"))) {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(dialog.optString("url"))));
                                }
                            }
                        })
                        .create().show();
            }
        };
    }

    /** Posts the user id and the key/value pairs to /hallhome/path; a JSON answer reaches answer. */
    private void ask(String path, final Answer answer, String... pairs) {
        Map<String, String> params = new LinkedHashMap<>();
        // userId always goes first; LinkedHashMap keeps the pairs in the order given.
        params.put("userId", String.valueOf(userId()));
        // Reads pairs two at a time, so an odd trailing key is dropped: ("a","1","b") sends only
        // a=1. A repeated key, "userId" included, overwrites the earlier value.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            // A null value is sent as "".
            params.put(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        HallServer.post("/hallhome/" + path, params, requestTag, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, BaseResponse response) {
                // An exception from the answer is only logged, so a malformed answer can't escape
                // this callback.
                try {
                    // A null answer sends the request and ignores the reply.
                    if (answer != null) {
                        answer.onAnswer(data);
                    }
                } catch (Exception e) {
                    LogUtil.d("hallhome answer: " + e);
                }
            }

            @Override
            public void onError(int errorCode, Exception e, BaseResponse response) {
                // Failures are only logged; nothing retries here.
                LogUtil.d("hallhome request failed: " + errorCode);
            }
        });
    }

    private String appVersion() {
        try {
            // getString gives null when the key is absent; ask sends that as "".
            return CommonUtils.getMetaInfoDataString("tcyapp_versionName");
        } catch (Exception e) {
            return "";
        }
    }

    private static int userId() {
        // The profile of the user signed in at the moment of the call.
        return ProfileManager.getInstance().getUserProfile().getUserId();
    }

    private static String signTimeKey() {
        // A per-user key: user 42 gives "KEY_SIGN_TIME42".
        return "KEY_SIGN_TIME" + userId();
    }

    private static String today() {
        // A new formatter on each call, since SimpleDateFormat must not be shared between threads;
        // it uses the device's default zone.
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }
}
