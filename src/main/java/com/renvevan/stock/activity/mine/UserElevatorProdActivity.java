/*
 * Collects up to three pictures from the camera or the gallery and submits them with a quota
 * application of 1000000 for the type passed in the launching Intent. Tapping a slot records the
 * slot's name in selectedPicName and opens a popup. The popup's buttons start the camera or the
 * gallery for a result, and onActivityResult decodes the picture into the bitmaps map under that
 * same name and shows a scaled copy in the slot. Long-pressing a filled slot asks whether to
 * remove its picture. The next button is enabled while the map holds any bitmap, and submitting
 * encodes every stored bitmap into the request.
 */
package com.renvevan.stock.activity.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.renvevan.stock.R;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.mode.BaseRes;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.BitmapScaler;
import unnamed.DialogHelper;
import unnamed.KeyboardPopup;
import unnamed.RequestType;
import unnamed.ResUtil;
import unnamed.UserQuotaApplyRes;

public class UserElevatorProdActivity extends SuperActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Each slot name serves as its key in bitmaps and as the camera output file name under
     * cachePath.
     */
    private final String picName1 = "img1.jpg";

    private final String picName2 = "img2.jpg";

    private final String picName3 = "img3.jpg";

    /**
     * The slot being filled. It is set on tap and read when the picture comes back, so it must not
     * change between starting the camera or gallery and onActivityResult.
     */
    private String selectedPicName = "";

    /**
     * The slot chosen by a long press. The remove dialog reads this field only when confirmed, so
     * a later long press made before confirming changes which slot is removed.
     */
    private String longPressedPicName = "";

    private ImageView img1View, img2View, img3View;

    private Button nextButton;

    /**
     * Full-size decoded pictures keyed by slot name, so there are at most three entries. Its size
     * drives the next button's enabled state.
     */
    private HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    private KeyboardPopup popupWindow;
    /**
     * Product type from the Intent. It picks the title in initTitleBar and is sent as p_type.
     */
    private String type = "";

    private void initLayout() {
        img1View = (ImageView) findViewById(R.id.img_1);
        img1View.setOnClickListener(this);
        img1View.setOnLongClickListener(this);
        img2View = (ImageView) findViewById(R.id.img_2);
        img2View.setOnClickListener(this);
        img2View.setOnLongClickListener(this);
        img3View = (ImageView) findViewById(R.id.img_3);
        img3View.setOnClickListener(this);
        img3View.setOnLongClickListener(this);
        nextButton = (Button) findViewById(R.id.btn_next_step);
        nextButton.setText(ResUtil.getString(R.string.user_prod_elevator_btn));
        nextButton.setOnClickListener(this);
        // Stays disabled until the first picture loads.
        nextButton.setEnabled(false);
    }

    @Override
    public int resolveError(RequestType requestType, int errorCode, String error, int requestCode) {

        return super.resolveError(requestType, errorCode, error, requestCode);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // The launching Intent must carry the TYPE extra. Without it, type is null and the equals
        // call below throws.
        type = getIntent().getStringExtra("com.renvevan.stock.extra.TYPE");

        // Only "stock" picks the T1 title and tracking event. Any other value picks T5.
        if (type.equals("stock")) {
            getTitleBar().setTitle(ResUtil.getString(R.string.user_t1_amount));
            ResUtil.trackEvent(this, "My_Limit_Upgrade_T1");
        } else {
            getTitleBar().setTitle(ResUtil.getString(R.string.user_t5_amount));
            ResUtil.trackEvent(this, "My_Limit_Upgrade_T5");
        }

        getTitleBar().showBackButton();
    }

    @Override
    public void onProtocolSuccess(RequestType requestType, BaseRes result, int requestCode) {
        super.onProtocolSuccess(requestType, result, requestCode);
        if (requestType.equals(RequestType.USER_QUOTA_APPLY)) {
            UserQuotaApplyRes quotaApplyRes = (UserQuotaApplyRes) result;

            // Only a "Y" result shows the dialog. Other results cause no action in this method.
            if (quotaApplyRes.result.equals("Y")) {
                new DialogHelper.Builder(this).setTitleAndMessage(R.string.user_prod_dialog_title, R.string.user_prod_dialog_tip).setNegativeButton(R.string.btn_confirm, new DialogHelper.ButtonListener() {
                    @Override
                    public void onClick(int which) {
                        // Confirming the success dialog closes this activity.
                        finish();
                    }

                }).create().show();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1001 is the camera, which wrote to cachePath plus selectedPicName. Code 1002 is the
        // gallery, whose content URI is turned into a file path.
        if (requestCode == 1001 && resultCode == RESULT_OK) {

            // The camera writes to the file named by cachePath and selectedPicName. The bitmap
            // loads only if that file now exists.
            File mediaFile = new File(cachePath + selectedPicName);
            if (mediaFile.exists()) {
                loadBitmap(mediaFile.getAbsolutePath());
            }
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            // For gallery results, BitmapScaler.getPath turns data.getData() into a file path,
            // which is then decoded the same way as a camera picture.
            loadBitmap(BitmapScaler.getPath(this, data.getData()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_1:
            selectedPicName = picName1;
            showPicturePopup();
            break;
        case R.id.img_2:
            selectedPicName = picName2;
            showPicturePopup();
            break;
        case R.id.img_3:
            selectedPicName = picName3;
            showPicturePopup();
            break;
        case R.id.btn_next_step:
            submitApply();
            break;
        // 弹出框的取消按钮
        case R.id.tv_cancel:
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            break;
        // 弹出框的拍照按钮
        case R.id.tv_take_photo:
            takePhoto();

            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            break;
        // 弹出框的从相册选择按钮
        case R.id.tv_take_picture:
            pickPicture();

            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_elevator_prod);
        initLayout();
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
        case R.id.img_1:
            longPressedPicName = picName1;
            confirmRemovePicture();
            break;
        case R.id.img_2:
            longPressedPicName = picName2;
            confirmRemovePicture();
            break;
        case R.id.img_3:
            longPressedPicName = picName3;
            confirmRemovePicture();
            break;
        default:
            break;
        }
        // Consumed, so the view's click handler does not also run when the finger lifts.
        return true;
    }

    /**
     * Decodes in two passes. The first reads only the bounds; the second decodes pixels with a
     * sample size chosen so the longer side comes out near 2000 px.
     */
    private void loadBitmap(final String picPath) {
        // 计算压缩比
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(picPath, options);

        int inWidth = options.outWidth;
        int inHeight = options.outHeight;
        int limitPx = 2000;
        // 是否需要压缩
        if (inWidth >= limitPx || inHeight >= limitPx) {
            if (options.outWidth >= inHeight) {
                options.inSampleSize = (int) Math.ceil(options.outWidth / (double) limitPx);
            } else {
                options.inSampleSize = (int) Math.ceil(options.outHeight / (double) limitPx);
            }
        }
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(picPath, options);
        // A picture that can't be found or decoded leaves the slot as it was.
        if (bitmap == null) {
            return;
        }
        // Rotates by the angle BitmapScaler.getRotationDegree reports for the file, and only when
        // that angle is not zero.
        int angle = BitmapScaler.getRotationDegree(picPath);
        if (angle != 0) {
            bitmap = BitmapScaler.rotate(angle, bitmap);
        }

        // The full decoded bitmap is kept for upload. Picking a picture again for the same slot
        // replaces its entry.
        bitmaps.put(selectedPicName, bitmap);

        nextButton.setEnabled(true);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The displayed copy is scaled to the first slot's measured width, so all three slots use
        // one width. For example, a 2000 px wide bitmap in a 500 px slot gets scale 0.25.
        float scale = (float) img1View.getMeasuredWidth() / width;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Only this scaled copy goes to the ImageView; the map keeps the unscaled bitmap.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

        if (selectedPicName.equals(picName1)) {
            img1View.setImageBitmap(bitmap);
        } else if (selectedPicName.equals(picName2)) {
            img2View.setImageBitmap(bitmap);
        } else if (selectedPicName.equals(picName3)) {
            img3View.setImageBitmap(bitmap);
        }
    }

    // Asks before removing the long-pressed picture
    private void confirmRemovePicture() {
        // A long press on an empty slot shows nothing.
        if (bitmaps.containsKey(longPressedPicName)) {
            new DialogHelper.Builder(this).setTitleAndMessage(R.string.tip, R.string.user_prod_delete_pic_tip).setNegativeButton(R.string.btn_cancel, null)
                    .setPositiveButton(R.string.btn_confirm, new DialogHelper.ButtonListener() {
                        @Override
                        public void onClick(int which) {
                            bitmaps.remove(longPressedPicName);
                            // Disables submit once the last picture is removed.
                            if (bitmaps.size() == 0) {
                                nextButton.setEnabled(false);
                            }
                            if (longPressedPicName.equals(picName1)) {
                                // Puts the add image back in the emptied slot.
                                img1View.setImageDrawable(getResources().getDrawable(R.drawable.btn_imgadd));
                            } else if (longPressedPicName.equals(picName2)) {
                                img2View.setImageDrawable(getResources().getDrawable(R.drawable.btn_imgadd));
                            } else if (longPressedPicName.equals(picName3)) {
                                img3View.setImageDrawable(getResources().getDrawable(R.drawable.btn_imgadd));
                            }
                        }

                    }).create().show();

        }
    }

    // Shows the popup for taking a photo or picking a picture
    private void showPicturePopup() {
        // A new popup is built on every tap. popupWindow holds the latest one so the button
        // handlers can dismiss it.
        popupWindow = new KeyboardPopup(this);
        popupWindow.setContentLayout(R.layout.popup_window_picture);
        View photo, picture, cancel;
        photo = popupWindow.findView(R.id.tv_take_photo);
        // All three popup buttons route to this activity's onClick, which tells them apart by view
        // id.
        photo.setOnClickListener(this);
        picture = popupWindow.findView(R.id.tv_take_picture);
        picture.setOnClickListener(this);
        cancel = popupWindow.findView(R.id.tv_cancel);
        cancel.setOnClickListener(this);

        // The popup is anchored to view_main at the bottom of the screen.
        popupWindow.showAtLocation((View) findViewById(R.id.view_main), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Camera output folder: the external storage root plus the cache_path string. It is set on the
     * first takePhoto and reused after that.
     */
    private String cachePath;

    private void takePhoto() {
        // 递归创建文件夹
        if (cachePath == null) {
            cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.cache_path);
            File cacheFile = new File(cachePath);
            if (!cacheFile.exists()) {
                cacheFile.mkdirs();
            }
            File tempFile = new File(cachePath + selectedPicName);
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
        // The camera writes to this file URI, and onActivityResult reads the file back under the
        // same slot name.
        Uri uri = Uri.fromFile(new File(cachePath + selectedPicName));

        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        startActivityForResult(intent, 1001);
    }

    private void pickPicture() {
        Intent intent = new Intent();
        // Any image type may be picked. Request code 1002 routes the result to the gallery branch
        // of onActivityResult.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 1002);
    }

    private void submitApply() {
        // Shows a loading state keyed to USER_QUOTA_APPLY before the request is sent.
        showLoading(RequestType.USER_QUOTA_APPLY);

        UserQuotaApplyRes.UserQuotaApplyReq quotaApplyReq = new UserQuotaApplyRes.UserQuotaApplyReq();
        // The requested quota is fixed at 1000000; only the type and the pictures vary.
        quotaApplyReq.quota = 1000000;
        quotaApplyReq.p_type = type;
        // The bitmaps are encoded in HashMap iteration order, which is not tied to slot order.
        quotaApplyReq.pic_data = BitmapScaler.encodeBitmaps(new ArrayList<Bitmap>(bitmaps.values()));

        UserQuotaApplyRes.userQuotaApply(quotaApplyReq, this);
    }

}
