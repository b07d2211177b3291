package unnamed;

import com.renvevan.stock.ui.CTitleBar;

/**
 * Combines the title bar, result and repeat callbacks in one interface.
 */
public interface CombinedCallbacks extends CTitleBar.OnTitleBarListener, NetworkProxy.ResultHandler,
		RepeatTimer.RepeatCallback {

}
