package com.example.redpacket;

import static com.example.redpacket.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.redpacket.activity.AddChildAccountActivity;
import com.example.redpacket.activity.ApplayForActivity;
import com.example.redpacket.activity.BindCXBActivity;
import com.example.redpacket.activity.BuSetActivity;
import com.example.redpacket.activity.BunBindctivity;
import com.example.redpacket.activity.PwdShoplistActivity;
import com.example.redpacket.activity.SendRedShoplistActivity;
import com.example.redpacket.activity.ShopDetActivity;
import com.example.redpacket.activity.ShopSetActivity;
import com.example.redpacket.activity.ShopSetChangeActivity;
import com.example.redpacket.entity.Shop;
import com.example.redpacket.utils.Constants;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ShopTest {

    /**
     * The phone registered in setUp; the backend's "devices" value for a shop is a device id with
     * this phone appended.
     */
    private String phone;
    /**
     * Set by each test before shopList() is called, since shopList() reads it.
     */
    private ShopSetActivity shopSet;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend();
        phone = register("secret1");
        main = login(phone, "secret1");
        Constants.shoplist.clear();
    }

    /** Opens the "my shops" tab and returns the list inside the pull-to-refresh view. */
    private ListView shopList() {
        click(shopSet, R.id.rb_shopset_list);
        // Idling the main looper runs the work posted by the tab switch before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 is the list: PullToRefreshBase adds its hidden loading row first and the
        // refreshable view second.
        return (ListView) ((ViewGroup) shopSet.findViewById(R.id.lv_shopsetList)).getChildAt(1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)//a file that is no picture decodes to none, as on a phone
    public void addAShopThenSeeAndEditItInMyShops() throws Exception {
        shopSet = merchantWithDevices(main, phone, "HDTX0001", "HDTX0002");
        fillShop(shopSet, "张记二店");
        click(shopSet, R.id.bu_addshop);
        waitForToast("店铺添加成功");
        // The held value is the chosen device id followed by the merchant's phone, e.g. "HDTX0002"
        // then the phone registered in setUp.
        assertEquals("HDTX0002" + phone, backend().shops.held("张记二店", "devices"));
        assertTrue(backend().shops.held("张记二店", "licence").startsWith("/upload/"));
        String photo = backend().shops.held("张记二店", "url");
        assertTrue(photo.startsWith("/upload/"));

        ListView list = shopList();
        // The list fills after an asynchronous load, so the count is polled rather than read once.
        waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        // Building from nextStarted() hands the detail screen the extras the list put in the
        // intent; the controller is kept so the screen can be paused and resumed at the end.
        ActivityController<ShopDetActivity> det = Robolectric.buildActivity(ShopDetActivity.class, nextStarted()).setup();
        assertEquals("张记二店", text(det.get(), R.id.shopsetdet_name));
        assertEquals("13912345679", text(det.get(), R.id.shopsetdet_phone));

        click(det.get(), R.id.ll_change_shopdet);
        ShopSetChangeActivity change = open(ShopSetChangeActivity.class);
        // Saving before anything was edited must be refused with "无修改信息".
        click(change, R.id.bu_changeshopinfo);
        waitForToast("无修改信息");
        edit(change, R.id.rl_shopc_shopname, "张记三店");
        edit(change, R.id.rl_shopc_phone, "1391234");//warned and dropped: the rest is saved
        click(change, R.id.iv_shopc_upshoppic);
        // Picks the album choice in the picture dialog; the app then expects an activity result
        // carrying the picked file's URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.openPhones).performClick();
        // README.md stands in for a picked file that exists but holds no image.
        shadowOf(change).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("README.md").getAbsoluteFile())));
        waitForToast("选择图片文件出错");//not a picture
        pickPicture(change, R.id.iv_shopc_upshoppic);
        click(change, R.id.bu_changeshopinfo);
        waitForToast("修改成功");
        // A newly picked picture must replace the stored photo path.
        assertFalse(photo.equals(backend().shops.held("张记三店", "url")));
        // The phone is the one shown before the edit, so the short number typed above was not
        // saved.
        assertEquals("13912345679", backend().shops.held("张记三店", "phone"));
        // Pausing and resuming the detail screen makes it show the renamed shop.
        det.pause().resume();
        assertEquals("张记三店", text(det.get(), R.id.shopsetdet_name));
    }

    @Test
    public void aTurnedScreenShowsOneTabAtATime() throws Exception {
        merchantWithDevices(main, phone);
        // recreate() rebuilds the activity as a screen turn would; the container must still hold a
        // single page rather than one added per creation.
        ActivityController<ShopSetActivity> turned = Robolectric.buildActivity(ShopSetActivity.class).setup().recreate();
        assertEquals(1, ((ViewGroup) turned.get().findViewById(R.id.ll_user_shop_set)).getChildCount());
        shopSet = turned.get();
        shopList();
        // Recreating while the list tab is chosen must keep that tab on screen.
        shopSet = turned.recreate().get();
        ViewGroup pages = shopSet.findViewById(R.id.ll_user_shop_set);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, pages.getChildAt(0).getVisibility());//添加店铺
        assertEquals(View.VISIBLE, pages.getChildAt(1).getVisibility());//我的店铺
        // Switching back to the add tab must hide the list again.
        click(shopSet, R.id.rb_shipset_set);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, pages.getChildAt(0).getVisibility());
        assertEquals(View.GONE, pages.getChildAt(1).getVisibility());
    }

    @Test
    public void pullUpAddsTheNextPageAndPullDownStartsAgain() throws Exception {
        shopSet = merchantWithDevices(main, phone, "HDTX0001", "HDTX0002");
        fillShop(shopSet, "店");
        for (int n = 0; n < 6; n++) {
            // Clearing the shown toasts makes each round wait for its own "店铺添加成功", not the one
            // left by the round before.
            ShadowToast.reset();
            click(shopSet, R.id.bu_addshop);
            waitForToast("店铺添加成功");
        }
        ListView list = shopList();
        View pulled = shopSet.findViewById(R.id.lv_shopsetList);
        // A page holds five shops, so six shops show five rows at first.
        waitFor(() -> list.getAdapter().getCount() == 5);
        // pull(view, fromY, toY): moving from 400 to 50 is a pull up at the list's end, which
        // loads the next page.
        pull(pulled, 400, 50);
        waitFor(() -> list.getAdapter().getCount() == 6);
        pull(pulled, 400, 50);//an empty page adds nothing
        // The count is checked only once the loading dialog has closed, so a late page could not
        // slip in after the assertion.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(6, list.getAdapter().getCount());
        // Pulling down from 50 to 400 reloads from the first page, so the list drops back to five
        // rows.
        pull(pulled, 50, 400);
        pull(pulled, 20, 20);//a tap on the first row while the list reloads
        waitFor(() -> list.getAdapter().getCount() == 5);
    }

    @Test
    public void addViewAndDeleteASubAccountThenReadItsPassword() throws Exception {
        shopSet = merchantWithDevices(main, phone, "HDTX0001", "HDTX0002");
        fillShop(shopSet, "张记二店");
        click(shopSet, R.id.bu_addshop);
        waitForToast("店铺添加成功");
        ListView list = shopList();
        waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        ShopDetActivity det = open(ShopDetActivity.class);
        click(det, R.id.bu_getpwd);
        // A controller is kept so the password screen can be paused and resumed after the account
        // is added.
        ActivityController<ChildLoginActivity> pwd = Robolectric.buildActivity(ChildLoginActivity.class, nextStarted()).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(pwd.get(), R.id.bu_childlogin_add);
        AddChildAccountActivity add = open(AddChildAccountActivity.class);
        assertEquals("张记二店", text(add, R.id.tv_child_shopname));
        click(add, R.id.iv_addchild_sure);
        // Confirming before any account was entered is refused with this toast.
        waitForToast("请先输入点击子账号输入信息");
        addChild(add, "收银员", "cashier01", "pw1234");
        waitForToast("子帐号添加成功");
        GridView grid = add.findViewById(R.id.gv_addchild);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // The same account name with another label and password must be refused as already
        // existing.
        addChild(add, "店长", "cashier01", "pw5678");
        waitForToast("该帐号已存在");

        shadowOf(grid).performItemClick(0);
        // Tapping a grid item shows a popup with that account's details.
        View info = popup();
        assertEquals("cashier01", ((TextView) info.findViewById(R.id.ichild_zh)).getText().toString());
        // Resuming the password screen reloads its list, which must now show the added account.
        pwd.pause().resume();
        ListView accounts = pwd.get().findViewById(R.id.lv_childlogin);
        waitFor(() -> accounts.getAdapter().getCount() == 1);
        // Each row joins label, account and password in this format.
        assertEquals("收银员  帐号：cashier01  密码：pw1234", accounts.getAdapter().getItem(0));

        // The long-click listener is called directly for the first grid item; it asks for
        // confirmation in a dialog.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        button(ShadowDialog.getLatestDialog(), "确定").performClick();
        waitForToast("删除成功");
        assertEquals(0, grid.getAdapter().getCount());
        // The backend's count of the shop's sub-accounts is back to zero.
        assertEquals("0", backend().shops.held("张记二店", "children"));
    }

    /** Fills the add popup and confirms it, then taps the now enabled add button. */
    private static void addChild(Activity add, String name, String account, String password) {
        // Opens the entry popup; the latest popup the application showed is taken as that popup.
        click(add, R.id.tv_addshopc);
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((TextView) p.getContentView().findViewById(R.id.et_addchile_name)).setText(name);
        ((TextView) p.getContentView().findViewById(R.id.et_addchile_zh)).setText(account);
        ((TextView) p.getContentView().findViewById(R.id.et_addchile_pwd)).setText(password);
        p.getContentView().findViewById(R.id.iv_addshopchild_sure).performClick();
        // Confirming the popup must close it.
        assertFalse(p.isShowing());
        click(add, R.id.iv_addchild_sure);
    }

    /**
     * Returns the first Button in the dialog whose text contains the label; throws
     * IndexOutOfBoundsException when none does.
     */
    private static View button(Dialog d, String label) {
        ArrayList<View> found = new ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Text search also matches titles and messages containing the label, so anything that is
        // not a Button is dropped.
        found.removeIf(v -> !(v instanceof android.widget.Button));
        return found.get(0);
    }

    @Test
    public void theInputChecksOfTheAddForm() throws Exception {
        // No devices, so binding must be refused first.
        shopSet = merchantWithDevices(main, phone);
        click(shopSet, R.id.rl_shopset_bind);
        waitForToast("请先绑定设备");
        click(shopSet, R.id.bu_addshop);
        // An empty form is refused as a whole.
        waitForToast("输入有误");
        edit(shopSet, R.id.rl_shopset_phone, "1391234");
        // A seven-digit phone is warned about as soon as it is entered.
        waitForToast("请输入有效电话号码");
    }

    @Test
    public void aMissingLicenceOrPhotoOrAShortPhoneIsRefused() throws Exception {
        shopSet = merchantWithDevices(main, phone, "HDTX0001", "HDTX0002");
        edit(shopSet, R.id.rl_shopset_shopname, "张记二店");
        edit(shopSet, R.id.rl_shopset_add, "人民路2号");
        edit(shopSet, R.id.rl_shopset_phone, "1391234567");
        edit(shopSet, R.id.rl_shopset_shopin, "分店");
        pickDevice(shopSet, 0);
        // The checks run in a fixed order: licence first, then shop photo, then the server's own
        // checks.
        click(shopSet, R.id.bu_addshop);
        waitForToast("请上传营业执照");
        pickPicture(shopSet, R.id.iv_shopset_openc);
        click(shopSet, R.id.bu_addshop);
        waitForToast("请上传店铺照片");
        pickPicture(shopSet, R.id.iv_shopset_upshoppic);
        click(shopSet, R.id.bu_addshop);
        waitForToast("输入有误");//the server refuses the phone the screen only warned about
        // Nothing was stored under the shop's name.
        assertEquals(null, backend().shops.held("张记二店", "phone"));
    }

    @Test
    public void theShopPickersMarkTheChosenShopAndHandItBack() throws Exception {
        ArrayList<Shop> shops = new ArrayList<>();
        // Two shops with identities 7 and 8, named "店7" and "店8".
        for (int id = 7; id <= 8; id++) {
            Shop s = new Shop();
            s.setIdentity(id);
            s.setShopName("店" + id);
            shops.add(s);
        }
        SendRedShoplistActivity send = Robolectric.buildActivity(SendRedShoplistActivity.class,
                new Intent().putExtra("shoplist", shops).putExtra("shopid", "8")).setup().get();//no "delivery"
        ListView lv = send.findViewById(R.id.lv_sendred_shoplist);
        assertTrue(((android.widget.Checkable) lv.getAdapter().getView(1, null, lv)).isChecked());
        assertFalse(((android.widget.Checkable) lv.getAdapter().getView(0, null, lv)).isChecked());
        CheckBox channel = send.findViewById(R.id.cb_channel);
        // A real down and up pair at point (1,1), 50 ms apart, taps the channel box.
        long t = SystemClock.uptimeMillis();
        channel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        channel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(channel.isChecked());
        shadowOf(lv).performItemClick(0);
        // Choosing row 0 ends the picker with result code 3, carrying the shop's id and name and a
        // "delivery" of "3".
        assertEquals(3, shadowOf(send).getResultCode());
        Intent result = shadowOf(send).getResultIntent();
        assertEquals("7", result.getStringExtra("data"));
        assertEquals("店7", result.getStringExtra("shopname"));
        assertEquals("3", result.getStringExtra("delivery"));

        PwdShoplistActivity pwd = Robolectric.buildActivity(PwdShoplistActivity.class,
                new Intent().putExtra("shoplist", shops).putExtra("isShow", false)).setup().get();
        // isShow false hides the check group.
        assertEquals(View.GONE, pwd.findViewById(R.id.ll_check_group).getVisibility());
        shadowOf((ListView) pwd.findViewById(R.id.lv_sendred_shoplist)).performItemClick(1);
        // The password picker starts the next screen with the chosen shop's id instead of
        // returning a result.
        assertEquals("8", nextStarted().getStringExtra("shopid"));
    }
}
