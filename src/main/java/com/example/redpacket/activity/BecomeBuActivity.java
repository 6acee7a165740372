/*
 * Collects a merchant application and submits it to the server. Each text row opens a prompt popup
 * whose callback stores the typed value on the shared AppContext.buinfo object, and the window
 * dims while the popup is open. The license row opens a camera or gallery chooser; either result
 * goes through the system crop activity, and the returned bitmap is saved to the file held in
 * flicense. The confirm button submits only when all five text values are non-null and flicense is
 * a non-empty file. beComeBu then posts everything as one request and opens MySetingActivity when
 * the server returns status 200.
 */
package com.example.redpacket.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.redpacket.AppContext;
import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.BecomeBupopw;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.FileMaxSizeUtil;
import com.example.redpacket.utils.ToastShow;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONObject;

/*
 * 成为商家的页面
 * 输入商家的基本信息，输入完后点击确定提交申请
 */
public class BecomeBuActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The six tappable rows, wired in init; five open an input popup and the license row opens the
     * photo chooser.
     */
    private TextView tvName, tvAppellatio, tvAddress, tvPhone, tvLicenseUrl, tvmerchantText;
    private ImageView ivSure;
    /**
     * Most recently shown input popup; changeW reads this field to attach its dismiss listener, so
     * it must be assigned before changeW runs.
     */
    PopupWindow popupWindow;
    /**
     * These three request codes tell onActivityResult which step is returning: gallery pick,
     * camera capture or crop.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    /**
     * The camera writes to this name under the public DCIM folder, and the camera result handler
     * rebuilds the same path, so both places must use this constant.
     */
    private static final String IMAGE_FILE_NAME = "license.jpg";
    Dialog dialog;
    View dview;
    /**
     * Set only when a camera result arrives, pointing at the captured image that is then handed to
     * the crop step.
     */
    File tempFile;
    /**
     * Cropped license image; it stays null until a crop result is saved, and both the confirm
     * check and beComeBu read it.
     */
    File flicense;
    String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_become_bu);
        // init must run after setContentView, because findViewById looks views up in the inflated
        // layout.
        init();
    }

    private void init() {
        tvName = (TextView) findViewById(R.id.tv_becomebu_merchantName);
        tvAppellatio = (TextView) findViewById(R.id.tv_becomebu_merchantAppellation);
        tvAddress = (TextView) findViewById(R.id.tv_becomebu_detailedAddress);
        tvPhone = (TextView) findViewById(R.id.tv_becomebu_merchantPhone);
        tvmerchantText = (TextView) findViewById(R.id.tv_becomebu_merchantText);
        tvLicenseUrl = (TextView) findViewById(R.id.tv_becomebu_businessLicenseUrl);
        ivSure = (ImageView) findViewById(R.id.iv_become_sure);
        tvName.setOnClickListener(this);
        tvAppellatio.setOnClickListener(this);
        tvAddress.setOnClickListener(this);
        tvPhone.setOnClickListener(this);
        tvmerchantText.setOnClickListener(this);
        tvLicenseUrl.setOnClickListener(this);
        ivSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 输入账号名称
            case R.id.tv_becomebu_merchantName:
                // Every text case follows the same pattern: it builds a popup from a prompt, the
                // row's TextView and a callback that writes the text into AppContext.buinfo, shows
                // it centred over rl_becomebu, then dims the window with changeW. The values are
                // stored on AppContext rather than on this activity, so they remain set after this
                // screen closes.
                popupWindow = new BecomeBupopw(this, "请输入姓名", tvName, new BecomeBupopw.CallBack() {
                    @Override
                    public void callBack(String edText) {
                        AppContext.buinfo.setMerchantName(edText);
                    }
                });
                popupWindow.showAtLocation((View) findViewById(R.id.rl_becomebu), Gravity.CENTER, 0, 0);
                changeW();
                break;
            // 输入商家名称
            case R.id.tv_becomebu_merchantAppellation:
                popupWindow = new BecomeBupopw(this, "请输入商家名称", tvAppellatio, new BecomeBupopw.CallBack() {
                    @Override
                    public void callBack(String edText) {
                        AppContext.buinfo.setMerchantAppellation(edText);
                    }
                });
                popupWindow.showAtLocation((View) findViewById(R.id.rl_becomebu), Gravity.CENTER, 0, 0);
                changeW();
                break;
            // 输入营业地址
            case R.id.tv_becomebu_detailedAddress:
                popupWindow = new BecomeBupopw(this, "请输入详细地址", tvAddress, new BecomeBupopw.CallBack() {
                    @Override
                    public void callBack(String edText) {
                        AppContext.buinfo.setDetailedAddress(edText);
                    }
                });
                popupWindow.showAtLocation((View) findViewById(R.id.rl_becomebu), Gravity.CENTER, 0, 0);
                changeW();
                break;
            // 输入联系电话
            case R.id.tv_becomebu_merchantPhone:
                popupWindow = new BecomeBupopw(this, "请输入联系电话", tvPhone, new BecomeBupopw.CallBack() {
                    @Override
                    public void callBack(String edText) {
                        AppContext.buinfo.setMerchantPhone(edText);
                    }
                });
                popupWindow.showAtLocation((View) findViewById(R.id.rl_becomebu), Gravity.CENTER, 0, 0);
                changeW();
                break;
            // 输入商家介绍
            case R.id.tv_becomebu_merchantText:
                popupWindow = new BecomeBupopw(this, "请输入商家介绍", tvmerchantText, new BecomeBupopw.CallBack() {
                    @Override
                    public void callBack(String edText) {
                        AppContext.buinfo.setMerchantText(edText);
                    }
                });
                popupWindow.showAtLocation((View) findViewById(R.id.rl_becomebu), Gravity.CENTER, 0, 0);
                changeW();
                break;
            // 跳转到相册或者相机
            case R.id.tv_becomebu_businessLicenseUrl:
                showDialog();
                break;
            // 提交成为商家的申请
            case R.id.iv_become_sure:
                // Only null is tested for the five text values, so an empty string passes. Until a
                // crop has been saved flicense is null, and the short-circuit stops before
                // length() is called.
                if (AppContext.buinfo.getMerchantName() != null && AppContext.buinfo.getDetailedAddress() != null
                        && AppContext.buinfo.getMerchantPhone() != null
                        && AppContext.buinfo.getMerchantAppellation() != null
                        && AppContext.buinfo.getMerchantText() != null && flicense != null && flicense.length() > 0) {
                    beComeBu();
                } else {
                    // One message covers every failed condition; it does not say which value is
                    // missing.
                    ToastShow.showMsg(BecomeBuActivity.this, "输入不和规范");
                }
                break;
        }
    }

    // 当弹出输入框的时候，屏幕变暗，当关闭输入框的时候屏幕高亮
    private void changeW() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the whole activity window to 30% opacity. The dismiss listener sets it back to 1.0,
        // so full brightness returns whichever way the popup is closed.
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
    }

    // 打开相册 相机的对话框
    private void showDialog() {
        // The layout is inflated with no parent; its size comes from the params below, -1 (match
        // parent) wide and -2 (wrap content) high, so the sheet spans the full width at its
        // natural height.
        dview = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
        dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(dview, new ViewGroup.LayoutParams(-1, -2));
        Window window = dialog.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // The vertical offset is set to the display height, together with a full-width,
        // wrap-height size; these attributes take effect only through onWindowAttributesChanged
        // further down.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = -1;
        wl.height = -2;
        Button bc = (Button) dview.findViewById(R.id.openCamera);
        bc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera and gallery buttons start their intents without calling cancel(); in
                // this method only the cancel button calls it.
                openCamera();
            }
        });
        Button bp = (Button) dview.findViewById(R.id.openPhones);
        bp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhones();
            }
        });
        Button bcancel = (Button) dview.findViewById(R.id.cancel);
        bcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // 设置显示位置
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    // 调用系统的相机程序
    private void openCamera() {
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With storage mounted, the camera is asked to write the full image to DCIM/license.jpg,
        // which the camera result handler reopens by the same path. Without storage no output
        // extra is passed, and the result handler shows the no-storage toast instead of cropping.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path, IMAGE_FILE_NAME)));
        }
        startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
    }

    // 打开相册
    private void openPhones() {
        Intent intentFromGallery = new Intent();
        // ACTION_GET_CONTENT limited to image MIME types; the picked item comes back as the Uri in
        // data.getData().
        intentFromGallery.setType("image/*"); // 设置文件类型
        intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A resultCode of 0 is RESULT_CANCELED, so cancelling any step skips handling; super is
        // still called either way.
        if (resultCode != 0) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    startPhotoZoom(data.getData());
                    break;
                case CAMERA_REQUEST_CODE:
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                        // Rebuilds the same DCIM path that openCamera gave the camera, then crops
                        // that file.
                        tempFile = new File(path, IMAGE_FILE_NAME);
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } else {
                        Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case RESULT_REQUEST_CODE:
                    // A crop result with no intent is ignored, so flicense keeps its earlier
                    // value.
                    if (data != null) {
                        getImageToView(data);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void startPhotoZoom(Uri uri) {
        // The crop step is launched by an action string. Aspect 1:1 and output 340x340 give a
        // square 340-pixel bitmap, and return-data true makes it come back inline as the "data"
        // extra of the RESULT_REQUEST_CODE result, which getImageToView reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 340);
        intent.putExtra("outputY", 340);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            // saveMyBitmap writes the bitmap and returns its file. This replaces any earlier
            // flicense, so the most recent crop is the one submitted.
            flicense = FileMaxSizeUtil.saveMyBitmap(photo, "zz");

            if (flicense.exists() && flicense.length() > 0) {
                // The tick is shown in the right-hand drawable slot; setBounds is needed because
                // setCompoundDrawables draws with the drawable's existing bounds.
                Drawable gou = getResources().getDrawable(R.mipmap.become_gou);
                gou.setBounds(0, 0, gou.getMinimumWidth(), gou.getMinimumHeight());
                tvLicenseUrl.setCompoundDrawables(null, null, gou, null);
            }
        }
    }

    private void beComeBu() {
        // The user identity and the merchant fields from AppContext go into one RequestParams,
        // which carries the license file as well.
        com.loopj.android.http.RequestParams params = new RequestParams();
        params.put("userId", AppContext.userinfo.getIdentity());
        params.put("merchantName", AppContext.buinfo.getMerchantName());
        params.put("detailedAddress", AppContext.buinfo.getDetailedAddress());
        params.put("merchantAppellation", AppContext.buinfo.getMerchantAppellation());
        params.put("merchantPhone", AppContext.buinfo.getMerchantPhone());
        // The file is attached with an "image/jpg" type under the businessLicenseUrl key. A
        // FileNotFoundException is only printed, and the request is still sent without the
        // license.
        if (flicense.exists() && flicense.length() > 0) {
            try {
                params.put("businessLicenseUrl", flicense, "image/jpg");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        params.put("merchantText", AppContext.buinfo.getMerchantText());
        com.loopj.android.http.AsyncHttpClient client = AsynUtil.getClient();
        client.post(Constants.BecomeBuIterface, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // The response must carry an int "status" and a "message". A missing key or
                    // wrong type throws, and the catch below shows the network-timeout toast
                    // instead.
                    int code = response.getInt("status");
                    String msg = response.getString("message");
                    if (code == 200) {
                        ToastShow.showMsg(getApplicationContext(), msg);
                        // On 200 this opens MySetingActivity and finishes, so going back does not
                        // return to the filled form.
                        Intent i = new Intent(BecomeBuActivity.this, MySetingActivity.class);
                        startActivity(i);
                        finish();
                    } else {
                        ToastShow.showMsg(getApplicationContext(), msg);
                    }
                } catch (Exception e) {
                    ToastShow.showMsg(getApplicationContext(), "网络连接超时");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });

    }
}
