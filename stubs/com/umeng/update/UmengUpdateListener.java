// Stand-in for the Umeng update SDK (an app-store service): the update-check callback.
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
