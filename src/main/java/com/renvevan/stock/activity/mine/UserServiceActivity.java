/*
 * Shows the user's assigned customer service contact and links to support pages. Every onResume
 * requests the contact, and onProtocolSuccess fills in the nickname, description and head image
 * from the response and keeps it in service. onItemBarClick opens WebActivity with a title and URL
 * for each of the four item bars. Online chat takes its URL from the stored contact; feedback,
 * common questions and newcomer guide use fixed request URLs and each record a tracking event.
 */
package com.renvevan.stock.activity.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.stock.R;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.activity.WebActivity;
import com.renvevan.stock.mode.BaseRes;
import com.renvevan.stock.ui.CItemBar;

import unnamed.CustomerServiceRes;
import unnamed.ImageLoader;
import unnamed.RequestType;
import unnamed.ResUtil;

/**
 * 我的->私人定制 客服
 */
public class UserServiceActivity extends SuperActivity implements CItemBar.OnItemBarClickListener {

    /**
     * Null until the first response arrives, so the online item does nothing before then.
     */
    private CustomerServiceRes service;
    private ImageView headImage;
    private TextView nicknameView;
    private TextView descView;

    private void requestCustomerService() {
        // The response arrives in onProtocolSuccess with the type GET_MY_CUSTOMER_SERVICE.
        CustomerServiceRes.getMyCustomerService(this);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTitle(R.string.user_private_customer_service);
        getTitleBar().showBackButton();
    }

    @Override
    public void onItemBarClick(CItemBar itemBar) {
        // A blank intent is made for every click. The common-question case fills it in directly,
        // while the other cases replace it.
        Intent intent = new Intent();
        switch (itemBar.getId()) {
            // 在线客服
            case R.id.user_customer_service_online:
                // The click is ignored until a contact with a URL has been loaded.
                if (service != null && service.url != null) {
                    intent = new Intent(this, WebActivity.class);
                    intent.putExtra("com.renvevan.stock.extra.TITLE",
                            getString(R.string.user_customer_service_online));
                    intent.putExtra("com.renvevan.stock.extra.URL", service.url);
                    startActivity(intent);
                }
                break;

            // 意见反馈跳转
            case R.id.user_customer_service_feedback:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("com.renvevan.stock.extra.TITLE",
                        getString(R.string.user_customer_service_feedback));
                intent.putExtra("com.renvevan.stock.extra.URL",
                        RequestType.SUGGESTION_FEEDBACK.getUrl());
                // Only the feedback page gets the FINISH_DIRECT and HTTP_REQUEST extras.
                intent.putExtra("com.renvevan.stock.extra.FINISH_DIRECT", true);
                intent.putExtra("com.renvevan.stock.extra.HTTP_REQUEST", 2);
                startActivity(intent);
                ResUtil.trackEvent(this, "My_Feedback");
                break;

            // 常用问题跳转
            case R.id.user_common_question:
                intent.putExtra("com.renvevan.stock.extra.TITLE",
                        getString(R.string.user_common_question));
                intent.putExtra("com.renvevan.stock.extra.URL",
                        RequestType.COMMON_QUESTION.getUrl());
                // Setting the class after the extras works because setClass changes only the
                // target component.
                intent.setClass(this, WebActivity.class);
                startActivity(intent);
                ResUtil.trackEvent(this, "My_CommonProblem");
                break;

            // 新手引导跳转
            case R.id.user_new_comer_guide:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("com.renvevan.stock.extra.TITLE",
                        getString(R.string.user_new_comer_guide));
                intent.putExtra("com.renvevan.stock.extra.URL",
                        RequestType.NEWCOMER_GUIDE.getUrl());
                startActivity(intent);
                ResUtil.trackEvent(this, "My_NoviceBoot");
                break;
        }

    }

    @Override
    public void onProtocolSuccess(RequestType type, BaseRes res, int requestCode) {
        // The superclass handles the response first; after that, only the customer service type
        // updates this screen.
        super.onProtocolSuccess(type, res, requestCode);
        if (RequestType.GET_MY_CUSTOMER_SERVICE == type) {
            CustomerServiceRes result = (CustomerServiceRes) res;
            service = result;
            nicknameView.setText(result.nickname);
            descView.setText(result.desc);
            // If the contact has a picture path, ImageLoader loads it and the callback sets the
            // image; otherwise the built-in head image is shown.
            if (result.pic != null) {
                ImageLoader imageLoader = new ImageLoader(this);
                imageLoader.loadImageFromSdCard(result.pic,
                        new ImageLoader.LoadCallback() {
                            @Override
                            public void onImageLoaded(Bitmap bitmap, String imageurl) {
                                headImage.setImageBitmap(bitmap);
                            }
                        });
            } else {
                headImage.setImageResource(R.drawable.custom_service_head_image);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResUtil.trackEvent(this, "My_CustomerService");
        setContentView(R.layout.activity_custom_service);
        // The views must be looked up here, before onResume sends the request whose response
        // writes into them.
        headImage = ((ImageView) findViewById(R.id.custom_service_head_image));
        nicknameView = ((TextView) findViewById(R.id.service_nickname));
        descView = ((TextView) findViewById(R.id.service_comment));
        CItemBar online = (CItemBar) findViewById(R.id.user_customer_service_online);
        CItemBar suggest = (CItemBar) findViewById(R.id.user_customer_service_feedback);
        CItemBar common = (CItemBar) findViewById(R.id.user_common_question);
        CItemBar newComer = (CItemBar) findViewById(R.id.user_new_comer_guide);
        online.setOnItemBarClickListener(this);
        suggest.setOnItemBarClickListener(this);
        common.setOnItemBarClickListener(this);
        newComer.setOnItemBarClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting here refreshes the contact every time the screen returns to the foreground.
        requestCustomerService();
    }
}
