/*
 * Holds a single token string on top of BaseRes; no request is sent from here.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

public class TokenRes extends BaseRes {

	public String	token;
	
}
