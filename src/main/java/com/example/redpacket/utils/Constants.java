/*
 * Holds app-wide mutable state shared between screens, and the server addresses the app calls.
 * Flags, counters, shared objects and lists are public static fields that are not final, so every
 * caller sees and can change the same instances, and nothing here synchronizes access. Each
 * address is formed once, during class initialization, by appending a path ending in alt/json to
 * Url. Url and HTTP read their values from system properties at that same moment, so a property
 * set after the class is first used changes none of them.
 */
package com.example.redpacket.utils;

import com.example.redpacket.entity.Child;
import com.example.redpacket.entity.NameCard;
import com.example.redpacket.entity.NoOpenRed;
import com.example.redpacket.entity.Shop;
import com.example.redpacket.entity.Userinfo;
import com.example.redpacket.entity.acInfo;
import com.example.redpacket.entity.acred;
import com.example.redpacket.entity.bunweek;
import com.example.redpacket.entity.rankinfo;
import com.example.redpacket.entity.redinfo;
import com.example.redpacket.entity.serchRed;
import com.example.redpacket.entity.week;

import java.util.ArrayList;
import java.util.List;

public class Constants {

    //摇一摇红包列表
    public static boolean serchtone = true;
    public static boolean serching = true;
    /**
     * Shared instance: callers that clear and refill it, rather than assign a new list, keep every
     * reference obtained earlier pointing at current data.
     */
    public static List<serchRed> serchList = new ArrayList<serchRed>();//附近摇到的红包
    /**
     * Element type is Userinfo, while namecarelist further down holds NameCard, so entries cannot
     * be moved between the two lists.
     */
    public static List<Userinfo> serchnameclist = new ArrayList<Userinfo>();//摇到的名片列表


    //排行汇总

    public static boolean mysetone = true;
    public static boolean rankisone = true;
    /**
     * Holds plain strings, while rankoneinfo holds rankinfo objects; neither list is derived from
     * the other here.
     */
    public static ArrayList<String> rankone = new ArrayList<String>();
    public static List<rankinfo> rankoneinfo = new ArrayList<rankinfo>();
    /**
     * A separate instance from rankoneinfo, so sorted results must be copied in explicitly;
     * nothing in this class sorts or fills it.
     */
    public static List<rankinfo> ranklisttafter = new ArrayList<rankinfo>();//排序后的容器


    //用户红包-领取红包资产列表
    public static List<NoOpenRed> item = new ArrayList<NoOpenRed>();

    //用户红包-领取红包资产
    public static Boolean isMyone = true;
    /**
     * One week object created at class load and shared; assigning a new one replaces it for every
     * later reader, but not for references already taken.
     */
    public static week w = new week();
    /**
     * Nothing here keeps these three lists the same length; code that pairs entries by index must
     * add to and clear all three together.
     */
    public static ArrayList<String> myGetReninfo = new ArrayList<String>();
    public static ArrayList<String> myGetReninfoMoeny = new ArrayList<String>();
    public static ArrayList<String> myGetReninfoMoenyDate = new ArrayList<String>();
    /*商家有关*/
    public static bunweek bunw = new bunweek();
    /**
     * Same shape as the three personal lists above, with the same need to be filled and cleared
     * together.
     */
    public static ArrayList<String> bunGetReninfo = new ArrayList<String>();
    public static ArrayList<String> bunGetReninfoMoney = new ArrayList<String>();
    public static ArrayList<String> bunGetReninfoMoneyDate = new ArrayList<String>();
    public static int i = 1;

