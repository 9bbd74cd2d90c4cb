/*
 * One recommended product; unlike the other beans here, productAttrId and both prices are held as
 * strings.
 */
package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;

public class GuessYouLikeBean implements Serializable {

	public long productId;
	public String productAttrId;
	public String imageUrl;
	public String productName;
	public String originPrice;
	public String promotionPrice;
	

}
