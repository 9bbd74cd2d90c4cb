// Stand-in for the Umeng update SDK (an app-store service): the (never filled) update info.
package com.umeng.update;

public class UpdateResponse {
}
