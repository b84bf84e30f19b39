package com.cymevo.m.hallhomemodule.logic;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.cymevo.m.hallhomemodule.R;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.hall.bean.DeliverShareBean;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.util.GameUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * Playing together: entering the room a share points at, creating a room from a link, and the
 * prompt for a share that this version cannot open. Games are opened with a JSON extra string.
 */
public class PlaytogetherManager {
    /**
     * Created with the class, so getInstance needs no lock, unlike the other managers.
     */
    private static final PlaytogetherManager instance = new PlaytogetherManager();

    public static PlaytogetherManager getInstance() {
        return instance;
    }

    /** The hall opened with a room share (extra "deliverShareBean") enters that room. */
    public void checkOpenByShare(Activity activity) {
        Serializable share = activity.getIntent().getSerializableExtra("deliverShareBean");
        // instanceof also rejects a missing extra (null), so a normal start enters no room.
        if (share instanceof DeliverShareBean) {
            doFromBroadcast(activity, (DeliverShareBean) share);
        }
    }

    /** Enters the shared room in its game when the game is installed. */
    public void doFromBroadcast(Activity activity, DeliverShareBean share) {
        if (share == null) {
            return;
        }
        AppBean game = GameCacheManager.getInstance().getAppCacheByAbbr(share.gameAbbreviation);
        // A game missing from the cache is treated like one not installed: a toast is shown and no
        // room is entered.
        if (game == null || !GameUtils.isGameInstalled(game)) {
            ToastUtils.showToast(activity.getString(R.string.playtogether_game_not_installed), Toast.LENGTH_SHORT);
            return;
        }
        GameUtils.openGameFromH5(activity, game, extra("enterroom", "roomno", share.roomNo, share.extString));
    }

    /** Opens the game to create a room; from names where the request came from (3: a link). */
    public void createRoomFromH5(Activity activity, String appId, String gameAbbreviation, int from, String extString) {
        AppBean game = GameCacheManager.getInstance().getAppCacheByAbbr(gameAbbreviation);
        // Unlike entering a room, a game missing from the cache is skipped without a toast, and
        // installation is not checked.
        if (game != null) {
            GameUtils.openGameFromH5(activity, game, extra("createroom", "from", String.valueOf(from), extString));
        }
    }

    public void showUpdateForShareDialog(Activity activity) {
        new HallAlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.playtogether_not_supported_title))
                .setDescription(activity.getString(R.string.playtogether_not_supported))
                .setPositiveButton(activity.getString(R.string.playtogether_known), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create().show();
    }

    private static String extra(String action, String key, String value, String extString) {
        try {
            // For example {"action":"enterroom","roomno":"123","ext":"…"}, or "from":"3" with
            // createroom. A null extString leaves out "ext", since org.json removes a key put with
            // null.
            return new JSONObject().put("action", action).put(key, value).put("ext", extString).toString();
        } catch (JSONException e) {
            // If the JSON cannot be built, the game gets the bare extString instead.
            return extString;
        }
    }
}
