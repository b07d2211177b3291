package unnamed;

import com.renvevan.stock.App;
import com.renvevan.stock.mode.BaseRes;

import java.io.Serializable;

public class VerifyImageRes extends BaseRes {
	public static class VerifyImageReq implements Serializable {
		String width;
		String height;
		String Accept;
		String fontSize;
		String UUID;
	}

	public static void requestVerifyImage(int width, int height,
			NetworkProxy.ResultHandler resultHandler) {
		NetworkProxy proxy = new NetworkProxy(resultHandler);
		VerifyImageReq param = new VerifyImageReq();
		param.Accept = "image/*";
		param.width = Integer.toString(width);
		param.height = Integer.toString(height);
		// The font size is 16 sp run through App.spToPx and then sent as a string.
		param.fontSize = Integer.toString(App.getInstance()
				.spToPx(16.0F));
		param.UUID = App.getAppStore().getOpenUdid();
		proxy.requestWithClass(RequestType.GET_VERIFY_IMG, param,
				BaseRes.BinaryRes.class, 0, false);
	}
}
