/*
 * Models a reply listing online pay methods with an errorCode and msg. MethodItemBean and its
 * Activity entries are inner, non-static classes, so creating one by hand needs an enclosing
 * instance, for example outer.new MethodItemBean(). All numeric fields are primitives that read 0
 * when absent.
 */
package com.pelbevik.consumer.jsonbean;

import java.util.List;

public class PayMethodListBean {
	public List<MethodItemBean> onlinePayMethods;
	public int errorCode;
	public String msg;

	public class MethodItemBean {
		public int channelType;
		public String remark;
		public String nameShort;
		public String name;
		public String logoUrl;
		public int type;
		public int canRefund;
		public int backtrack;
		public int id;
		public int clientType;
		public List<Activity> activityList;

		public class Activity {
			public int id;
			public int onlinePayMethod;
			public String name;
			public int activityType;
			public int timeType;
			public String timePoint;
			public float manBeginAmount;
			public float manEndAmount;
			public float discountRate;
			public float jianAmount;
			public float onceAmount;
			public int timesOneDay;
			public int topUsersOneDay;
			public String cityIds;

		}

	}

}
