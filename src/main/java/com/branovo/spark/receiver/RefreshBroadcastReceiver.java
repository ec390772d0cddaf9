/*
 * Turns refresh broadcasts into calls on a RefreshCallBack. The REFRESH_TYPE string extra picks
 * which extra to read: a serialized thread, a serialized user, or an int interest type, each
 * stored under a key equal to the type value. Broadcasts with a missing or unknown type are
 * ignored.
 */
package com.branovo.spark.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branovo.spark.model.TopicListItem;
import com.branovo.spark.model.User;

public class RefreshBroadcastReceiver extends BroadcastReceiver {

    private RefreshCallBack mCallBack;

    /**
     * With this constructor mCallBack stays null, so every broadcast is dropped.
     */
    public RefreshBroadcastReceiver() {

    }

    public RefreshBroadcastReceiver(RefreshCallBack callBack) {
        this.mCallBack = callBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("REFRESH_TYPE");
        if (type != null) {
            if (type.equals("REFRESH_THREAD")) {
                TopicListItem item = (TopicListItem) intent.getSerializableExtra("REFRESH_THREAD");
                if (mCallBack != null && item != null) {
                    mCallBack.refresh(item);
                }
            } else if (type.equals("REFRESH_USER")) {
                User user = (User) intent.getSerializableExtra("REFRESH_USER");
                if (mCallBack != null && user != null) {
                    mCallBack.refresh(user);
                }
            } else if (type.equals("REFRESH_INTEREST")) {
                // Defaults to 0 when the extra is absent; unlike the other branches, the callback
                // still fires then.
                int refType = intent.getIntExtra("REFRESH_INTEREST", 0);
                if (mCallBack != null) {
                    mCallBack.refresh(refType);
                }

            }
        }
    }
}
