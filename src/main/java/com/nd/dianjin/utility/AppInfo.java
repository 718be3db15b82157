package com.nd.dianjin.utility;

import com.nd.dianjin.r.DianjinConst.App_Install_State;

/**
 * 广告墙上一个应用的信息
 */
public class AppInfo {

    private int id;
    private String packageName;
    private String name;
    private String version;
    private String updateTime;
    private String desc;
    private String detail;
    private String downloadUrl;
    private String iconUrl;
    private int size;
    private String moneyName;
    private String moneyUnit;
    private String operate;
    private float money;
    private int grade;
    private long activationTime;
    private boolean canSignIn;
    private long signinMoney;
    private long signinTime;
    private App_Install_State appInstallState;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getMoneyName() {
        return moneyName;
    }

    public void setMoneyName(String moneyName) {
        this.moneyName = moneyName;
    }

    public String getMoneyUnit() {
        return moneyUnit;
    }

    public void setMoneyUnit(String moneyUnit) {
        this.moneyUnit = moneyUnit;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public long getActivationTime() {
        return activationTime;
    }

    public void setActivationTime(long activationTime) {
        this.activationTime = activationTime;
    }

    public boolean isCanSignIn() {
        return canSignIn;
    }

    public void setCanSignIn(boolean canSignIn) {
        this.canSignIn = canSignIn;
    }

    public long getSigninMoney() {
        return signinMoney;
    }

    public void setSigninMoney(long signinMoney) {
        this.signinMoney = signinMoney;
    }

    public long getSigninTime() {
        return signinTime;
    }

    public void setSigninTime(long signinTime) {
        this.signinTime = signinTime;
    }

    public App_Install_State getAppInstallState() {
        return appInstallState;
    }

    public void setAppInstallState(App_Install_State appInstallState) {
        this.appInstallState = appInstallState;
    }

    /**
     * 图标在缓存目录中的文件名，由图标地址得出
     */
    public String obtainAppIconName(String url) {
        return Integer.toHexString(url.hashCode());
    }
}
