/*
 * Top-level wrapper whose response field carries the recommendation reply.
 */
package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;

public class GuessYouLikeJson implements Serializable {

	public GuessYouLikeResponse response;
}
