/*
 * Recommendation reply with the guessLikeOnes list and paging; its errorCode is a String, while
 * DeliveryAddressResponse uses an int.
 */
package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;
import java.util.ArrayList;

public class GuessYouLikeResponse implements Serializable {

	public String errorCode;
	public String msg;
	public Page page;
	
	public ArrayList<GuessYouLikeBean> guessLikeOnes;
}
