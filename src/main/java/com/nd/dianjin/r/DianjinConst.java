/*
 * Holds constants shared across the code: path fragments, server addresses, the act codes given to
 * requests, request and response encryption bytes, the numeric result codes that the listeners
 * compare against, user-facing message text, view ids and install states. The install states
 * appear both as ints and as an enum. All values are compile-time constants except
 * notNeedSessionInterfaceList and TOTAL_APP_NUM, which code elsewhere can change at runtime.
 * Because public static final primitives and strings are inlined into the classes that use them,
 * changing one means recompiling those classes too.
 */
package com.nd.dianjin.r;

import java.util.ArrayList;
import java.util.List;

public class DianjinConst {
	
	public static final String PACKAGE_FILE_PATH = "data/data/";
	/**
	 * PackageChangedBroadcastReceiver.deleteFile passes this to FileUtil.searchFile to find the
	 * folder whose files it removes.
	 */
	public static final String APP_DOWNLOAD_FILE_PATH = "/files/";
	public final static String SUF_FILE_PATH = "/"; 
	
	public static final String SDK_VERSION = "1.08";
	

	public static final int BANNER_IMAGE_ID = 10003;
	public static final String DIANJIN_BANNER_TIP = "激活获得";
	public static final String DIANJIN_BANNER_MORE_APP ="更多应用";
	public static final String DIANJIN_BANNER_EARN_IMMEDIATELY = "立刻赚取";

    public static final String DIANJIN_OFFERAPP_NOTIFYMAKEINFO = "安装激活赚取";
    public static final String DIANJIN_OFFERAPP_SIGNINED = "已签到";
    public static final String DIANJIN_OFFERAPP_SIGNIN = "签到";
    public static final String DIANJIN_OFFERAPP_BACK = "返回";

	public static final String DIANJIN_BANNER_DEFAULT_APP_NAME = "示例广告平台";
	public static final String DIANJIN_BANNER_DEFAULT_APP_DESC = "轻松一点，赚币又赚钱";

	public static final String SERVER_URL = "http://api.example/index.php/server";// 服务器地址
	public static final String SERVER_URL1 = "http://192.168.67.99";// 服务器地址
	public static final String BASE_URL = "http://api.example/index.php/";// 基准地址
	public static final String NETWORK_ERROR = "There was a problem connecting to the network.";
	
	//状态机状态
	public static final short GET_SESSIONID = 1;
	public static final short GET_APPLIST = 2;
	/**
	 * InstallReportListener and PackageChangedBroadcastReceiver pass INSTALL_COMPLETE and
	 * GET_REWARD to setAct on their requests.
	 */
	public static final short INSTALL_COMPLETE = 3;
	public static final short GET_REWARD = 4;
	public static final short GET_BALANCE = 5;
	public static final short CONSUMPTION = 6;
	public static final short SIGNIN = 7;
	public static final short CONPLICATION = 201;
	
	//请求加密方式
	public static final byte ENCRYPT_NONE = 0;
	/**
	 * Both requests built in the broadcast receiver package use this method.
	 */
	public static final byte ENCRYPT_3DES = 2;
	
	//回应的压缩
	public static final byte RESPONSE_ENCRYPT_NONE = 0;
	/**
	 * These bytes describe how a response body is packed and are a separate set from the request
	 * methods above.
	 */
	public static final byte RESPONSE_ENCRYPT_GZIP = 1;
	public static final byte RESPONSE_ENCRYPT_3DES = 2;
	public static final byte RESPONSE_ENCRYPT_GZIP_3DES = 3;
	public static final byte RESPONSE_ENCRYPT_RSA = 4;
	
	/**
	 * The list is raw, and GET_APPLIST is boxed as a Short, so a lookup with an Integer 2 finds
	 * nothing; callers must test with a short value.
	 */
	public static List notNeedSessionInterfaceList= new ArrayList();
	static {
		notNeedSessionInterfaceList.add(GET_APPLIST);
	}
	
	//错误编码
	public static final int DIANJIN_SUCCESS = 0;
	public static final int DIANJIN_ERROR = -1;
	
