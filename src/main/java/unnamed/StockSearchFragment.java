/*
 * Searches stocks as the user types on an in-app keyboard shown in a popup, with the system soft
 * keyboard turned off for the input field. Keyboard input arrives in onTextChanged and is copied
 * into the EditText. The field's text watcher then calls updateResults, which filters the adapter
 * and shows or hides the results and the clear button. Picking a result may add it to the saved
 * search history, then opens the strategy quote screen and closes this activity. The popup is
 * dismissed on pause and set to null on dismiss, so showKeyboard rebuilds it when needed; onResume
 * reopens it after a short delay.
 */
package unnamed;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvevan.stock.App;
import com.renvevan.stock.R;
import com.renvevan.stock.activity.strategy.StrategyHqActivity;
import com.renvevan.stock.mode.BaseRes;
import com.renvevan.stock.ui.CStockSearchHistoryView;
import com.renvevan.stock.ui.KeyboardView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StockSearchFragment extends FragmentBase
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        CStockSearchHistoryView.OnHistoryDeleteListener, KeyboardView.OnKeyboardListener {

    private EditText searchInput;
    private ImageView clearButton;
    private TextView cancelButton;
    private View resultContainer;
    private ListView resultList;
    private boolean showCancel;

    private KeyboardPopup keyboardPopup;
    private KeyboardView keyboard;

    /**
     * Both are read from the App singleton when the fragment is constructed. product is the value
     * passed on to the quote screen.
     */
    private ProductListRes.ProductItem product = App.getInstance().getSelectedRecord();
    private RecentStockList historyStore = App.getInstance().getSearchHistory();
    private StockSearchAdapter resultAdapter;

    private void initKeyboard() {
        keyboardPopup = new KeyboardPopup(getActivity());
        keyboardPopup.setContentLayout(R.layout.layout_keyboard_view);
        keyboardPopup.setBackgroundAlpha(1f);
        // Setting the field to null on dismiss makes the next showKeyboard build a new popup and
        // keyboard.
        keyboardPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                keyboardPopup = null;
            }
        });

        keyboard = (KeyboardView) keyboardPopup.findView(R.id.view_keyboard);
        keyboard.setOnKeyboardListener(this);
    }

    private void disableSoftInput(EditText editText) {
        // On API 11 and later, setShowSoftInputOnFocus(false) is called by reflection so the field
        // keeps focus and its cursor without opening the system keyboard. Reflection failures are
        // only printed. Older versions set TYPE_NULL instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(false);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            editText.setInputType(InputType.TYPE_NULL);
        }
    }

    private void openStrategy(Stock stock) {
        Intent intent = new Intent();
        intent.putExtra("com.renvevan.stock.extra.PRODUCT", product);
        intent.putExtra("com.renvevan.stock.extra.STOCK", stock);
        intent.setClass(activity, StrategyHqActivity.class);
        // With CLEAR_TOP, a quote screen already in the task is reused and the activities above it
        // are cleared. This search activity is then finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        getActivity().finish();
    }

    private void showKeyboard() {
        if (keyboardPopup == null) initKeyboard();

        // The keyboard starts from the field's current text, so the two stay in step each time it
        // opens.
        keyboard.setText(searchInput.getText().toString());
        keyboardPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
    }

    private void updateResults(String key) {
        // A null or empty key hides both the clear button and the results; any other key filters
        // the adapter.
        if (key == null || key.length() == 0) {
            clearButton.setVisibility(View.GONE);
            resultContainer.setVisibility(View.GONE);

        } else {
            clearButton.setVisibility(View.VISIBLE);
            resultContainer.setVisibility(View.VISIBLE);

            resultAdapter.filterStocks(key);
        }
    }

    @Override
    public void onHistoryDelete(int position) {
        historyStore.removeStock(position);
    }

    @Override
    public void onHide(View view) {
        // Called when the keyboard asks to hide. The dismiss listener then sets keyboardPopup to
        // null.
        keyboardPopup.dismiss();
    }

    @Override
    public void onTextChanged(String text) {
        // setText fires the field's text watcher, which filters the results. When there is text,
        // the cursor is then moved to the end so later input appends.
        searchInput.setText(text);
        if (!TextUtils.isEmpty(searchInput.getText())) {
            Selection.setSelection(searchInput.getText(), searchInput.getText().length());
        }
    }

    @Override
    public void onSuccess(RequestType type, BaseRes res, int requestCode) {
        super.onSuccess(type, res, requestCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_search: {
                // Tapping the field moves the cursor to the end and brings up the in-app keyboard.
                final Editable editable = searchInput.getText();
                Selection.setSelection(editable, editable.length());
                showKeyboard();
            }
            break;
            case R.id.iv_clean:
                searchInput.setText("");
                break;
            case R.id.tv_cancel:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stock_search, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            updateResults(searchInput.getText().toString());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == resultList) {
            final Stock stock = resultAdapter.getItems().get(position);
            if (stock != null) {
                // History is saved only when addStock returns true.
                if (historyStore.addStock(stock)) {
                    App.getInstance().saveSearchHistory();
                }
                openStrategy(stock);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard window closes with the screen; onResume shows it again.
        if (keyboardPopup != null) {
            keyboardPopup.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isHidden()) {
            updateResults(searchInput.getText().toString());

            // The keyboard is shown 100 ms after resume, posted through a Handler on the calling
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard();
                }
            }, 100);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            // SHOW_CANCEL defaults to false when the key is missing, which hides the cancel
            // button.
            showCancel = getArguments().getBoolean("com.renvevan.stock.extra.SHOW_CANCEL");
        }

        searchInput = (EditText) view.findViewById(R.id.et_search);
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchKey = searchInput.getText().toString();
                updateResults(searchKey);
            }
        });
        // With soft input off, long click off and the selection action mode refused, text normally
        // reaches the field through the in-app keyboard.
        disableSoftInput(searchInput);
        searchInput.setOnClickListener(this);
        searchInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        searchInput.setLongClickable(false);
        // Returning false from onCreateActionMode stops the copy and paste action bar from
        // opening.
        searchInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });

        clearButton = (ImageView) view.findViewById(R.id.iv_clean);
        clearButton.setOnClickListener(this);

        cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(this);
        cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);

        resultContainer = view.findViewById(R.id.contaienr_search_result);
        resultList = (ListView) view.findViewById(R.id.listview);
        resultList.setEmptyView(view.findViewById(R.id.tv_search_empty));
        resultList.setOnItemClickListener(this);
        resultAdapter = new StockSearchAdapter(getActivity());
        resultList.setAdapter(resultAdapter);

        // Built once here. After a dismiss, later popups are rebuilt in showKeyboard.
        initKeyboard();
    }
}
