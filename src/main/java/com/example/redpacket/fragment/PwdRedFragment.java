/*
 * Shows the first password red packet from the shared list Constants.sharkredlisto, or "没有口令红包"
 * when that list is empty. Tapping opens OpenDirActivity with that item as extra "redinfoo". The
 * list is read when the view is built and read again at click time.
 */
package com.example.redpacket.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.redpacket.R;
import com.example.redpacket.activity.OpenDirActivity;
import com.example.redpacket.utils.Constants;

/*
 * 拆红包下方的口令红包：店名和口令提示，点开后输入口令拆开
 */
public class PwdRedFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_pwd_red, container, false);
		TextView tv = (TextView) v.findViewById(R.id.tv_pwdred_f_shop);
		// On an empty list no click listener is set, so the view does nothing when tapped.
		if (Constants.sharkredlisto.size() <= 0) {
			tv.setText("没有口令红包");
			return v;
		}
		tv.setText(Constants.sharkredlisto.get(0).getShopName() + "的口令红包");
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getActivity(), OpenDirActivity.class);
				// Reads the first item again at click time, so a list refreshed after the view was
				// built sends its new first item.
				i.putExtra("redinfoo", Constants.sharkredlisto.get(0));
				startActivity(i);
			}
		});
		return v;
	}
}