	public static final int DIANJIN_HEADER_ERROR = 1;
	public static final int DIANJIN_SESSION_EXPIRE = 2;
	public static final int DIANJIN_INVALID_ACT = 3;
	public static final int DIANJIN_ACT_DEPRECATED = 4;
	public static final int DIANJIN_DECRYPTION_ERROR = 5;
	public static final int DIANJIN_PARAMETER_ERROR = 6;
	public static final int DIANJIN_ENCRYPTION_ERROR = 7;
	public static final int DIANJIN_INVALID_VERSION = 8;
	public static final int DIANJIN_INVALID_ENCRYPTION = 9;	
	public static final int DIANJIN_DATASTREAM_OR_NETWORK_ERROR = 10;
	public static final int DIANJIN_CREATE_SESSIONID_ERROR = 11;
	
	public static final int DIANJIN_ERROR_DATABASE_OPERATOR=900;
	
	public static final int DIANJIN_ERROR_PACKAGE_LENGTH_TOO_LONG = 996;
	public static final int DIANJIN_ERROR_SERVER_INTERNAL_ERROR = 999;
	public static final int DIANJIN_ERROR_SERVER_MAINTENANCE = 998;
	public static final int DIANJIN_ERROR_SERVER_UNKNOWN_ERROR = 997;
	
	public static final int DIANJIN_INVALID_PUBLICKEY = 1001;
	public static final int DIANJIN_INVALID_3DES = 1002;
	public static final int DIANJIN_3DES_KEY_WEAK= 1003;
	public static final int DIANJIN_ERROR_USER_NOT_AUTHORIZED=1004;
	
	public static final int DIANJIN_GET_APPLIST_FAILURE = 2001;
	
	/**
	 * Install-report codes are in the 3000s, and InstallReportListener gives each one its own
	 * toast.
	 */
	public static final int DIANJIN_DUPLICATE_INSTALL = 3000;
	public static final int DIANJIN_REPORT_INSTALL_FAILURE = 3001;
	
	/**
	 * Activation codes are in the 4000s, and EarnMoneyListener handles them the same way.
	 */
	public static final int DIANJIN_DUPLICATE_ACTIVATION = 4000;
	public static final int DIANJIN_REPORT_ACTIVATION_FAILURE = 4001;
	
	public static final int DIANJIN_SIGN_IN_UNKNOW_ERROR = 4003;
	//errorid
	public static final int ERROR_NONE = 0;
    public static final int ERROR_SESSIONID_EXPIRED = 2;
    public static final int ERROR_FAILURE = -1;
	
	//状态机错误
    public static final String DIANJIN_EXCEPTION_PARAMTER = "可能是请求参数错误";
    public static final String DIANJIN_EXCEPTION_STATE = "可能是非法或不适当的时间调用方法";
    public static final String DIANJIN_EXCEPTION_NETWORK = "网络可能有问题,请检查网络";
    public static final String DIANJIN_EXCEPTION_NO_TITLE = "有错误，必须定义错误信息标题";
    public static final String DIANJIN_EXCEPTION_NO_HANDLE = "有错误，必须定义uiHandler来显示错误信息";

    public static final int BANNER_NAME_ID = 10004;
    public static final int APP_DOWNLOAD_PROGRESS_ID = 10006;
    public static final int APP_DOWNLOAD_FILE_SIZE_ID = 10007;
    public static final int APP_DOWNLOAD_BUTTON_ID = 10009;
    public static final int APP_DOWNLOAD_PROGRESS_PERCENTAGE_ID = 10008;
    public static final int BANNER_CONTENT_ID = 10005;

    public static final String RESOURCE_PATH = "";

    public static final int CONTENT_TEXT_ID = 20001;
    
    public static final int OFFER_APP_IMAGE_ID = 10000;
    public static final int OFFER_APP_TITLE_ID = 10001;
    public static final int OFFER_APP_CONTENT_ID = 10002;
    
    /**
     * The ints 0 to 3 follow the order of the first four enum constants, whose ordinals are also 0
     * to 3; the enum adds APP_CAN_UPDATE as ordinal 4.
     */
    public static final int APP_NOT_INSTALLED = 0;
    public static final int APP_INSTALLED_NOT_FROM_DIANJIN = 1;
    public static final int APP_INSTALLED_FROM_DIANJIN_NOT_SIGNIN = 2;
    public static final int APP_INSTALLED_FROM_DIANJIN_SIGNINED = 3;
    
    public static final String DIANJIN_NORMAL_LOADING = "正在连接中，请稍候…";
    public static final String DIANJIN_NORMAL_PROGRESS = "正在加载中...";
    public static final String DIANJIN_NORMAL_SEEMORE = "查看更多";
    public static final String DIANJIN_NORMAL_STORATGE_ERROR = "存储空间已满，请删除一些应用后再重试";
    public static final String DIANJIN_NORMAL_AUTOOPENFAILURE = "自动打开失败";

