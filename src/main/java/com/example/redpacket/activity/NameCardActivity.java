/*
 * Shows the user's name card in one of several template fragments on a full-screen screen, and
 * lets the user switch templates from a popup. onResume builds a fresh set of six fragments and
 * places the one that matches the stored template number. The popup's callback then moves between
 * them through switchFragment, which hides the current fragment and adds or shows the chosen one.
 * mTempFragment is shared state: it must point at the fragment now visible in the container,
 * because switchFragment hides it next.
 */
package com.example.redpacket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.example.redpacket.AppContext;
import com.example.redpacket.BaseFragmentActivity;
import com.example.redpacket.R;
import com.example.redpacket.fragment.NameCardStyleFragment1;
import com.example.redpacket.fragment.NameCardStyleFragment2;
import com.example.redpacket.fragment.NameCardStyleFragment3;
import com.example.redpacket.fragment.TemplateFragment5;
import com.example.redpacket.fragment.TemplateFragment6;
import com.example.redpacket.fragment.TemplateFragment7;
import com.example.redpacket.utils.LogUtils;
import com.example.redpacket.utils.Platepopw;
import com.example.redpacket.utils.Platepopw.CallBack;

public class NameCardActivity extends BaseFragmentActivity implements OnClickListener {
	
	
	// 设置标题栏的变量
	private ImageView llBack;
	/**
	 * buEdt opens the user settings screen; buPlate opens the template chooser popup.
	 */
	private ImageButton buEdt, buPlate;
	
	/** 选择盘显示popwindow **/
	PopupWindow popupWindow;
	
	NameCardStyleFragment1 nameCardStyleFragment1;
	NameCardStyleFragment2 nameCardStyleFragment2;
	NameCardStyleFragment3 nameCardStyleFragment3;
	TemplateFragment5 mTemplate5;//模板5
	TemplateFragment6 mTemplate6;//模板6
	TemplateFragment7 mTemplate7;//模板7

	/**
	 * Last template number picked in the popup, starting at 1; the callback sets it before each
	 * switch.
	 */
	int flag=1;
	/**
	 * Fragment now shown in R.id.ll_bsbs; switchFragment hides it before it shows another.
	 */
	private Fragment mTempFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View view=View.inflate(this, R.layout.activity_name_card, null);
		setContentView(view);
		init();
	}
    @Override
	protected void onResume() {
    	super.onResume();
    	
    	 // Fragments are recreated on every resume, including after a return from UserSetActivity;
    	 // the replace below clears the container, so instances from the last resume are no longer
    	 // shown.
    	 nameCardStyleFragment1 = new NameCardStyleFragment1();
		nameCardStyleFragment2=new NameCardStyleFragment2();
		nameCardStyleFragment3 = new NameCardStyleFragment3();
		mTemplate5=TemplateFragment5.newInstance();
		mTemplate6=TemplateFragment6.newInstance();
		mTemplate7=TemplateFragment7.newInstance();
    	// Template numbers map to fragments unevenly: 1 and 2 both use nameCardStyleFragment3, 3
    	// uses style 1, 4 uses style 2, and 5 to 7 use the matching TemplateFragment. Any other
    	// value leaves mTempFragment as it was.
    	switch (AppContext.userinfo.getTemplate()) {
    	case 1:
    	case 2:
    		mTempFragment=nameCardStyleFragment3;
			break;
    	case 3:
    		mTempFragment=nameCardStyleFragment1;
			break;
    	case 4:
    		mTempFragment=nameCardStyleFragment2;
			break;
    	case 5:
    		mTempFragment=mTemplate5;
			break;
    	case 6:
    		mTempFragment=mTemplate6;
			break;
    	case 7:
    		mTempFragment=mTemplate7;
			break;

		default:
			break;
		}
    		// Uses replace rather than add, so after this call the container holds only
    		// mTempFragment and switchFragment starts from a single visible fragment.
    		getSupportFragmentManager().beginTransaction().replace(R.id.ll_bsbs, mTempFragment).commit();
		
	}
	private void init() {
		// 返回
		llBack = (ImageView) findViewById(R.id.preview_back);
		llBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		buEdt = (ImageButton) findViewById(R.id.buname_edt);
		buPlate = (ImageButton) findViewById(R.id.buname_plate);
		buEdt.setOnClickListener(this);
		buPlate.setOnClickListener(this);

	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buname_plate:
			// Platepopw receives the current template number and reports the user's choice through
			// callBack. The choice follows the same mapping as onResume, but 1 has no case here,
			// so picking it changes nothing.
			popupWindow = new Platepopw(NameCardActivity.this,AppContext.userinfo.getTemplate(),new CallBack() {
				
				@Override
				public void callBack(int i) {
					
					switch (i) {
					case 2:
						flag=2;
						switchFragment(nameCardStyleFragment3);
						break;
					case 3:
						flag=3;
						switchFragment(nameCardStyleFragment1);
						break;
					case 4:
						flag=4;
						switchFragment(nameCardStyleFragment2);
						break;
					case 5:
						flag=5;
						switchFragment(mTemplate5);
						break;
					case 6:
						flag=6;
						switchFragment(mTemplate6);
						break;
					case 7:
						flag=7;
						switchFragment(mTemplate7);
						break;

					}
				}
			});
			
			// Each click builds a new Platepopw; changeW then dims the screen and attaches the
			// restore listener to this instance.
			popupWindow.showAtLocation((View) findViewById(R.id.bs), Gravity.BOTTOM, 0,
					0);
			popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			changeW();
			break;
		case R.id.buname_edt:
			Intent intent2=new Intent(NameCardActivity.this, UserSetActivity.class);
			startActivity(intent2);
			break;

		}
	}

	private void changeW() {
		// Dims the whole activity window to 30% opacity while the popup is open; the dismiss
		// listener sets it back to fully opaque.
		LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.3f;
		getWindow().setAttributes(lp);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});

	}

	
	private void switchFragment(Fragment fragment){
		// Picking the fragment already shown does nothing. Otherwise a fragment not yet in the
		// container is added, and one added earlier is only shown again, so its view and state are
		// kept. Example: start on template 3 (style 1) and pick 5, so mTemplate5 is added and
		// style 1 is hidden; pick 3 again, and since style 1 is already added, mTemplate5 is
		// hidden and style 1 is shown.
		if(fragment!=mTempFragment){
			if(!fragment.isAdded()){
				getSupportFragmentManager().beginTransaction().hide(mTempFragment).add(R.id.ll_bsbs, fragment).commit();
				LogUtils.e("Event", "添加到Activity中");
			}else{
				getSupportFragmentManager().beginTransaction().hide(mTempFragment).show(fragment).commit();
				LogUtils.e("Event", "显示到Activity中");
				
			}
			// Updated after the commit so the next switch hides the fragment that is now visible.
			mTempFragment=fragment;
		}
	}

}
