/*
 * Shows another user's business card, passed in through the launching intent, inside a card-style
 * fragment chosen by the card's template number, and offers two actions on it. The exchange action
 * runs two chained HTTP posts. The first refreshes the logged-in user's profile held in
 * AppContext.userinfo from the server, and only on success does the second send that profile to
 * the viewed card's owner. The save action hands the viewed card's fields to the system contacts
 * insert screen. One progress dialog spans both exchange requests and is closed by whichever
 * callback ends the chain.
 */
package com.example.redpacket.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.redpacket.AppContext;
import com.example.redpacket.BaseFragmentActivity;
import com.example.redpacket.R;
import com.example.redpacket.entity.Userinfo;
import com.example.redpacket.fragment.SNameCardStyleFragment1;
import com.example.redpacket.fragment.SNameCardStyleFragment2;
import com.example.redpacket.fragment.SNameCardStyleFragment3;
import com.example.redpacket.fragment.TemplateFragment5;
import com.example.redpacket.fragment.TemplateFragment6;
import com.example.redpacket.fragment.TemplateFragment7;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.LogUtils;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ToastShow;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class SrrchNameCardActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * The card being viewed, read once from the intent in onCreate. It supplies the fragment
     * arguments, the exchange target and the contacts extras.
     */
    private Userinfo namecuserinfo;
    private TextView tvTitle;
    private Button buPlate, buEdt;
    private ImageView mIvBack;
    private LinearLayout llId;
    private PopupWindow p;
    private ImageView buExchange,buSaveAddressBook;

    /**
     * The fragment attached to the card container, set by the template switch in onCreate.
     */
    private Fragment mTempFragment;
    private SNameCardStyleFragment1 nameCardStyleFragment1;
    private SNameCardStyleFragment2 nameCardStyleFragment2;
    private SNameCardStyleFragment3 nameCardStyleFragment3;
    private TemplateFragment5 templateFragment5;
    private TemplateFragment6 templateFragment6;
    private TemplateFragment7 templateFragment7;
    private int k=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = View.inflate(this, R.layout.activity_serchname_card, null);

        setContentView(view);
        // The launching intent must carry a Userinfo under "userinfo". Without it the getTemplate
        // call below throws a NullPointerException before any header view is wired.
        namecuserinfo = (Userinfo) getIntent().getSerializableExtra("userinfo");
        nameCardStyleFragment1 = new SNameCardStyleFragment1();
        nameCardStyleFragment2 = new SNameCardStyleFragment2();
        nameCardStyleFragment3 = new SNameCardStyleFragment3();

        templateFragment5 = new TemplateFragment5();
        templateFragment6 = new TemplateFragment6();
        templateFragment7 = new TemplateFragment7();

        // Maps the template number to a fragment: 3 picks style 1, 4 picks style 2, and 5 to 7
        // pick the matching template fragment. A value of 1, 2 or anything else falls through to
        // style 3; for example, a template of 9 matches no case and shows SNameCardStyleFragment3.
        // Each branch passes the same card under the "userinfo" argument key so the chosen
        // fragment can render it.
        switch (namecuserinfo.getTemplate()) {
            case 1:
            case 2:
            default:
                Bundle data2 = new Bundle();
                data2.putSerializable("userinfo", namecuserinfo
                );
                nameCardStyleFragment3.setArguments(data2);
                mTempFragment = nameCardStyleFragment3;
                break;

            case 3:
                Bundle data4 = new Bundle();
                data4.putSerializable("userinfo", namecuserinfo
                );
                nameCardStyleFragment1.setArguments(data4);
                mTempFragment = nameCardStyleFragment1;
                break;

            case 4:
                Bundle data5 = new Bundle();
                data5.putSerializable("userinfo", namecuserinfo
                );
                nameCardStyleFragment2.setArguments(data5);
                mTempFragment = nameCardStyleFragment2;
                break;
            case   5:
                Bundle data6 = new Bundle();
                data6.putSerializable("userinfo", namecuserinfo
                );
                templateFragment5.setArguments(data6);
                mTempFragment = templateFragment5;
                break;
            case  6:
                Bundle data7 = new Bundle();
                data7.putSerializable("userinfo", namecuserinfo
                );
                templateFragment6.setArguments(data7);
                mTempFragment = templateFragment6;
                break;
            case   7:
                Bundle data8 = new Bundle();
                data8.putSerializable("userinfo", namecuserinfo
                );
                templateFragment7.setArguments(data8);
                mTempFragment = templateFragment7;
                break;
        }
        // Only the fragment picked above is added to the container; the other five instances stay
        // unattached.
        getSupportFragmentManager().beginTransaction().add(R.id.ll_serchbsbs, mTempFragment).commit();

        // Runs after setContentView, so the findViewById calls inside it resolve against the
        // inflated layout.
        init();
    }
    private void init() {
        mIvBack = (ImageView) findViewById(R.id.card_detail_back);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SrrchNameCardActivity.this.finish();
            }
        });
        // Exchange and save share this activity's onClick, which dispatches on the view id.
        buExchange = (ImageView) findViewById(R.id.bu_namef_exchange);
        buSaveAddressBook = (ImageView) findViewById(R.id.bu_namef_save);
        buExchange.setOnClickListener(this);
        buSaveAddressBook.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.buname_edt:
                startActivity(new Intent(this, UserSetActivity.class));
                 break;
            case R.id.bu_namef_exchange:
                // Starts the exchange chain; the second request is issued only from this request's
                // success path.
                getMyNameCardInfo();
                break;
            case R.id.bu_namef_save:
                saveAddBook();
                break;

        }

    }

    // Loads the current user's own card, then sends it to the viewed card's owner
    private void getMyNameCardInfo() {

        new MyProgressDialog(SrrchNameCardActivity.this);
        // The dialog is not dismissed in this method's normal flow. Every end of the chain, here
        // or in exchangeNameCard, calls stopProgressDlg.
        MyProgressDialog.show(SrrchNameCardActivity.this, "", false, null);
        RequestParams params = new RequestParams();
        // Asks for the logged-in user's own card, keyed by their identity, not the viewed card's.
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
                            // Only an integer status of 200 continues the chain; any other value
                            // closes the dialog with no message shown.
                            int status = response.getInt("status");
                            if (status == 200) {


                                // Each field is copied into the shared AppContext.userinfo so the
                                // exchange request sends current data. getString and getInt throw
                                // if a key is absent. That lands in the catch and stops the chain
                                // silently, after any earlier fields were already overwritten.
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
                                AppContext.userinfo.setQRcodeUrl(j
                                        .getString("QRcodeUrl"));
                                AppContext.userinfo.setTemplate(j
                                        .getInt("template"));
                                AppContext.userinfo.setLandline(j
                                        .getString("landline"));
                                // Called with the dialog still showing; exchangeNameCard closes it
                                // on every outcome.
                                exchangeNameCard();
                            } else {
                                MyProgressDialog.stopProgressDlg();
                            }
                        } catch (Exception e) {
                            MyProgressDialog.stopProgressDlg();
                        }

                    }


                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        // The toast says the network is abnormal and to try again later.
                        ToastShow.showMsg(getApplication(), "网络异常，请稍后再试！");
                        MyProgressDialog.stopProgressDlg();
                    }
                });


    }  private void exchangeNameCard() {

        RequestParams params = new RequestParams();
        // The target is the viewed card's owner, while the exchange fields come from the logged-in
        // user's profile just refreshed by getMyNameCardInfo. The user name is sent as the phone
        // number.
        params.put("userIdentity", namecuserinfo.getIdentity());
        params.put("exchangeName", AppContext.userinfo.getFullName());
        params.put("exchangePhone", AppContext.userinfo.getUserName());
        params.put("exchangePosition", AppContext.userinfo.getPosition());
        params.put("exchangeCompany", AppContext.userinfo.getCompany());
        AsyncHttpClient client = AsynUtil.getClient();
        client.post(Constants.exChangeNameF, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        LogUtils.e("name", response.toString());
                        try {
                            int statu = response.getInt("status");
                            // Both outcomes close the dialog and show the server's own message, so
                            // a refusal differs from a success only in its text.
                            if (statu == 200) {
                                MyProgressDialog.stopProgressDlg();
                                ToastShow.showMsg(getApplicationContext(), response.getString("message"));
                            } else {
                                MyProgressDialog.stopProgressDlg();
                                ToastShow.showMsg(getApplicationContext(),response.getString("message"));
                            }
                        } catch (Exception e) {
                            // Reached when status or message is missing or not convertible. The
                            // user then sees the fixed network-timeout text even though the
                            // request completed.
                            LogUtils.e("logininfo", e + "yi");
                            MyProgressDialog.stopProgressDlg();
                            ToastShow.showMsg(getApplicationContext(), "网络连接超时");

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        MyProgressDialog.stopProgressDlg();
                        ToastShow.showMsg(getApplicationContext(), "网络连接超时");

                    }
                });
    }


    private void saveAddBook() {
        Uri uri = Uri.withAppendedPath(
                Uri.parse("content://com.android.contacts"), "contacts");

        Intent it = new Intent("android.intent.action.INSERT", uri);

        // The name, company, phone and job_title extras are the standard contacts insert keys used
        // to prefill a new entry. As in the exchange request, the phone comes from the viewed
        // card's user name.
        it.setType("vnd.android.cursor.dir/person");
        it.putExtra("name", namecuserinfo.getFullName());
        it.putExtra("company", namecuserinfo.getCompany());
        it.putExtra("phone", namecuserinfo.getUserName());
        it.putExtra("job_title", namecuserinfo.getPosition());

        startActivity(it);
    }

    private void switchFragment(Fragment fragment) {


        if (fragment != mTempFragment) {

            if (!fragment.isAdded()) {// 先判断是否被add过
                getSupportFragmentManager().beginTransaction()
                        .hide(mTempFragment).add(R.id.ll_serchbsbs, fragment).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                getSupportFragmentManager().beginTransaction()
                        .hide(mTempFragment).show(fragment).commit(); // 隐藏当前的fragment，显示下一个
            }

            mTempFragment = fragment;

        }

    }
}