    public static final String DIANJIN_OFFERAPP_NAVIGATION = "精品软件推荐";
    public static final String DIANJIN_OFFERAPP_CONFIRM = "确定";
    public static final String DIANJIN_OFFERAPP_CANCEL = "取消";
    public static final String DIANJIN_OFFERAPP_VERSION = "版本";
    public static final String DIANJIN_OFFERAPP_INSTALLED = "已安装";
    public static final String DIANJIN_OFFERAPP_INSTALL = "安装";
    public static final String DIANJIN_OFFERAPP_IOERROR = "可能是I/0文件错误";
    public static final String DIANJIN_OFFERAPP_NOFREESPACE = "存储空间容量已满";

    public static final String DIANJIN_OFFERAPP_REPORTINSTALLFAILURE = "奖励失败，登录超时请重新登录";
    public static final String DIANJIN_OFFERAPP_REPORTACITIVEFAILURE = "奖励失败，网络问题请检查网络";

    public static final String DIANJIN_REWARD_SUCCESS = "获取奖励成功";
    public static final String DIANJIN_REPEAT_INSTALL_WARNING = "您曾经从广告墙上下载过该款应用，重复下载将不能获得奖励，是否继续？";
    /**
     * These two texts are the same, as are the two failure texts below; each listener still picks
     * its own constant.
     */
    public static final String DIANJIN_DUPLICATION_INSTALL = "本手机已安装过该应用，不再奖励！";
    public static final String DIANJIN_DUPLICATION_ACTIVITION = "本手机已安装过该应用，不再奖励！";
    public static final String DIANJIN_ACTIVITION_FAILURE = "由于网络原因，程序激活失败，请检查网络连接！";
    public static final String DIANJIN_INSTALL_FAILURE = "由于网络原因，程序激活失败，请检查网络连接！";

    /**
     * The listeners append the numeric code after this text.
     */
    public static final String DIANJIN_UNKNOW_ERROR = "未知错误,错误码为：";

    public static final String DIANJIN_APP_UPDATE = "升级";
    public static final String REFRESHTIME = "上次刷新：";
	public static final String DROP_DOWN_REFRESH = "下拉可刷新";
	public static final String LOOSEN_TO_LOADMORE = "释放后刷新";
	public static final String SEE_MORE ="查看更多";
	public static final String GENERIC_MESSAGE = "加载中...";
	public static final String SERVER_ERROR = "连接不上服务器";
	
	/**
	 * Both flags are compile-time constants, so branches on them in other classes are fixed when
	 * those classes are compiled.
	 */
	public static final boolean isNeedSignIn = false;
	public static final boolean isNeedMoney = true;
	
	public static final String SIGNIN_SUCESS = "签到成功";
	public static final String DIANJIN_SIGNIN_ERROR_MSG = "您的应用不是从示例推广墙上下载，不能签到。您可以将该应用卸载后再从示例推广墙上下载该应用来签到";
	public static final String SIGNIN_REPEAT = "重复签到";
	public static final String SIGNIN_ACTIVIE = "签到激活";
	public static final String GET_SIGNIN_MONEY_FAIL = "获取见到奖励失败";
	
	/**
	 * Unlike the values around it, this one is mutable and starts at -1.
	 */
	public static int TOTAL_APP_NUM = -1;
	
	public static final String SEARCH_ERROR_MESSAGE = "搜索结果有问题，请重试";
    public static final String SEARCH_MESSAGE = "查询中...";

    /**
     * The sign-in codes are not in numeric order: 7001, then 7003, then 7002.
     */
    public static final int DIANJIN_SIGNED_TODAY = 7001;
    public static final int DIANJIN_CANNOT_SIGN_IN_FIRSTDAY = 7003;
    public static final int DIANJIN_SIGN_IN_ERROR = 7002;
	
	/**
	 * 应用在本机的安装状态，决定列表中按钮的文字和动作
	 */
	public enum App_Install_State {
		/**
		 * InstallReportListener moves an app to APP_INSTALLED_FROM_DIANJIN_NOT_SIGNIN when its
		 * install report succeeds.
		 */
		APP_NOT_INSTALLED, APP_INSTALLED_NOT_FROM_DIANJIN, APP_INSTALLED_FROM_DIANJIN_NOT_SIGNIN, APP_INSTALLED_FROM_DIANJIN_SIGNINED, APP_CAN_UPDATE
	}
}
