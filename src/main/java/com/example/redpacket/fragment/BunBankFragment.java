/*
 * Lets the user bind a bank card from three fields: the holder's name, the issuing branch and the
 * card number. The confirm image routes through the fragment's own click handler to bunBank.
 * bunBank validates that all three fields are filled, shows a progress dialog and posts them with
 * the user's identity to the same binding endpoint used for Alipay. The asynchronous reply then
 * closes the dialog and shows a toast in every branch.
 */
package com.example.redpacket.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.redpacket.AppContext;
import com.example.redpacket.R;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ToastShow;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class BunBankFragment extends Fragment implements View.OnClickListener {
    private EditText etName, etAdd, etNo;
    private ImageView ivBuBankSure;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bun_bank, null);
        init(view);
        return view;
    }

    /**
     * Views are bound on each onCreateView; the fragment itself is the listener, so onClick
     * dispatches by view id.
     */
    private void init(View view) {
        etName = (EditText) view.findViewById(R.id.et_bubank_name);
        etAdd = (EditText) view.findViewById(R.id.et_bubank_add);
        etNo = (EditText) view.findViewById(R.id.et_bubank_no);
        ivBuBankSure = (ImageView) view.findViewById(R.id.iv_bubank_sure);
        ivBuBankSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the confirm image is registered, so this is the single case that reaches
            // bunBank.
            case R.id.iv_bubank_sure:
                bunBank();
                break;
        }
    }

    /**
     * 绑定银行卡
     */
    private void bunBank() {
        // All three fields must be non-empty; whitespace-only input passes here and is trimmed to
        // an empty value before sending.
        if (TextUtils.isEmpty(etName.getText()) || TextUtils.isEmpty(etAdd.getText()) || TextUtils.isEmpty(etNo.getText())) {
            ToastShow.showMsg(getActivity(), "输入有误");
            return;
        }
        new MyProgressDialog(getActivity());
        MyProgressDialog.show(getActivity(), "绑定中...", true, null);
        RequestParams params = new RequestParams();
        params.put("appuserIdentity", AppContext.userinfo.getIdentity());
        // etNo feeds the card number, etName the holder name and etAdd the deposit branch;
        // swapping these field bindings would send the wrong values under each key.
        params.put("bankCardNumber", etNo.getText().toString().trim());
        params.put("bankCardName", etName.getText().toString().trim());
        params.put("bankCardDeposit", etAdd.getText().toString().trim());
        // defaultEmploy 2 marks a bank binding; the Alipay form posts 1 to the same endpoint.
        params.put("defaultEmploy", 2);
        AsyncHttpClient client = AsynUtil.getClient();
        client.post(Constants.BunCardIterface, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    int code = response.getInt("status");
                    String msg = response.getString("message");
                    // Success and refusal are handled alike: the dialog closes and the server's
                    // message is shown as a toast.
                    if (code == 200) {
                        MyProgressDialog.stopProgressDlg();
                        ToastShow.showMsg(getActivity(), msg);
                    } else {
                        MyProgressDialog.stopProgressDlg();
                        ToastShow.showMsg(getActivity(), msg);
                    }
                } catch (Exception e) {
                    // Reached when the JSON lacks status or message; the user sees the same
                    // timeout text used for real network failures.
                    MyProgressDialog.stopProgressDlg();
                    ToastShow.showMsg(getActivity(), "网络连接超时");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyProgressDialog.stopProgressDlg();
                ToastShow.showMsg(getActivity(), "网络连接超时");
            }
        });
    }
}
