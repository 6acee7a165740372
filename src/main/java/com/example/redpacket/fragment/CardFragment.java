/*
 * Shows the current user's name card summary: avatar, full name, company and position. The view is
 * inflated once, but each resume rebinds the views, rebuilds the image options and fetches the
 * card data again. The reply's fields are copied into the shared AppContext.userinfo, and the
 * header views are then filled from that object, so other screens reading userinfo see the same
 * fetched values. Clicks open a QR code popup, the card box screen or the card preview screen.
 */
package com.example.redpacket.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.redpacket.AppContext;
import com.example.redpacket.R;
import com.example.redpacket.activity.NameCardBoxActivity;
import com.example.redpacket.activity.NameCardActivity;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.LogUtils;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.NetWorkUtil;
import com.example.redpacket.utils.QRCode;
import com.example.redpacket.utils.ToastShow;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.apache.http.Header;
import org.json.JSONObject;

public class CardFragment extends Fragment implements View.OnClickListener {

    private LinearLayout mShowCardWindow, mCardDeviceWindow;

    private PopupWindow popupWindow;
    private View mRootView;
    private ImageView avatar;
    private TextView name, frim, position;
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;

    /**
     * Attaches an empty Bundle; no arguments are read back anywhere in this class.
     */
    public static CardFragment newInstance() {
        Bundle args = new Bundle();
        CardFragment fragment = new CardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflation happens here; view lookups and the data request wait for onResume via
        // init.
        mRootView = inflater.inflate(R.layout.fragment_card, null);
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because init runs on every resume, returning from the preview or card box screen
        // refetches the card and redraws the header, and the listeners and image options are
        // rebuilt each time.
        init();
    }

    private void init() {
        avatar = (ImageView) mRootView.findViewById(R.id.card_avatar);
        name = (TextView) mRootView.findViewById(R.id.card_name);
        position = (TextView) mRootView.findViewById(R.id.card_position);
        frim = (TextView) mRootView.findViewById(R.id.card_frim);
        mShowCardWindow = (LinearLayout) mRootView.findViewById(R.id.llay_card);
        mCardDeviceWindow = (LinearLayout) mRootView.findViewById(R.id.llay_card_device);

        mShowCardWindow.setOnClickListener(this);
        mCardDeviceWindow.setOnClickListener(this);
        mRootView.findViewById(R.id.tv_card_preview).setOnClickListener(this);

        mImageLoader = ImageLoader.getInstance();
        // The same placeholder image covers loading, an empty URI and a failed load. Images are
        // cached in memory and on disk, and RGB_565 stores 2 bytes per pixel instead of the 4 of
        // ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.user_topxing)
                .showImageForEmptyUri(R.mipmap.user_topxing)
                .showImageOnFail(R.mipmap.user_topxing)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();

        getMyNameCardInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llay_card:

                // With no connection the tap does nothing and shows no message.
                if (NetWorkUtil.isNetworkConnected(getActivity())) {
                    // A fresh popup is built on each tap and kept in popupWindow, replacing the
                    // previous reference.
                    popupWindow = new QRCode(getActivity());
                    popupWindow.showAtLocation(mRootView, Gravity.CENTER, 0, 0);
                }

                break;
            case R.id.llay_card_device:
                startActivity(new Intent(getActivity(), NameCardBoxActivity.class));
                break;
            case R.id.tv_card_preview:
                startActivity(new Intent(getActivity(), NameCardActivity.class));
                break;
        }
    }

    /**
     * 获取名片数据
     */
    private void getMyNameCardInfo() {
        // The dialog opens before the request and is closed in the success, error-status,
        // exception and failure paths below.
        new MyProgressDialog(getActivity());
        MyProgressDialog.show(getActivity(), "", false, null);
        RequestParams params = new RequestParams();
        params.put("identity", AppContext.userinfo.getIdentity());
        AsyncHttpClient client = AsynUtil.getClient();
        client.post(Constants.userNameCardBoxInfo, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtils.e("info", response.toString());
                try {
                    // getString and getInt throw on a missing key, so one absent field jumps to
                    // the catch after the earlier setters have already written into userinfo.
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
                        // template is the one field read as an int; all the others are strings.
                        AppContext.userinfo.setTemplate(j.getInt("template"));
                        AppContext.userinfo.setLandline(j.getString("landline"));
                        MyProgressDialog.stopProgressDlg();
                        // The stored headportrait is a path, and Constants.HTTP is prefixed to
                        // build the full URL; an empty path still goes through the options'
                        // empty-URI placeholder only if the combined string is empty.
                        mImageLoader.displayImage(Constants.HTTP + AppContext.userinfo.getHeadportrait(), avatar, options);
                        position.setText(AppContext.userinfo.getPosition());
                        frim.setText(AppContext.userinfo.getCompany());
                        name.setText(AppContext.userinfo.getFullName());
                    } else {
                        MyProgressDialog.stopProgressDlg();
                        // The application context is used for the toast here and in the two
                        // handlers below.
                        ToastShow.showMsg(getActivity().getApplicationContext(), response.getString("message"));
                    }
                } catch (Exception e) {
                    // Malformed or partial show_data ends here with a generic retry message and no
                    // header update.
                    MyProgressDialog.stopProgressDlg();
                    ToastShow.showMsg(getActivity().getApplicationContext(), "网络异常，请稍后再试！");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // On failure the header keeps whatever the views showed before this request.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastShow.showMsg(getActivity().getApplicationContext(), "网络异常，请稍后再试！");
                MyProgressDialog.stopProgressDlg();
            }
        });
    }
}