    //名片盒H红包
    public static Boolean isAcone = true;//判断有没有活动
    /**
     * Starts at 1, not 0, so a reset should restore 1 to match.
     */
    public static int acpage = 1;
    public static Boolean isAcxqone = true;//该商家有无活动详情
    /**
     * Null until assigned, so readers must handle null before the first detail arrives.
     */
    public static String acxq = null;
    public static ArrayList<acInfo> aclist = new ArrayList<acInfo>();//活动列表
    /**
     * Read once from the redpacket.http system property at class initialization, falling back to
     * the built-in default; setting the property later has no effect. No endpoint below is built
     * from it.
     */
    public static String HTTP = System.getProperty("redpacket.http", "http://203.0.113.10/hdtx");//图片地址，可由设置redpacket.http改写
    public static acred aCRed = new acred();
    public static acInfo acinfo = new acInfo();
    public static List<Child> childList = new ArrayList<Child>();
    public static List<NoOpenRed> noOpenRedList = new ArrayList<NoOpenRed>();
    public static List<Shop> shoplist = new ArrayList<>();
    public static List<NameCard> namecarelist = new ArrayList<NameCard>();
    /**
     * Two distinct redinfo lists of one type; adding to one never shows up in the other.
     */
    public static List<redinfo> sharkredlistp = new ArrayList<redinfo>();
    public static List<redinfo> sharkredlisto = new ArrayList<redinfo>();
    /**
     * Another pair of string lists with no length check between them; callers pairing them by
     * index must keep them aligned.
     */
    public static ArrayList<String> aclistzz = new ArrayList<String>();
    public static ArrayList<String> aclistzzje = new ArrayList<String>();


 /* 全局*/

    public static int IO_BUFFER_SIZE = 1024 * 2;

    /*接口请求*/
    public static String Url = System.getProperty("redpacket.url", "https://www.app-server.example/hdtx/system/index.php/");//接口，可由设置redpacket.url改写

    /**
     * Each endpoint is Url plus a path joined with no separator, so a value given through
     * redpacket.url must end with a slash: a Url ending in / followed by
     * AppInterface/MemberCenter/getRedAgreement/alt/json gives a clean path, while a Url without
     * it fuses its last segment with AppInterface. Static initializers run in text order, so these
     * fields must stay below Url's declaration, and reassigning Url afterwards rebuilds none of
     * them.
     */
    public static String Webinterface = Url + "AppInterface/MemberCenter/getRedAgreement/alt/json";//协议界面-通用页面webview


    public static String MsgInterface = Url + "System/AppUser/Verifi/alt/json";//获取验证码
    public static String RegInterface = Url + "System/AppUser/launch/alt/json";//注册界面
    public static String LogonInterface = Url + "System/AppUser/login/alt/json";//登陆界面
    public static String OrderNumberInterfaceByPreson = Url + "System/BusinessCar/Userlaunches/alt/json";//个人订单编号
    public static String OrderNumberInterfaceByBusiness = Url + "System/MerchantRechargeRecord/launches/alt/json";//商家订单编号
    public static String WXLogonInterface = Url + "System/AppUser/WeixinLonging/alt/json";//微信登录请求
    public static String WXLogoBindPhonenInterface = Url + "System/AppUser/UserLonging/alt/json";//提交绑定
    public static String ForgetInterface = Url + "System/AppUser/forget/alt/json";//忘记密码
    public static String ForgetInterfaceMsg = Url + "System/AppUser/getpaswd/alt/json";//忘记密码确认提交数据并发送验证码
    public static String ForgetWXInterfaceMsg = Url + "System/AppUser/WeixinVerifi/alt/json";//微信用户获取验证码
    public static String ChangePwdnterfaceMsg = Url + "System/AppUser/updatepwd/alt/json";//提交修改密码信息

