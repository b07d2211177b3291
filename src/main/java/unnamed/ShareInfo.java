/*
 * Holds share content: a title, a link, a description and a short link. No request method is
 * declared.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

public class ShareInfo extends BaseRes {
	public String	title;
	public String	url;
	public String	desc;
	/** 短链分享 */
	public String	shorturl;

}
