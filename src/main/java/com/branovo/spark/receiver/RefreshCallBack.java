/*
 * Receives refreshed threads, users or interest types from RefreshBroadcastReceiver.
 */
package com.branovo.spark.receiver;

import com.branovo.spark.model.TopicListItem;
import com.branovo.spark.model.User;

public interface RefreshCallBack {
	void refresh(TopicListItem topicListItem);

	void refresh(User user);

	void refresh(Integer type);
}
