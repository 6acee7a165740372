/*
 * Lets the signed-in user edit their profile card and upload it. Fields are prefilled from
 * AppContext.userinfo, and the avatar comes from a camera or gallery image that passes through the
 * system crop screen. On save, the trimmed field values are copied into instance fields and the
 * phone number is compared with the stored one. A changed number first requests a verification
 * code and waits for it in a dialog; an unchanged number goes straight to the upload. The upload
 * is built in the shared RequestParams p, and a successful reply writes the returned values back
 * into AppContext.userinfo.
 */
package com.example.redpacket.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.redpacket.AppContext;
import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.LogUtils;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ScreenUtils;
import com.example.redpacket.utils.ToastShow;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell apart the gallery pick, the camera capture
     * and the crop step.
     */
    public static final int PHOTO_ZOOM = 0; //相册标识
    public static final int TAKE_PHOTO = 1; //相机标识
    public static final int PHOTO_RESULT = 2; //裁剪标识
    /**
     * MIME type used both for the gallery picker and as the crop input type.
     */
    public static final String IMAGE_UNSPECIFIED = "image/*";


    private PopupWindow pop;
    private View dview;
    /**
     * Holds the camera file name, set in openCamera and read again in onActivityResult to rebuild
     * the same path, because the result arrives in a later callback.
     */
    private String imageDir;
    private File picture;
    private String path;
    /**
     * Crop output file; it is attached to the upload only when isTopic is true.
     */
    private File topfiel;//图片文件
    private Dialog dialog;
    private Dialog codeDialog;
    private EditText etCheckCode;
    /**
     * Becomes true only after a crop result arrives with extras, and gates the headportrait
     * upload.
     */
    private Boolean isTopic = false;

    private ImageLoader mImageLoader;
    private DisplayImageOptions options;


    private TextView tvUsername;
    private TextView tvNikename;
    private TextView tvTitle;//自定义名称
    private TextView tvUrl;//地址
    private Button llSave;
    private LinearLayout llBack;
    private CheckBox cbIsc;
    private LinearLayout llIsShow;
    private EditText etUsername;
    private EditText etFullName;
    private EditText etUrl;
    private EditText etPosition;
    private EditText etEmail;
    private EditText etAutograph;
    private EditText etAddress;
    private EditText etTitle;
    private EditText etCompany;

    private ImageView ivTopic;
    private EditText etLandline;

    private String fullName;
    /**
     * Values captured when save is clicked; saveNameCardInfo reads them later, possibly after the
     * verification-code round trip.
     */
    private String Position, Email, Address, Autograph, Title, Url, Company, landline, userName;
    /**
     * Created once in init and filled by isChecKPhone and saveNameCardInfo; it is not recreated
     * between save attempts, so keys put by an earlier attempt remain unless overwritten.
     */
    private RequestParams p;
    private String checkcode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_set);
        // The image loader is initialised before getInstance so the singleton is configured when
        // displayImage runs in init.
        AppContext.initImageLoader(this);
        mImageLoader = ImageLoader.getInstance();
        // The user_topxing placeholder covers loading, an empty URI and a failure; images are
        // cached in memory and on disc and decoded as RGB_565.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.user_topxing)
                .showImageForEmptyUri(R.mipmap.user_topxing)
                .showImageOnFail(R.mipmap.user_topxing).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();
        // Must run after options is built, because init passes options to displayImage.
        init();
    }

    /**
     * Binds the views, prefills them from AppContext.userinfo, builds the labels, loads the avatar
     * and creates p.
     */
    private void init() {
        llSave = (Button) findViewById(R.id.ll_savencard);
        llSave.setOnClickListener(this);
        llBack = (LinearLayout) findViewById(R.id.ll_bun_changeback);
        llBack.setOnClickListener(this);
        llIsShow = (LinearLayout) findViewById(R.id.isclic);
        cbIsc = (CheckBox) findViewById(R.id.cb_isno);
        cbIsc.setOnClickListener(this);
        ivTopic = (ImageView) findViewById(R.id.iv_ncard_topic);
        ivTopic.setOnClickListener(this);
        etFullName = (EditText) findViewById(R.id.et_ncard_fullname);
        etUsername = (EditText) findViewById(R.id.et_ncard_phone);
        etUsername.setText(AppContext.userinfo.getUserName());
        etPosition = (EditText) findViewById(R.id.et_ncard_position);
        etEmail = (EditText) findViewById(R.id.et_ncard_mailbox);
        etAddress = (EditText) findViewById(R.id.et_ncard_userAdress);
        etAutograph = (EditText) findViewById(R.id.et_ncard_autograph);
        etCompany = (EditText) findViewById(R.id.et_ncard_company);
        etTitle = (EditText) findViewById(R.id.et_ncard_title);
        etUrl = (EditText) findViewById(R.id.et_ncard_idurl);

        etFullName.setText(AppContext.userinfo.getFullName());
        etPosition.setText(AppContext.userinfo.getPosition());
        etEmail.setText(AppContext.userinfo.getMailbox());
        etAddress.setText(AppContext.userinfo.getUserAdress());
        etAutograph.setText(AppContext.userinfo.getAutograph());
        // The custom URL section is shown and its box checked only when the stored IdUrl is
        // non-empty; otherwise the layout's default visibility stays.
        if (!TextUtils.isEmpty(AppContext.userinfo.getIdUrl())) {
            cbIsc.setChecked(true);
            llIsShow.setVisibility(View.VISIBLE);
        }
        etTitle.setText(AppContext.userinfo.getTitles());
        etUrl.setText(AppContext.userinfo.getIdUrl());
        etCompany.setText(AppContext.userinfo.getCompany());

        etLandline = (EditText) findViewById(R.id.et_landline);

        etLandline.setText(AppContext.userinfo.getLandline());

        tvTitle = (TextView) findViewById(R.id.tv_is_title);
        tvUrl = (TextView) findViewById(R.id.tv_is_url);
        tvNikename = (TextView) findViewById(R.id.tv_setnikename);
        tvNikename.setTextColor(Color.RED);
        tvUsername = (TextView) findViewById(R.id.tv_setusername);
        tvUsername.setTextColor(Color.RED);
        tvTitle.setTextColor(Color.RED);
        tvUrl.setTextColor(Color.RED);
        // Each label is the wo_service string followed by a bold field name. The font tag gives
        // the name a dark colour, while the red text colour set above applies to the prefix.
        tvNikename.setText(Html.fromHtml(

                getResources().getString(R.string.wo_service) +
                        "<font color=#2c2c2b><b>姓名</b></font>"
        ));
        tvUsername.setText(Html.fromHtml(
                getResources().getString(R.string.wo_service) +
                        "<font color=#2c2c2b><b>电话</b></font>"
        ));
        tvUrl.setText(Html.fromHtml(
                getResources().getString(R.string.wo_service) +
                        "<font color=#2c2c2b><b>自定义URL</b></font>"
        ));
        tvTitle.setText(Html.fromHtml(

                getResources().getString(R.string.wo_service) +
                        "<font color=#2c2c2b><b>自定义名称</b></font>"
        ));

        // The avatar URL is Constants.HTTP joined to the stored headportrait path; when that path
        // is missing, the placeholder from options is shown.
        mImageLoader.displayImage(Constants.HTTP + AppContext.userinfo.getHeadportrait(), ivTopic, options);

        p = new RequestParams();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_bun_changeback:
                finish();
                break;
            case R.id.iv_ncard_topic:
                showDialog();
                break;
            case R.id.ll_savencard:

                // Values are stored in fields before isChecKPhone runs, because the actual save
                // may happen later in the code dialog's callback.
                fullName = etFullName.getText().toString().trim();
                Position = etPosition.getText().toString().trim();
                Email = etEmail.getText().toString().trim();
                Address = etAddress.getText().toString().trim();
                Autograph = etAutograph.getText().toString().trim();
                Title = etTitle.getText().toString().trim();
                Url = etUrl.getText().toString().trim();
                Company = etCompany.getText().toString().trim();
                landline = etLandline.getText().toString().trim();
                userName = etUsername.getText().toString().trim();
                isChecKPhone();//检验手机号是否已经修改
                break;
            // Shows or hides the custom URL and title inputs; the checked state also decides in
            // saveNameCardInfo whether both are required.
            case R.id.cb_isno:
                if (cbIsc.isChecked()) {
                    llIsShow.setVisibility(View.VISIBLE);
                } else {
                    llIsShow.setVisibility(View.GONE);
                }
                break;

        }
    }

    /**
     * Compares the entered phone with the stored userName. If they differ, it posts the new number
     * to MsgInterface to request a code; otherwise it adds only userName to p and saves at once.
     * An empty field against a stored number counts as a change, and so takes the verification
     * path.
     */
    private void isChecKPhone() {
        if (!userName.equals(AppContext.userinfo.getUserName())) {
            AsyncHttpClient client = AsynUtil.getClient();//请求发送验证码
            RequestParams params = new RequestParams();
            params.put("userName", userName);
            client.post(Constants.MsgInterface, params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // Only status 200 opens the code dialog; any other status shows the
                        // server's message instead.
                        if (response.getInt("status") == 200) {
                            LogUtils.e("请求验证码", response.getString("message"));
                            View view = View.inflate(UserSetActivity.this, R.layout.dialog_check_code, null);
                            // The dialog is 80% of the screen width wide and 64% of the width
                            // tall; for example, a 1080 px wide screen gives 864 x 691 px.
                            ViewGroup.LayoutParams paramsc = new ViewGroup.LayoutParams((int) (ScreenUtils.getScreenWidth(UserSetActivity.this) * 0.8F),
                                    (int) (ScreenUtils.getScreenWidth(UserSetActivity.this) * 0.8F * 0.8F));
                            etCheckCode = (EditText) view.findViewById(R.id.dialog_ed);
                            view.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    checkcode = etCheckCode.getText().toString().trim();
                                    // Only the length is checked here, at five characters or more;
                                    // the code itself is sent as verificationCode with the save
                                    // request. The dialog is dismissed in both branches.
                                    if (checkcode.length() >= 5) {
                                        p.put("userName", userName);
                                        p.put("verificationCode", checkcode);
                                        saveNameCardInfo();
                                    } else {
                                        Toast.makeText(UserSetActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                                    }
                                    if (codeDialog.isShowing()) {
                                        codeDialog.dismiss();
                                    }
                                }
                            });
                            view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    if (codeDialog.isShowing()) {
                                        codeDialog.dismiss();
                                    }
                                }
                            });
                            // codeDialog is assigned before show, so the button listeners that
                            // reference it find it set by the time they can be clicked.
                            codeDialog = new Dialog(UserSetActivity.this, R.style.Dialog);
                            codeDialog.setContentView(view, paramsc);
                            codeDialog.show();
                        } else {
                            ToastShow.showMsg(UserSetActivity.this, response.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });
        } else {
            p.put("userName", userName);
            saveNameCardInfo();
        }
    }

    /**
     * Completes p and posts it. Optional text fields are added only when non-empty, so a cleared
     * field sends no key in this attempt, and a value left in p by an earlier attempt is sent
     * again.
     */
    private void saveNameCardInfo() {

        p.put("identity", AppContext.userinfo.getIdentity());
        // The cropped file is attached only after a crop result. If the file is missing, the
        // exception is printed and the save continues without the image.
        if (isTopic) {
            try {
                p.put("headportrait", topfiel, "image/jpg");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(Address)) {
            p.put("userAdress", Address);
        }
        if (!TextUtils.isEmpty(Position)) {
            p.put("position", Position);
        }
        if (!TextUtils.isEmpty(Autograph)) {
            p.put("autograph", Autograph);
        }
        if (!TextUtils.isEmpty(Company)) {
            p.put("company", Company);
        }
        if (!TextUtils.isEmpty(fullName)) {
            p.put("fullName", fullName);
        }
        if (!TextUtils.isEmpty(Email)) {
            p.put("mailbox", Email);
        }
        if (!TextUtils.isEmpty(landline)) {
            p.put("landline", landline);
        }
        // When the custom section is checked, both URL and title must be non-empty; otherwise a
        // toast is shown and the method returns before the progress dialog or any request.
        // Ischange is sent as 1 or 0 to match the checkbox.
        if (cbIsc.isChecked()) {
            if (TextUtils.isEmpty(Url) || TextUtils.isEmpty(Title)) {
                ToastShow.showMsg(this, "勾选后必填");
                return;
            } else {
                p.put("IdUrl", Url);
                p.put("titles", Title);
                p.put("Ischange", 1);
            }
        } else {
            p.put("Ischange", 0);
        }
        // The progress dialog is shown through static methods and stopped in every branch of the
        // response handler.
        new MyProgressDialog(this);
        MyProgressDialog.show(UserSetActivity.this, "修改中",
                false, null);
        AsyncHttpClient client = AsynUtil.getClient();
        client.post(Constants.userNameCardBoxChangeInfo, p, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtils.e("info", response.toString());
                try {
                    // On status 200, the show_data fields are copied into AppContext.userinfo, so
                    // a later init prefills the new values. The server message is shown whatever
                    // the status.
                    if (response.getInt("status") == 200) {

                        JSONObject j = response.getJSONObject("show_data");
                        AppContext.userinfo.setHeadportrait(j.getString("headportrait"));
                        AppContext.userinfo.setUserAdress(j.getString("userAdress"));
                        AppContext.userinfo.setCompany(j.getString("company"));
                        AppContext.userinfo.setPosition(j.getString("position"));
                        AppContext.userinfo.setCardNumber(j.getString("cardNumber"));
                        AppContext.userinfo.setAutograph(j.getString("autograph"));
                        AppContext.userinfo.setFullName(j.getString("fullName"));
                        AppContext.userinfo.setMailbox(j.getString("mailbox"));
                        AppContext.userinfo.setIdUrl(j.getString("IdUrl"));
                        AppContext.userinfo.setTitles(j.getString("titles"));
                        AppContext.userinfo.setQRcodeUrl(j.getString("QRcodeUrl"));
                        AppContext.userinfo.setLandline(j.getString("landline"));

                    }
                    ToastShow.showMsg(getApplicationContext(), response.getString("message"));
                    MyProgressDialog.stopProgressDlg();
                } catch (Exception e) {
                    MyProgressDialog.stopProgressDlg();
                    ToastShow.showMsg(getApplicationContext(), "网络连接超时");
                }
            }

            // Overrides the JSONObject variant of onFailure; it clears the progress dialog and
            // shows the timeout toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyProgressDialog.stopProgressDlg();
                ToastShow.showMsg(getApplicationContext(), "网络连接超时");
            }
        });
    }

    /**
     * Builds a bottom sheet with camera, gallery and cancel buttons. Each button closes the sheet
     * after starting its action.
     */
    private void showDialog() {
        // 初始化
        dview = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
        dialog = new Dialog(this, R.style.transparentFrameWindowStyle); // 创建一个Dialog实例
        // 设置要弹出的内容
        dialog.setContentView(dview, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // 获得dialog的window窗口
        Window window = dialog.getWindow();
        // 设置window的动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        // 获得window窗口的属性
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // 窗口显示在屏幕底部
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 设置窗口宽度为充满全屏
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 设置窗口高度为包裹内容
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Button bc = (Button) dview.findViewById(R.id.openCamera);
        bc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
                dialog.cancel();
            }
        });

        // 操作相册按钮
        Button bp = (Button) dview.findViewById(R.id.openPhones);
        bp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhones();
                dialog.cancel();
            }
        });

        // 操作取消按钮
        Button bcancel = (Button) dview.findViewById(R.id.cancel);
        bcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // The edited attributes are applied before show, so the first display already has the full
        // width and bottom position.
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * 调用相机
     */
    private void openCamera() {
        // EXTRA_OUTPUT is added only when external storage is mounted. The TAKE_PHOTO branch of
        // onActivityResult always builds the same root plus temp.jpg path.
        String state = Environment.getExternalStorageState(); // 获取状态，拍照时需要使用sd卡
        imageDir = "temp.jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 如果有SDCard则把path设置为路径，并加上文件名
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(), imageDir)));
        }
        // 启动activity
        startActivityForResult(intent, TAKE_PHOTO);
    }

    /**
     * Opens a chooser over ACTION_GET_CONTENT for any image; the picked URI returns under
     * PHOTO_ZOOM.
     */
    private void openPhones() {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(IMAGE_UNSPECIFIED);
        Intent wrapperIntent = Intent.createChooser(intent, null);
        startActivityForResult(wrapperIntent, PHOTO_ZOOM);

    }

    /**
     * Ensures TEMP_DIR exists, then asks the crop activity for a 1:1, 250 x 250 result.
     * return-data puts the bitmap in the "data" extra for the preview, and the output extra writes
     * the file at PHOTO_TEMP, which is what gets uploaded.
     */
    public void photoZoom(Uri uri) {
        File fileDir = new File(AppContext.TEMP_DIR);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        // 调用系统裁切图片的方法
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 裁切框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250); // 输出图片大小
        intent.putExtra("outputY", 250);
        intent.putExtra("return-data", true);
        intent.putExtra("output", Uri.fromFile(new File(AppContext.PHOTO_TEMP)));
        intent.putExtra("outputFormat", "JPG");//返回格式
        startActivityForResult(intent, PHOTO_RESULT);
    }


    /**
     * Only RESULT_OK is handled, so a cancelled pick, capture or crop leaves the earlier image and
     * isTopic unchanged. Gallery and camera results both feed photoZoom, whose result arrives as
     * PHOTO_RESULT.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) { // 结果码为成功时
            switch (requestCode) {
                case PHOTO_ZOOM: // 当选择图库图片时候的情况,相当于点击图库后，然后在初始化。
                    photoZoom(data.getData());
                    break;

                case TAKE_PHOTO: // 当选择拍照时 调用相机成功
                    // 拍照文件保存在存储根目录下
                    picture = new File(Environment
                            .getExternalStorageDirectory() + "/" + imageDir);
                    path = picture.getPath();
                    photoZoom(Uri.fromFile(picture));
                    break;
                case PHOTO_RESULT:
                    Bundle extras = data.getExtras();
                    // With no extras, the preview and isTopic stay as they were, so no image is
                    // attached to the next save.
                    if (extras != null) {
                        Bitmap photo = extras.getParcelable("data");
                        ivTopic.setImageBitmap(photo);
                        topfiel = new File(AppContext.PHOTO_TEMP);
                        isTopic = true;
                    }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Convenience launcher that starts this screen from any Context.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, UserSetActivity.class));
    }
}
