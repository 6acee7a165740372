/*
 * Shows the signed-in user's profile menu. The header views are filled from the shared
 * AppContext.userinfo object, and each tapped row leads to another screen. Three of the rows first
 * POST the user's identity through the shared AsynUtil client. When the response status is 200,
 * the JSON fields are copied into AppContext.userinfo or into static lists on Constants, and only
 * then is the next screen or the QR popup opened, so those screens read data this class has just
 * stored. A progress dialog is shown before each request and stopped on every success, non-200 and
 * failure branch. Logout replaces the shared user objects, clears the saved preferences and
 * returns to the pre-login screen.
 */
package com.example.redpacket.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.redpacket.AppContext;
import com.example.redpacket.BaseActivity;
import com.example.redpacket.LoginBeforeActivity;
import com.example.redpacket.R;
import com.example.redpacket.entity.Userinfo;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.LogUtils;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.QRCode;
import com.example.redpacket.utils.ToastShow;
import com.example.redpacket.view.CircleImageView;
import com.example.redpacket.view.CustomDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserPersonActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Avatar view: the remote image is loaded into it, and tapping it opens the settings screen.
     */
    private CircleImageView circleImageView;
    private TextView tvNikeName, tvUserName;
    /**
     * Menu rows; init registers this activity as the click listener for each of them.
     */
    private RelativeLayout rlMympCard, rlMyCardBox, rlShare, rlHelps, rlNoOpenRed, rlIncome;
    /**
     * Holds the QR popup created after the name-card request, so changeW can attach a dismiss
     * listener to it.
     */
    private PopupWindow popupWindow;
    /**
     * Only assigned when the user has an avatar path; otherwise this and options stay null.
     */
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;
    private LinearLayout llUserSet;
    private TextView tvTitle;
    private LinearLayout llBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_person);

        // The loader is initialised before ImageLoader.getInstance is used below, and init runs
        // first so circleImageView exists before it gets an image or a background.
        AppContext.initImageLoader(this);
        init();
        // This is only a null check, so any non-null path, including an empty one, is appended to
        // Constants.HTTP and handed to the loader.
        if (AppContext.userinfo.getUserUrl() != null) {

            mImageLoader = ImageLoader.getInstance();
            // The same placeholder shows while loading, for an empty URI and on failure. RGB_565
            // uses two bytes per pixel with no alpha, and images are cached in memory and on disk
            // so repeat visits reuse the download.
            options = new DisplayImageOptions.Builder()
                    .showStubImage(R.mipmap.user_topxing)
                    .showImageForEmptyUri(R.mipmap.user_topxing)
                    .showImageOnFail(R.mipmap.user_topxing).cacheInMemory(true)
                    .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY).build();

            mImageLoader.displayImage(Constants.HTTP
                    + AppContext.userinfo.getUserUrl(), circleImageView, options);
        } else {
            // With no avatar path, the placeholder is set as the view's background instead of
            // being loaded through the loader.
            circleImageView
                    .setBackgroundResource(R.mipmap.user_topxing);
        }
    }

    /**
     * Binds the views, fills the name labels from AppContext.userinfo and registers this activity
     * as the click listener for every tappable view.
     */
    private void init() {
        circleImageView = (CircleImageView) findViewById(R.id.user_head_uportrait);
        tvNikeName = (TextView) findViewById(R.id.userp_nikename);
        tvUserName = (TextView) findViewById(R.id.userp_username);

        // A null or empty nickname leaves the layout's own text in the view.
        if (!TextUtils.isEmpty(AppContext.userinfo.getNickName())) {
            tvNikeName.setText(AppContext.userinfo.getNickName());
        }
        if (!TextUtils.isEmpty(AppContext.userinfo.getUserName())) {
            // The account name is shown after a fixed label prefix.
            tvUserName.setText("帐号:" + AppContext.userinfo.getUserName());

        }
        rlIncome = (RelativeLayout) findViewById(R.id.rl_user_income);
        rlNoOpenRed = (RelativeLayout) findViewById(R.id.rl_user_noopen);
        rlShare = (RelativeLayout) findViewById(R.id.rl_user_myshare);
        rlHelps = (RelativeLayout) findViewById(R.id.rl_user_helps);
        llUserSet = (LinearLayout) findViewById(R.id.ll_user_pset);
        rlMympCard = (RelativeLayout) findViewById(R.id.rl_user_mybuncard);
        rlMyCardBox = (RelativeLayout) findViewById(R.id.rl_user_myuserbox);
        rlMyCardBox.setOnClickListener(this);
        circleImageView.setOnClickListener(this);
        rlMympCard.setOnClickListener(this);
        llUserSet.setOnClickListener(this);
        rlIncome.setOnClickListener(this);
        rlNoOpenRed.setOnClickListener(this);
        rlShare.setOnClickListener(this);
        rlHelps.setOnClickListener(this);
        // The logout and back views are not kept in fields; they only need a listener.
        findViewById(R.id.tv_logout).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id; ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_logout:
                // Logout asks for confirmation; the negative button only dismisses the dialog.
                CustomDialog customDialog = new CustomDialog.Builder(this)
                        .setTitle("提示").setMessage("是否退出？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // New empty objects replace the shared ones, so other screens
                                // reading AppContext no longer see the old user's data. The saved
                                // preferences are then cleared (apply writes in the background)
                                // before the login screen is started and this one finishes.
                                AppContext.userinfo = new Userinfo();
                                AppContext.buinfo = new com.example.redpacket.entity.Buinfo();
                                SharedPreferences sharedPreferences = getSharedPreferences("SETTING_Infos", Context.MODE_PRIVATE);
                                sharedPreferences.edit().clear().apply();
                                startActivity(new Intent(UserPersonActivity.this, LoginBeforeActivity.class));
                                finish();
                            }
                        }).create();
                customDialog.show();
                break;
            case R.id.rl_user_income:
                // The income screen is opened only from inside the request callback, after the
                // static lists are filled.
                getMyincomedata();

                break;
            case R.id.rl_user_myshare:
                OnekeyShare oks = new OnekeyShare();
                // 关闭sso授权
                oks.disableSSOWhenAuthorize();
                // Title, text, image and links are all set on the share object before the share UI
                // is shown.
                oks.setTitle("全民摇红包");
                oks.setText("全民红包，等你参与~http://www.share-app.example/");
                oks.setImageUrl("http://cdn.share-app.example/share.png");
                oks.setUrl("http://www.share-app.example/");

                oks.setTitleUrl("http://www.share-app.example/");
                // 启动分享GUI
                oks.show(this);

                break;
            case R.id.rl_user_helps:
                // Passes along the help URL from the Intent that started this activity; it is null
                // if that Intent did not carry one.
                Intent i = new Intent(this, HelpSuActivity.class);
                i.putExtra("helpurl", getIntent().getStringExtra("helpurl"));
                startActivity(i);
                break;
            case R.id.ll_user_pset:
                // Refreshes the profile from the server before the user settings screen opens.
                getUserInfo();
                break;
            case R.id.user_head_uportrait:
                startActivity(new Intent(this, MySetingActivity.class));
                break;
            case R.id.rl_user_noopen:
                // Clears the shared static lists before the unopened-packet screen starts, so
                // entries from an earlier visit are not still in them.
                Constants.noOpenRedList.clear();
                Constants.item.clear();
                Intent iNoOpenRed = new Intent(this, RedNoOpenActivity.class);
                startActivity(iNoOpenRed);
                break;
            case R.id.rl_user_mybuncard:
                // Fetches name-card data; on success a QR popup is shown instead of a new screen.
                getMyNameCardInfo();
                break;
            case R.id.rl_user_myuserbox:
                startActivity(new Intent(this, NameCardBoxActivity.class));
                break;
        }
    }

    // 再次获取人员的信息
    private void getUserInfo() {
        // Fetches the profile fields and copies them into AppContext.userinfo, then opens
        // UserSetActivity.
        MyProgressDialog myProgressDialog = new MyProgressDialog(this);
        myProgressDialog.show(this, "", false, null);
        RequestParams params = new RequestParams();
        // The same identity is sent as userId here; the other two requests send it as identity and
        // uidentity.
        params.put("userId", AppContext.userinfo.getIdentity());
        AsyncHttpClient client = AsynUtil.getClient();
        client.post(Constants.userInfo, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        LogUtils.e("info", response.toString());

                        try {

                            // Any status other than 200 closes the dialog with no message to the
                            // user.
                            if (response.getInt("status") == 200) {
                                JSONObject j = response.getJSONObject("show_data");
                                // getString throws if a key is missing, which jumps to the catch.
                                // Fields copied before that key stay updated, but the settings
                                // screen is not opened.
                                AppContext.userinfo.setUserUrl(j
                                        .getString("userUrl"));
                                AppContext.userinfo.setNickName(j
                                        .getString("nickName"));
                                AppContext.userinfo.setCompany(j.getString("userCompany"));
                                AppContext.userinfo.setPosition(j.getString("userPosition"));
                                AppContext.userinfo.setUserAdress(j.getString("userCompanyAddress"));
                                AppContext.userinfo.setAutograph(j.getString("userAutograph"));
                                AppContext.userinfo.setMailbox(j.getString("userMailbox"))  ;
                                MyProgressDialog.stopProgressDlg();
                                // The settings screen opens only after all seven fields have been
                                // copied.
                                startActivity(new Intent(UserPersonActivity.this, UserSetActivity.class));
                            } else {
                                MyProgressDialog.stopProgressDlg();
                            }
                        } catch (Exception e) {
                            LogUtils.e("info", e + "");
                            MyProgressDialog.stopProgressDlg();
                            ToastShow.showMsg(getApplication(), "网络异常，请稍后再试！");
                        }

                    }

                    // Called on network errors and non-2xx responses with a JSON body; it shows a
                    // toast and stops the dialog.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        ToastShow.showMsg(getApplication(), "网络异常，请稍后再试！");
                        MyProgressDialog.stopProgressDlg();
                    }
                });
    }

    /**
     * Fetches the name-card fields into AppContext.userinfo and then shows a QR popup over the
     * screen.
     */
    private void getMyNameCardInfo() {
        MyProgressDialog myProgressDialog = new MyProgressDialog(this);
        myProgressDialog.show(this, "", false, null);
        RequestParams params = new RequestParams();
        params.put("identity", AppContext.userinfo.getIdentity());
        AsyncHttpClient client = AsynUtil.getClient();
        client.post(Constants.userNameCardBoxInfo, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        LogUtils.e("info", response.toString());

                        try {

                            if (response.getInt("status") == 200) {
                                JSONObject j = response.getJSONObject("show_data");
                                AppContext.userinfo.setHeadportrait(j
                                        .getString("headportrait"));
                                AppContext.userinfo.setUserAdress(j
                                        .getString("userAdress"));
                                AppContext.userinfo.setCompany(j.getString("company"));
                                AppContext.userinfo.setPosition(j.getString("position"));
                                AppContext.userinfo.setCardNumber(j.getString("cardNumber"));
                                AppContext.userinfo.setAutograph(j.getString("autograph"));
                                AppContext.userinfo.setFullName(j.getString("fullName"));
                                AppContext.userinfo.setMailbox(j.getString("mailbox"));
                                AppContext.userinfo.setIdUrl(j.getString("IdUrl"));
                                AppContext.userinfo.setTitles(j.getString("titles"));
                                AppContext.userinfo.setQRcodeUrl(j.getString("QRcodeUrl"));
                                // template is read as an int, so a non-numeric value throws into
                                // the catch and the popup is not shown.
                                AppContext.userinfo.setTemplate(j.getInt("template"));
                                AppContext.userinfo.setLandline(j.getString("landline"));
                                MyProgressDialog.stopProgressDlg();
                                circleImageView.getmBitmap();
                                // The popup is built from this activity after all the card fields
                                // are stored, and is centred over the view with id bu2.
                                popupWindow = new QRCode(UserPersonActivity.this);
                                popupWindow.showAtLocation((View) findViewById(R.id.bu2),
                                        Gravity.CENTER, 0, 0);
                                // Called only after popupWindow is assigned, because changeW
                                // attaches its dismiss listener to that field.
                                changeW();
                            } else {
                                MyProgressDialog.stopProgressDlg();
                            }
                        } catch (Exception e) {
                            MyProgressDialog.stopProgressDlg();
                            ToastShow.showMsg(getApplication(), "网络异常，请稍后再试！");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        ToastShow.showMsg(getApplication(), "网络异常，请稍后再试！");
                        MyProgressDialog.stopProgressDlg();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // ShareSDK is stopped before the base class tears down the activity.
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    /**
     * Fetches income totals and three lists into shared static state, then opens IncomMyActivity,
     * which reads them.
     */
    private void getMyincomedata() {

        MyProgressDialog myProgressDialog = new MyProgressDialog(this);
        myProgressDialog.show(this, "数据加载中", false, null);
        RequestParams params = new RequestParams();
        params.put("uidentity", AppContext.userinfo.getIdentity());
        AsyncHttpClient client = AsynUtil.getClient();
        client.post(Constants.RedIncomeMyterface, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtils.e("income", response.toString());
                try {
                    if (response.getInt("status") == 200) {
                        // Unlike the other requests, the dialog stops before parsing; the catch
                        // stops it again if parsing fails.
                        MyProgressDialog.stopProgressDlg();
                        JSONObject j = response.getJSONObject("show_data");
                        // The total is stored as the server's string, not parsed into a number.
                        AppContext.userinfo.setTotalamount(j.getString("sumMoney"));
                        // The three lists are cleared on every successful fetch so repeated taps
                        // do not add to old entries. Each list is then filled only from its own
                        // array when that key is present and not JSON null, so an absent key
                        // leaves that list empty.
                        Constants.myGetReninfo.clear();
                        Constants.myGetReninfoMoeny.clear();
                        Constants.myGetReninfoMoenyDate.clear();
                        if (!j.isNull("infoList")) {

                            JSONArray jsonArray = j.getJSONArray("infoList");
                            // Copies each element as a string in server order; for example, a
                            // two-element infoList adds exactly two entries.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Constants.myGetReninfo.add(jsonArray.getString(i));
                            }
                        }
                        if (!j.isNull("infoMoneyList")) {

                            JSONArray jsonArray = j.getJSONArray("infoMoneyList");
                            // Filled independently of infoList; nothing here checks that the lists
                            // end up with equal lengths.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Constants.myGetReninfoMoeny.add(jsonArray.getString(i));
                            }

                        }
                        if (!j.isNull("infoDateList")) {

                            JSONArray jsonArray = j.getJSONArray("infoDateList");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Constants.myGetReninfoMoenyDate.add(jsonArray.getString(i));
                            }

                        }
                        Intent intent = new Intent(UserPersonActivity.this, IncomMyActivity.class);
                        startActivity(intent);

                    } else {
                        // A non-200 response shows the server's own message. If the message key is
                        // missing, getString throws and the catch shows the generic network toast
                        // instead.
                        ToastShow.showMsg(getApplicationContext(), response.getString("message"));
                        MyProgressDialog.stopProgressDlg();
                    }
                } catch (Exception e) {
                    MyProgressDialog.stopProgressDlg();
                    ToastShow.showMsg(getApplication(), "网络异常，请稍后再试！");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastShow.showMsg(getApplication(), "网络异常，请稍后再试！");
                MyProgressDialog.stopProgressDlg();

            }
        });
    }


    // 弹窗显示时调暗窗口，关闭后恢复
    private void changeW() {
        // Reads the current window attributes and writes them back with only alpha changed, so the
        // other attributes keep their values. Called while popupWindow is null, the listener line
        // would throw.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Reads the attributes again at dismiss time, so only alpha is reset and any other
                // changes made while the popup was open are kept.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }

        });
    }
}