    public static String ChangeNikeNameterface = Url + "System/AppUser/updateUser/alt/json";//修改昵称
    public static String ChangeCityterface = Url + "System/AppUser/updateUserAdress/alt/json";//修改城市
    public static String UpdateHeadIterface = Url + "System/AppUser/updateUrl/alt/json";//修改头像
    public static String BecomeBuIterface = Url + "System/ApplyMerchant/launch/alt/json";//成为商家接口；
    public static String BecomeBuSeIterface = Url + "System/AppUser/SelectUser/alt/json";//返回是否有申请记录
    public static String SelectBunInfoterface = Url + "System/MerchantSetting/SelectShow/alt/json";//返回商家信息
    /**
     * Holds the same string as RedIncomemyerface, so a change to one path needs the same change in
     * the other.
     */
    public static String GetMyGetInfo = Url + "AppInterface/MemberCenter/getUserLogList/alt/json";//获取我收到的钱
    public static String GetBunGetInfo = Url + "AppInterface/MemberCenter/getMerchantLogList/alt/json";//获取商家发出的红包
    /**
     * Identical to AddBindAlipayNo further down.
     */
    public static String BunCardIterface = Url + "System/AppuerCard/launch/alt/json";//绑定支付宝
    /**
     * Identical to MoneyTx further down; BunMoneyTx is the business variant.
     */
    public static String MyTxterface = Url + "System/UserWithdrawalCash/launch/alt/json";//我的提现界面
    public static String BunRecterface = Url + "System/MerchantRechargeRecord/launch/alt/json";//商家充值界面
    public static String SelectMinM = Url + "System/MerchantRechargeRecord/Selectlaunch/alt/json";//商家额度
    public static String BunAddShopBeforterface = Url + "System/MerchantShop/ShopLaunch/alt/json";//商家添加店铺；
    public static String SelectCXBerface = Url + "System/MerchantShop/Selectequipment/alt/json";//商家上传创想设备
    public static String BindBerface = Url + "System/MerchantSetting/Bindinglaunch/alt/json";//商家绑定创相设备
    public static String BunAddChildterface = Url + "System/MerchantShop/AppUserlaunch/alt/json";//商家注册账号和密码
    public static String DeletChildterface = Url + "System/MerchantShop/AppUserDelete/alt/json";//商家删除账号和密码
    public static String GetPwdpwd = Url + "System/MerchantShop/AppUserSelectCode/alt/json";//商家查询账号和密码
    public static String SelectShopChileerface = Url + "System/MerchantShop/AppUserShopSelectlaunch/alt/json";//商家子账户选择店铺
    public static String ShopListiterface = Url + "System/MerchantTotal/Shoplaunch/alt/json";//获取商家店铺列表；
    public static String ChangeShopInfo = Url + "System/MerchantShop/Updatelaunch/alt/json";//修改店铺信息；
    public static String ChangebunSetInfo = Url + "System/MerchantSetting/launch/alt/json";//修改商家信息；
    public static String SelectBalanceiterface = Url + "System/MerchantTotal/ShopMoneylaunch/alt/json";//获取店铺余额；
    public static String SelectMaxNumiterface = Url + "System/MerchantTotal/Maxlaunch/alt/json";//获取店铺最多发送红包数量；
    public static String SendRedterface = Url + "System/MerchantTotal/RedLaunch/alt/json";//发送红包；
    public static String Shaketerface = Url + "System/UsersGrabRed/launch/alt/json";//红包悬浮
    public static String BShaketerface = Url + "System/ShakeEnvelopes/Bluelaunch/alt/json";//蓝牙摇一摇
    public static String OpenRedterface = Url + "System/UsersGrabRed/ReceiveLaunch/alt/json";//开红包;
    public static String OpenPwdafterRedterface = Url + "System/UsersGrabRed/SelectLaunch/alt/json";//开红包密码后红包列表;
    public static String RedIncomeMyterface = Url + "AppInterface/MemberCenter/getRedPacketsIncomeInfo/alt/json";//红包资产个人;

    public static String RedIncomeBunterface = Url + "AppInterface/MemberCenter/getMerchantAssetsInfo/alt/json";//红包资产商家;
    public static String RedIncomemyerface = Url + "AppInterface/MemberCenter/getUserLogList/alt/json";//获取我收到的红包;


    public static String SelectNoopenRedterface = Url + "AppInterface/MemberCenter/getNotOpenedRedPacketsList/alt/json";//获取未开封的红包列表
    /**
     * This and the next address share the LatLon controller and differ only in Launch versus
     * SelectLaunch.
     */
    public static String SearchRedterface = Url + "System/LatLon/Launch/alt/json";
    public static String SearchClickeRedterface = Url + "System/LatLon/SelectLaunch/alt/json";

    public static String IsActerface = Url + "RankingList/RankingList/judgmentWhetherEvent/alt/json";//判断有没有名片活动
    public static String ACListIcterface = Url + "RankingList/RankingList/getEventList/alt/json";//名片盒活动列表
    /**
     * A flag placed among the addresses but not built from Url; like isAcone and isAcxqone it
     * starts true.
     */
    public static Boolean isAcdetone = true;
    public static String ACLDetcterface = Url + "RankingList/RankingList/getEventInfo/alt/json";//名片盒活动详情
    public static String SharkACredrface = Url + "RankingList/EventRedEnvelope/getEventRedEnvelope/alt/json";//摇一摇
    public static String ACScreeningIcterface = Url + "RankingList/RankingList/joinEvent/alt/json";//判断条件是否符合筛选条件
    public static String ACSZZIcterface = Url + "RankingList/RankingList/doJoinEvent/alt/json";//选择筛选条件
    public static String OpenACRedcterface = Url + "RankingList/EventRedEnvelope/openRedPackets/alt/json";




