/*
 * Shows an application form built from a template fetched from the server, then submits the
 * filled-in values. onCreate reads the type extra, and initForm requests the template.
 * onProtocolSuccess passes the template to showQuota, which adds one section view per record plus
 * a footer holding the submit button. Each section reports edits through onChanged, which runs
 * validateInputs to enable the button and set errorText; onClick submits only when errorText is
 * empty. submitApply turns every section into a JSON array through buildQualContent and
 * fillQuotaJson, and sends it with the template id and type, while results for request codes 111
 * and 112 are routed back to the image sections.
 */
package com.renvevan.stock.activity.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renvevan.stock.R;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.mode.BaseRes;
import com.renvevan.stock.ui.quota.AbsQuotaTemp;
import com.renvevan.stock.ui.quota.QuotaTempType1;
import com.renvevan.stock.ui.quota.QuotaTempType2;
import com.renvevan.stock.ui.quota.QuotaTempType3;
import com.renvevan.stock.ui.quota.QuotaTempType4;
import com.renvevan.stock.ui.quota.QuotaTempType5new;
import com.renvevan.stock.ui.quota.QuotaTempType6;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RequestType;
import unnamed.UserApplyQualRes;
import unnamed.UserQualTempRes;

public class UserQuotaTempActivity extends SuperActivity implements View.OnClickListener, AbsQuotaTemp.OnChangeListener {

    /**
     * Template response from the last USER_GET_QUAL_TEMP success. submitApply reads its id, so
     * submission depends on the template having arrived.
     */
    private UserQualTempRes quotaInfo;

    private LinearLayout container;
    private LayoutInflater inflater;
    private View footerView;
    private Button nextButton;
    /**
     * Replaced by the template's own list in showQuota.
     */
    private ArrayList<UserQualTempRes.QualSection> records = new ArrayList<>();
    /**
     * Set from the most recent type 3 section and never reset during a validation pass. A type 6
     * section is therefore checked against whichever type 3 bounds were last seen, and is left
     * unchecked while both are still -1.
     */
    private int minValue = -1;  //用来验证输入值范围
    private int maxValue = -1;
    /**
     * Template type from the launching intent, or -1 if the intent has none. It is sent with both
     * the template request and the application.
     */
    private int quotaType;
    /**
     * An empty value means the last validation found no out-of-range number. When it is not empty,
     * onClick shows it instead of submitting.
     */
    private String errorText = "";
    /**
     * JSON text of the last submission, kept after submitApply.
     */
    private String qualContent;

    /**
     * 创建指定申请资质模板(类型1., 2., 3., 4., 5, 6.)
     */
    private AbsQuotaTemp createQuotaTemp(int type) {
        // Returns null for any type other than 1 to 6, and showQuota treats null as the end of the
        // sections it can show. Each section gets its own type, which fillQuotaJson later reads
        // back through getType.
        AbsQuotaTemp quotaTemp = null;

        switch (type) {
            case 1:
                quotaTemp = new QuotaTempType1(this, type);
                break;
            case 2:
                quotaTemp = new QuotaTempType2(this, type);
                break;
            case 3:
                quotaTemp = new QuotaTempType3(this, type);
                break;
            case 4:
                quotaTemp = new QuotaTempType4(this, type);
                break;
            case 5:
                quotaTemp = new QuotaTempType5new(this, type);
                break;
            case 6:
                quotaTemp = new QuotaTempType6(this, type);
                break;
        }
        return quotaTemp;
    }

    /**
     * 指定申请资质填写模板
     */
    private void showQuota(UserQualTempRes quotaInfo) {
        // A null response leaves the form unchanged; otherwise the title is set and the container
        // is rebuilt from scratch.
        if (quotaInfo != null) {
            getTitleBar().setTitle(quotaInfo.title);
            getTitleBar().showBackButton();

            records = quotaInfo.records;
            // Clearing first keeps a repeated template response from duplicating the sections and
            // the footer.
            container.removeAllViews();
            for (int i = 0; i < records.size(); i++) {
                UserQualTempRes.QualSection section = records.get(i);
                AbsQuotaTemp quotaTemp = createQuotaTemp(section.type);
                // An unknown type stops the loop, so that section and every later one are not
                // shown. For example, types [1, 7, 2] show only the type 1 section and then the
                // footer.
                if (quotaTemp == null)
                    break;
                quotaTemp.setData(section);
                // The activity listens to every section, so any edit re-runs validation.
                quotaTemp.setOnChangeListener(this);
                container.addView(quotaTemp);
            }
            // Add submit button
            container.addView(footerView);
        }
    }

