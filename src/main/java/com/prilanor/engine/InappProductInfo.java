/*
 * Plain record of an in-app product's id, name, description, image URI, price and token, all empty
 * strings by default, plus an isActive flag that starts false.
 */
package com.prilanor.engine;

/**
 * Contains information about an available in-app product.
 */
public class InappProductInfo {

	public String productId = "";
	public String name = "";
	public String description = "";
	public String imageUri = "";
	public String price = "";
	public String token = "";
	public boolean isActive = false;

	
	public InappProductInfo() { isActive = false; }
}
