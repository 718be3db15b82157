/*
 * Builds the offer-wall list rows entirely in code and binds each one to an AppInfo from appList.
 * The first time, getView makes a RelativeLayout row with an icon, a title, a two-line detail and
 * an action button, and caches them in a ViewHolder tag. On every call it then fills the texts,
 * picks the button's label, look and click listener from the app's install state, and starts the
 * icon load. The row count comes from setCount, which the list listeners call, not from appList.
 * installAllowed and installRequested are shared with the install listeners and decide whether an
 * install click opens a dialog.
 */
package com.nd.dianjin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.dianjin.r.DianjinConst;
import com.nd.dianjin.r.DianjinConst.App_Install_State;
import com.nd.dianjin.r.ResourceHelper;
import com.nd.dianjin.utility.AppInfo;
import com.nd.dianjin.utility.FileUtil;
import com.nd.dianjin.utility.ImageLoader;
import com.nd.dianjin.utility.LogUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class OfferAppAdapter extends BaseAdapter {
    /**
     * Raw list of AppInfo; getView casts the entry at pos, so count must not exceed the list's
     * size.
     */
    private List appList;
    // 正在下载安装的应用ID
    public static int installed_App_Id = -1;
    /**
     * Used to build views, load drawables and show dialogs, and read directly by the click and
     * dialog listeners in this package.
     */
    Context context = null;
    /**
     * The number of rows the list shows; it starts at 0, so nothing appears until a load listener
     * calls setCount.
     */
    private int count = 0;
    // 安装提示框弹出时为false，关闭后恢复为true
    boolean installAllowed = true;
    // 点击安装后，安装提示框是否已弹出
    boolean installRequested = false;

    public OfferAppAdapter(Context context, List app) {
        this.context = context;
        appList = app;
    }

    /**
     * Switches a row button between its clickable look and its disabled installed look. getView
     * calls it on every bind because rows are reused.
     */
    private void applyButtonState(Button button, boolean isEnable) {
        // 可点击时使用按下/普通两种状态的背景，否则使用已安装背景并禁用按钮
        if (isEnable) {
            StateListDrawable sd = new StateListDrawable();
            Drawable pressed = ResourceHelper.getDrawable(context, "dianjin_uninstalled_press.png");
            // The pressed entry must come first: StateListDrawable uses the first entry whose
            // states match, and the empty set matches every state, so adding it first would hide
            // the pressed image.
            sd.addState(new int[] { android.R.attr.state_pressed }, pressed);
            Drawable normal = ResourceHelper.getDrawable(context, "dianjin_uninstalled_normal.png");
            sd.addState(new int[] {}, normal);
            button.setBackgroundDrawable(sd);
            button.setEnabled(true);
        } else {
            // Only this branch sets the text colour, but getView already sets black before
            // calling, so both branches end with black text.
            button.setTextColor(Color.BLACK);
            button.setBackgroundDrawable(ResourceHelper.getDrawable(context, "dianjin_installed.png"));
            button.setEnabled(false);
        }
    }

    // 判断网络是否可用
    public static boolean isNetworkAvailable(Context context) {
        // With no active network, getActiveNetworkInfo returns null, which counts as unavailable
        // here.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /**
     * 删除下载目录中已有的文件
     * 
     * @param context
     */
    public void deleteFile(Context context) {
        // Only direct children of the download directory are deleted, and each delete result is
        // ignored; if the directory does not exist, nothing is done.
        File file = FileUtil.searchFile(DianjinConst.APP_DOWNLOAD_FILE_PATH, context);
        if (file.exists()) {
            File[] files = file.listFiles();
            for (File file2 : files) {
                file2.delete();

            }

        }

    }

    @Override
    public int getCount() {
        // Returns the count set by setCount, not appList.size(), so the list shows only as many
        // rows as the listeners have set.
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public Object getItem(int pos) {
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    public View getView(int pos, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        // A row is built only when there is no view to reuse or the reused view has no ViewHolder
        // tag; later calls find the tag set at the end of this branch.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            holder.recycled = false;
            holder.imageLoader = new ImageLoader(context);
            // 下载列表中的每个应用显示为一个表格，装载到RelativeLayout
            RelativeLayout p = new RelativeLayout(context);
            view = p;
            // 设置每个列表项的左边距
            int paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    context.getResources().getDisplayMetrics());
            p.setPadding(paddingLeft, 0, 0, 0);
            // 设置列表项的高度
            int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 58, context.getResources()
                    .getDisplayMetrics());
            // The row sits inside an AbsListView, so it needs that class's layout params; it fills
            // the width and is 58 dip high.
            AbsListView.LayoutParams itemlp = new AbsListView.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, h));
            p.setLayoutParams(itemlp);
            // 应用的图标
            ImageView icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The icon is 43 by 50 dip, reusing w and h, and is centred vertically in the row.
            int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 43, context.getResources()
                    .getDisplayMetrics());
            h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                    context.getResources().getDisplayMetrics());
            // These fixed ids (icon, title and button) are what the RIGHT_OF, BELOW
            // and LEFT_OF rules below refer to, so they must stay in step.
            icon.setId(DianjinConst.OFFER_APP_IMAGE_ID);
            RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(w, h));
            imgLp.addRule(RelativeLayout.CENTER_VERTICAL);
            icon.setLayoutParams(imgLp);
            p.addView(icon);
            holder.iconView = icon;

            // 应用名称
            TextView text1 = new TextView(context);
            // The title is one line, 167 by 20 dip, right of the icon and ellipsized at the end;
            // its margins are 6.67, 5, 1.34 and 1.34 dip.
            w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 167, context.getResources()
                    .getDisplayMetrics());
            h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources()
                    .getDisplayMetrics());
            int ml = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.67f, context.getResources()
                    .getDisplayMetrics());
            int mt = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, context.getResources()
                    .getDisplayMetrics());
            int mr = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.34f, context.getResources()
                    .getDisplayMetrics());
            int mb = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.34f, context.getResources()
                    .getDisplayMetrics());
            text1.setSingleLine();
            text1.setTextSize(16);
            text1.setTextColor(Color.BLACK);
            text1.setEllipsize(TextUtils.TruncateAt.END);
            text1.setId(DianjinConst.OFFER_APP_TITLE_ID);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(w, h));
            lp.addRule(RelativeLayout.RIGHT_OF, DianjinConst.OFFER_APP_IMAGE_ID);
            lp.setMargins(ml, mt, mr, mb);
            text1.setLayoutParams(lp);
            p.addView(text1);
            holder.titleView = text1;
            // 图标右边的描述
            TextView text2 = new TextView(context);
            // The detail is two lines in a box 30.67 dip high, stretched between the icon and the
            // button and placed under the title.
            h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.67f, context.getResources()
                    .getDisplayMetrics());
            text2.setTextSize(11);
            text2.setTextColor(Color.rgb(140, 139, 139));
            text2.setEllipsize(TextUtils.TruncateAt.END);
            text2.setLines(2);
            lp = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, h));
            lp.addRule(RelativeLayout.RIGHT_OF, DianjinConst.OFFER_APP_IMAGE_ID);
            // The description sits left of the button, whose id is only given later;
            // RelativeLayout resolves the rules at layout time, so the order in which views are
            // added does not matter.
            lp.addRule(RelativeLayout.LEFT_OF, DianjinConst.APP_DOWNLOAD_BUTTON_ID);
            lp.addRule(RelativeLayout.BELOW, DianjinConst.OFFER_APP_TITLE_ID);
            text2.setLayoutParams(lp);
            text2.requestLayout();
            ml = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.67f, context.getResources()
                    .getDisplayMetrics());
            mt = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.34f, context.getResources()
                    .getDisplayMetrics());
            mr = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.34f, context.getResources()
                    .getDisplayMetrics());
            // lp is the same object already handed to text2, so these margins still apply when the
            // row is laid out.
            lp.setMargins(ml, mt, mr, 0);
            p.addView(text2);
            holder.detailView = text2;
            // 表格最右边的安装按钮
            Button button = new Button(context);
            // The button starts with the installed background, and every bind replaces it through
            // applyButtonState.
            Drawable drawable = ResourceHelper.getDrawable(context, "dianjin_installed.png");
            button.setId(DianjinConst.APP_DOWNLOAD_BUTTON_ID);
            button.setBackgroundDrawable(drawable);
            w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 66.67f, context.getResources()
                    .getDisplayMetrics());
            h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33.34f, context.getResources()
                    .getDisplayMetrics());
            lp = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(w, h));
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            button.setGravity(Gravity.CENTER);
            // An 8 dip right margin keeps the button off the row's right edge.
            mr = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, context.getResources()
                    .getDisplayMetrics());
            lp.setMargins(0, 0, mr, 0);

            button.setLayoutParams(lp);
            button.setTextSize(12f);
            p.addView(button);
            holder.installButton = button;
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
            // Reused rows are flagged so the icon load below cancels the loader's earlier task.
            holder.recycled = true;
        }
        LogUtil.d("OfferAppAdapter", "pos--->" + pos + "---count--->" + count);

        AppInfo info = (AppInfo) appList.get(pos);
        holder.titleView.setText(info.getName());
        holder.titleView.setTextColor(Color.BLACK);
        // Dividing by 1024 twice gives megabytes: 5,242,880 bytes becomes 5.00, and the first line
        // reads like 版本1.2 | 5.00M.
        float size = info.getSize() / 1024 / 1024.0F;
        DecimalFormat df = new DecimalFormat("#0.00");
        StringBuffer sb = new StringBuffer();
        sb.append("版本").append(info.getVersion()).append(" | ").append(df.format(size)).append("M").append("\n");
        // 设置详情
        if (info.getAppInstallState() == App_Install_State.APP_INSTALLED_FROM_DIANJIN_NOT_SIGNIN
                || info.getAppInstallState() == App_Install_State.APP_INSTALLED_FROM_DIANJIN_SIGNINED) {
            sb.append("签到激活").append(info.getSigninMoney()).append(info.getMoneyUnit()).append(info.getMoneyName());

        } else {
            sb.append("安装激活赚取").append(info.getMoney()).append(info.getMoneyUnit()).append(info.getMoneyName());
        }

        holder.detailView.setText(sb.toString());
        holder.installButton.setTextColor(Color.BLACK);
        // 按安装状态设置按钮的文字、样式和点击事件
        Button installButton = holder.installButton;
        // Only the clickable cases set a listener. The disabled cases keep whatever listener the
        // reused button had, and setEnabled(false) is what stops it from firing.
        switch (info.getAppInstallState()) {
        case APP_NOT_INSTALLED:
            installButton.setText("安装");
            applyButtonState(installButton, true);
            installButton.setOnClickListener(new InstallClickListener(this, info));
            break;
        case APP_INSTALLED_NOT_FROM_DIANJIN:
            if (info.isCanSignIn()) {
                installButton.setText("已安装");
                applyButtonState(installButton, false);
            } else {
                installButton.setText("已安装");
                applyButtonState(installButton, false);
            }
            break;
        case APP_INSTALLED_FROM_DIANJIN_NOT_SIGNIN:
            installButton.setText("签到");
            applyButtonState(installButton, true);
            installButton.setOnClickListener(new SignInClickListener(this, info));
            break;
        case APP_INSTALLED_FROM_DIANJIN_SIGNINED:
            installButton.setText("已签到");
            applyButtonState(installButton, false);
            break;
        // An upgrade goes through the same install flow as a fresh install.
        case APP_CAN_UPDATE:
            installButton.setText("升级");
            applyButtonState(installButton, true);
            installButton.setOnClickListener(new InstallClickListener(this, info));
            break;
        }
        // 所有应用的背景
        Drawable background = ResourceHelper.getDrawable(context, "dianjin_listviewbackground.png");
        view.setBackgroundDrawable(background);
        // 先显示默认图标，再加载应用图标
        Drawable drawable = ResourceHelper.getDrawable(context, "dianjin_logo.png");
        holder.iconView.setImageDrawable(drawable);
        // Without an icon URL the row keeps the default logo.
        if (holder.imageLoader != null && info.getIconUrl() != null) {
            // 复用的列表项先取消之前的图片加载任务
            if (holder.recycled) {
                holder.imageLoader.cancelTask();
            }
            LogUtil.d("OfferAppAdapter", info.obtainAppIconName(info.getIconUrl()));
            // The name from obtainAppIconName is passed along with the target view and the URL
            // itself.
            holder.imageLoader.load(info.obtainAppIconName(info.getIconUrl()), holder.iconView, info.getIconUrl());
        }
        return view;
    }

    /**
     * Clears installAllowed before showing the dialog. The dialog is not cancelable, so it closes
     * only through its buttons, and each button's listener sets installAllowed back to true.
     */
    protected void showDialog(AppInfo info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("安装" + info.getName());
        builder.setMessage(info.getDesc());
        builder.setIcon(0);
        installAllowed = false;
        builder.setPositiveButton("确定", new InstallConfirmListener(this, info));
        builder.setNegativeButton("取消", new DialogCancelListener(this));
        builder.setCancelable(false);
        builder.show();
    }

}
