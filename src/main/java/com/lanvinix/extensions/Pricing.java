/*
 * Wraps a Product for pricing and defines integer constants; getPrice returns zero for any
 * contact, and rebuild does nothing.
 */
package com.lanvinix.extensions;

import com.lanvinix.crm.Product.Product;

public class Pricing {
	
private Product product = null;

public static int IDC = 10;
public static int RELATONE = 6;
public static int CLICKONMUSIC = 14;
public int EMI_MUSIC = 16113;
public int CENTRAL_DIGITAL = 16123;


public Pricing(Product product) {
	this.product = product;
}

public double getPrice(Object contact) {
	return 0;
}

public void rebuild() {
	
}

}