    /**
     * 每个申请资质模板是一个 View，可通过其类型来得到数据
     */
    private void fillQuotaJson(JSONObject object, AbsQuotaTemp quotaTemp) throws JSONException {
        // Each section becomes one object whose "type" is the section type as a string, plus keys
        // that depend on the type. The cast matches the class createQuotaTemp built for that type,
        // and a type outside 1 to 6 adds no keys.
        switch (quotaTemp.getType()) {
            case 1:
                QuotaTempType1 quotaTempType1 = (QuotaTempType1) quotaTemp;
                object.put("type", quotaTemp.getType() + "");
                object.put("val", quotaTempType1.getVal());
                break;
            case 2:
                QuotaTempType2 quotaTempType2 = (QuotaTempType2) quotaTemp;
                object.put("type", quotaTemp.getType() + "");
                object.put("val", quotaTempType2.getVal());
                break;
            case 3:
                QuotaTempType3 quotaTempType3 = (QuotaTempType3) quotaTemp;
                object.put("type", quotaTemp.getType() + "");
                object.put("val", quotaTempType3.getVal());
                // Type 3 sends both its chosen value and the typed number that validateInputs
                // range-checks.
                object.put("input_val", quotaTempType3.getInputVal());
                break;
            case 4:
                QuotaTempType4 quotaTempType4 = (QuotaTempType4) quotaTemp;
                object.put("type", quotaTemp.getType() + "");
                object.put("identity_id", quotaTempType4.getIdentity_id());
                object.put("real_name", quotaTempType4.getReal_name());
                break;
            case 5:
                QuotaTempType5new quotaTempType5new = (QuotaTempType5new) quotaTemp;
                // Type 5 sends an array of {"file_data": encoded bitmap}, one entry per value in
                // the section's bitmap map, in the order the map's values iterate. An empty map
                // gives an empty array.
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < quotaTempType5new.getBitmapHashMap().size(); i++) {
                    JSONObject objectList = new JSONObject();
                    objectList.put("file_data", quotaTempType5new.encodeBitmap(new ArrayList<Bitmap>(quotaTempType5new.getBitmapHashMap().values()).get(i)));
                    jsonArray.put(objectList);
                }
                object.put("type", quotaTemp.getType() + "");
                object.put("files_data", jsonArray);
                break;
            case 6:
                QuotaTempType6 quotaTempType6 = (QuotaTempType6) quotaTemp;
                object.put("type", quotaTemp.getType() + "");
                object.put("input_val", quotaTempType6.getInputVal());
                break;
        }
    }


    /**
     * Must run after setContentView so the container exists. The footer is inflated once here and
     * added again by every showQuota call.
     */
    private void initForm() {
        container = (LinearLayout) findViewById(R.id.container);

        inflater = LayoutInflater.from(this);
        footerView = inflater.inflate(R.layout.btn_netx_step, null);
        nextButton = (Button) footerView.findViewById(R.id.btn_next_step);
        nextButton.setText(R.string.user_auth_quota_commit);
        // Stays disabled until onChanged enables it from validateInputs.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);

        // The form stays empty until the template response reaches onProtocolSuccess.
        requestQualTemp();
    }

    private void requestQualTemp() {
        UserQualTempRes.UserQualTempReq req = new UserQualTempRes.UserQualTempReq();
        req.type = quotaType;
        UserQualTempRes.userGetQualTemp(req, this);
        // The loading indicator for this request is hidden in onProtocolSuccess.
        showLoading(RequestType.USER_GET_QUAL_TEMP);
    }

    /**
     * Returns false at the first disabled section and true otherwise. errorText, which gates
     * submission in onClick, is cleared first and set by any section whose value is out of range.
     * An empty input sets no error.
     * Non-numeric input, or a value outside int range, makes Integer.parseInt throw
     * NumberFormatException.
     */
    private boolean validateInputs() {
        errorText = "";
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if (view instanceof AbsQuotaTemp) {
                AbsQuotaTemp quotaTemp = (AbsQuotaTemp) view;
                // A single disabled section disables submission, even when every value entered is
                // in range.
                if (!quotaTemp.isEnabled()) {
                    return false;
                } else if (quotaTemp instanceof QuotaTempType3) {
                    // Example: with min 10 and max 100, input "5" or "120" sets errorText while
                    // "50" leaves it empty. The method still returns true, so the button stays
                    // enabled and onClick shows the error.
                    minValue = ((QuotaTempType3) quotaTemp).getMin();
                    maxValue = ((QuotaTempType3) quotaTemp).getMax();
                    String inputVal = ((QuotaTempType3) quotaTemp).getInputVal();
                    if (!TextUtils.isEmpty(inputVal)) {
                        int input = Integer.parseInt(inputVal);
                        if (input < minValue || input > maxValue)
                            errorText = getString(R.string.user_auth_quota_error_input_info);
                    }
                } else if (quotaTemp instanceof QuotaTempType6) {
                    String inputVal = ((QuotaTempType6) quotaTemp).getInputVal();
                    if (!TextUtils.isEmpty(inputVal)) {
                        int input = Integer.parseInt(inputVal);

                        // A type 6 value is checked only once some type 3 section has set both
                        // bounds.
                        if (minValue != -1 && maxValue != -1) {
                            if (input < minValue || input > maxValue)
                                errorText = getString(R.string.user_auth_quota_error_input_info);
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Views that are not sections, such as the footer, are skipped, so the array holds one object
     * per section in display order. A JSONException leaves the result as an empty string.
     */
    private String buildQualContent() {
        String qualContent = "";
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < container.getChildCount(); i++) {
                View view = container.getChildAt(i);
                if (view instanceof AbsQuotaTemp) {
                    JSONObject object = new JSONObject();
                    fillQuotaJson(object, (AbsQuotaTemp) view);
                    array.put(object);
                }
            }
            qualContent = array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return qualContent;
    }

    /**
     * The request reads quotaInfo.id, so submission depends on a template response. The loading
     * indicator for USER_APPLY_QUAL is hidden in onProtocolSuccess.
     */
    private void submitApply() {
        qualContent = buildQualContent();
        UserApplyQualRes.UserApplyQualReq request = new UserApplyQualRes.UserApplyQualReq();
        request.tid = quotaInfo.id;
        request.type = quotaType;
        request.qual_content = qualContent;
        UserApplyQualRes.userApplyQual(request, this);
        showLoading(RequestType.USER_APPLY_QUAL);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().showBackButton();
    }

    @Override
    public void onChanged() {
        // Example: when validateInputs reaches a disabled section it returns false. The button
        // then stays disabled until a later change finds every section enabled.
        boolean isEnabled = validateInputs();
        nextButton.setEnabled(isEnabled);
    }

    @Override
    public void onProtocolSuccess(RequestType type, BaseRes res, int requestCode) {
        // Loading is hidden whether or not the template code is 0. A non-zero code leaves the form
        // empty, but quotaInfo is still set.
        if (type == RequestType.USER_GET_QUAL_TEMP) {
            quotaInfo = (UserQualTempRes) res;
            if (quotaInfo != null && quotaInfo.code == 0)
                showQuota(quotaInfo);
            hideLoading(type);
        } else if (type == RequestType.USER_APPLY_QUAL) {
            hideLoading(type);
            UserApplyQualRes result = (UserApplyQualRes) res;
            // Only a "Y" result shows the confirmation and closes the screen 2000 ms later; any
            // other result does nothing here.
            if (result.result.equals("Y")) {
                Toast.makeText(this, R.string.user_auth_quota_apply_result, Toast.LENGTH_SHORT).show();
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                };
                handler.postDelayed(runnable, 2000);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 111 and 112 are passed to every type 5 section, and each section decides how to
        // use the result. All other codes go to the superclass.
        if (requestCode == 111 || requestCode == 112) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View view = container.getChildAt(i);
                if (view instanceof QuotaTempType5new) {
                    ((QuotaTempType5new) view).onActivityResult(requestCode, resultCode, data);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next_step:
                // errorText reflects the last onChanged pass, not a new check made at click time.
                if (!TextUtils.isEmpty(errorText))
                    Toast.makeText(this, errorText, Toast.LENGTH_SHORT).show();
                else
                    submitApply();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_quota_temp);

        Intent intent = getIntent();
        // Must be read before initForm, because requestQualTemp sends it with the template
        // request.
        quotaType = intent.getIntExtra("com.renvevan.stock.extra.TYPE", -1);
        initForm();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