    public static String RankKingterface = Url + "AppInterface/MemberCenter/getMerchantRankingList/alt/json";//排行榜红包接口
    /**
     * Same MemberCenter controller as RankKingterface, using setMerchantRanking instead of the get
     * call.
     */
    public static String RankKingUpfileterface = Url + "AppInterface/MemberCenter/setMerchantRanking/alt/json";

    /**
     * Uses the same method name as RankKingterface but under the RankingList controller, so the
     * two strings differ and cannot be swapped.
     */
    public static String Ranks = Url + "RankingList/RankingList/getMerchantRankingList/alt/json";//排行榜


    public static String RankBunXXInfo = Url + "System/Merchant/getRankMerchantInfo/alt/json";//获取商家信息


    public static String BindAlipayList = Url + "System/AppuerCard/Selectshow/alt/json";//查询提现
    public static String AddBindAlipayNo = Url + "System/AppuerCard/launch/alt/json";//添加提现
    public static String MoneyTx = Url + "System/UserWithdrawalCash/launch/alt/json";

    /**
     * Differs from MoneyTx only in businesslaunch replacing launch.
     */
    public static String BunMoneyTx = Url + "System/UserWithdrawalCash/businesslaunch/alt/json";
    public static String ChangePayNewPwd = Url + "System/AppuerCard/ForgetLang/alt/json";//修改支付密码
    public static String ChangePayNewCard = Url + "System/AppuerCard/EndUplaunch/alt/json";//修改提现

    public static String Userfk = Url + "AppInterface/MemberCenter/addFeedback/alt/json";

    public static String wecomeurl = Url + "System/Course/SelsctImg/alt/json";

    /***名片盒接口****/

    public static String userNameCardBoxInfo = Url + "System/BusinessCar/Landshow/alt/json"; //名片盒界面
    public static String userNameCardBoxChangeInfo = Url + "System/BusinessCar/UsersLaunch/alt/json";//修改名片
    public static String bindNameCasrd = Url + "System/BusinessCar/UserBanglaunch/alt/json";//绑定设备
    public static String userNameCardTemplate = Url + "System/BusinessCar/choicelaunch/alt/json"; //选择模板
    public static String userInfo = Url + "System/AppUser/cquireUserInfo/alt/json"; //获取用户信息
    public static String userChangeInfo = Url + "System/AppUser/saveUserInfo/alt/json"; //修改用户信息
    public static String nameCardFile = Url + "System/BusinessCar/BusinessCardLaunch/alt/json"; //名片app收藏
    public static String nameCardFileDir = Url + "System/BusinessCar/BusinessCardShow/alt/json"; //名片app收藏界面
    public static String sendNameCard = Url + "System/BusinessCar/UserRedlaunch/alt/json"; //添加名片和红包抢夺
    public static String singin = Url + "System/UsersGrabRed/Signlaunch/alt/json"; //签到
    public static String singinShark = Url + "System/UsersGrabRed/Userlaunch/alt/json"; //签到摇一摇
    public static String sharkNameC = Url + "System/BusinessCar/Bluelaunch/alt/json"; //摇一摇名片
    public static String exChangeNameF = Url + "System/BusinessCar/saveCard/alt/json";//交换名片
    public static String CardDelete = Url + "System/BusinessCar/DelCard/alt/json";//名片删除或缴纳名片合伙费
    /**
     * User and business recharges go to different controllers, BusinessCar and
     * MerchantRechargeRecord, so each side needs its own address.
     */
    public static String UserRec = Url + "System/BusinessCar/Userlaunch/alt/json";//用户充值创想币
    public static String BusinessRec = Url + "System/MerchantRechargeRecord/launchs/alt/json";//商家充值创想币

    public static String BindDeviceList = Url + "System/BusinessCar/UserBangsel/alt/json";//绑定设备列表
    public static String UnBindDevice = Url + "System/BusinessCar/UserBangdel/alt/json"; //删除绑定的设备

}
