/*
 * Opens vendor system settings screens (autostart, background power, app protection and
 * permissions) so the user can let this app start and keep running in the background. A public
 * entry either picks a vendor routine from the OSChecker result or targets one fixed component.
 * Each routine builds an explicit intent, sometimes probes it with the package manager of the XApp
 * instance, and starts it from the given activity. It may then show a toast or dialog telling the
 * user what to switch on. Exceptions are swallowed, so only hasPowerKeeper and
 * openAppPermissionEditor report anything, through their boolean result, and no state is kept
 * between calls.
 */
package com.melnetor.swm.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.melnetor.swm.XApp;

public class SystemSettingsHelper {
    /**
     * Any code outside the listed cases matches no branch, so nothing opens and no message is
     * shown.
     */
    public static void openBootStartupSettings(Activity activity) {
        // OS codes from OSChecker: 1-5 MIUI variants, 100 HTC, 300 Samsung, 400 Huawei
        switch (OSChecker.getOS()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                miuiBootStartup(activity);
                break;
            case 400:
                huaweiBootStartup(activity);
                break;
            case 100:
                htcAutoStartup(activity);
                break;
            case 300:
                samsungAutoStartup(activity);
                break;
        }
    }

    /**
     * Acts only when OSChecker.isXiaomi() returns true; otherwise the call does nothing.
     */
    public static void openPowerKeeperActivity(Activity activity){
        if(OSChecker.isXiaomi()){
            xiaomiPowerKeeper(activity);
        }
    }

    /**
     * Probes, without launching anything, the same two power-keeper screens that xiaomiPowerKeeper
     * tries, in the same order. It returns true on the first one that resolves, and an exception
     * from a probe just moves on to the next. False means neither screen resolved.
     */
    public static boolean hasPowerKeeper() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.miui.powerkeeper",
                    "com.miui.powerkeeper.ui.HiddenAppsConfigActivity");
            if(XApp.getInstance().getPackageManager().resolveActivity(intent, 0) != null){
                return true;
            }
        } catch (Exception e) {
        }
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.miui.powerkeeper",
                    "com.miui.powerkeeper.ui.appscontainer.AppsContainerManagementActivity");
            if(XApp.getInstance().getPackageManager().resolveActivity(intent, 0) != null){
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
    /**
     * Tries the hidden-apps screen first and returns once it starts. Only if startActivity throws,
     * for example ActivityNotFoundException when the component is absent, does it try the
     * apps-container screen, which also gets a group_id extra. Each screen has its own toast. If
     * both fail, the user sees nothing.
     */
    private static void xiaomiPowerKeeper(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.miui.powerkeeper",
                    "com.miui.powerkeeper.ui.HiddenAppsConfigActivity");
            intent.putExtra("extra_pkgname", activity.getPackageName());
            intent.putExtra("package_name", activity.getPackageName());
            intent.putExtra("package_label", "体重管家");
            activity.startActivity(intent);
            Toast.makeText(activity, "    请选择“无限制”，以便体重管家可以在后台接收消息和提醒", Toast.LENGTH_LONG).show();
            return;
        } catch (Exception ex) {
        }
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.miui.powerkeeper",
                    "com.miui.powerkeeper.ui.appscontainer.AppsContainerManagementActivity");
            intent.putExtra("extra_pkgname", activity.getPackageName());
            intent.putExtra("group_id", 5);
            intent.putExtra("package_name", activity.getPackageName());
            intent.putExtra("package_label", "体重管家");
            activity.startActivity(intent);
            Toast.makeText(activity, "    请将“体重管家”设置为选中，并点“确定“保存", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }

    /**
     * Shared launcher used by several entries. A null or empty action becomes ACTION_MAIN.
     */
    private static boolean openSysActivity(Activity activity, String pkg, String cls, String action) {
        Intent intent = null;
        if (TextUtils.isEmpty(action)) {
            intent = new Intent(Intent.ACTION_MAIN);
        } else {
            intent = new Intent(action);
        }
        try {
            intent.setClassName(pkg, cls);
            // Resolving first turns a missing component into false instead of an exception. Any
            // exception from setClassName, resolving or startActivity also becomes false, so true
            // only means startActivity returned normally.
            if (XApp.getInstance().getPackageManager().resolveActivity(intent, 0) != null) {
                activity.startActivity(intent);
                return true;
            }
            return false;
        } catch (Exception ex) {
        }
        return false;
    }

    public static void openHuaweiAppProtect(Activity activity){
        // The boolean from openSysActivity is dropped, so the caller cannot tell whether the
        // screen opened.
        openSysActivity(activity, "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity", "");
    }

    public static void huaweiBootStartup(Activity activity) {
        // Below API 23 the boot-start list is a different activity class; both branches send the
        // same action and ignore the result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            openSysActivity(activity, "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity", "huawei.intent.action.HSM_BOOTAPP_MANAGER");
        } else {//6.0 and later, SDK_INT >= 23
            openSysActivity(activity, "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity", "huawei.intent.action.HSM_BOOTAPP_MANAGER");
        }
    }

    /**
     * Shows a one-button alert. The button listener is empty, so a click only dismisses the
     * dialog.
     */
    private static void MsgBox(Context act, String title, String msg) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(act);
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        }).show();
    }

    /**
     * Walks a chain of autostart screens, each a fallback for the one before. A SecurityException
     * from the first screen leads to the permission center main screen. Any other failure goes to
     * the editor hosted by settings, then the permissions editor activity, then the background
     * applications manager, then a bare OP_AUTO_START intent. From the second step on, a
     * SecurityException stops the chain with the manual-steps dialog.
     */
    public static void miuiBootStartup(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            // getPackageInfo throws NameNotFoundException when the named package is not installed.
            // That lands in the catch below and takes the non-security path.
            PackageInfo pInfo = XApp.getInstance().getPackageManager().getPackageInfo("com.veltefen.xuser", 0);
            localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            localIntent.putExtra("extra_pkgname", activity.getPackageName());
            localIntent.putExtra("extra_package_uid", pInfo.applicationInfo.uid);
            activity.startActivity(localIntent);
            Toast.makeText(activity, "    请将“体重管家”开关打开", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // A SecurityException means the component exists but refuses this caller, so another
            // entry in the same security app is tried before the generic fallbacks.
            if (e instanceof SecurityException) {
                try {
                    Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    PackageInfo pInfo = XApp.getInstance().getPackageManager().getPackageInfo("com.veltefen.xuser", 0);
                    localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.MainAcitivty");
                    localIntent.putExtra("extra_pkgname", activity.getPackageName());
                    localIntent.putExtra("extra_package_uid", pInfo.applicationInfo.uid);
                    activity.startActivity(localIntent);
                    Toast.makeText(activity, "请点击“自启动管理”，\n并允许体重管家自启动", Toast.LENGTH_LONG).show();
                    return;
                } catch (Exception e1) {
                    // A non-security failure here does not return. Control falls through to the
                    // settings-hosted editor below.
                    if (e1 instanceof SecurityException) {
                        MsgBox(activity, "提示", "    请打开手机的“安全中心”，\n“授权管理”，\n“自启动管理”，\n并允许体重管家自启动");
                        return;
                    }
                }
            }
            try {
                Intent localIntent = new Intent(Intent.ACTION_MAIN);
                PackageInfo pInfo = XApp.getInstance().getPackageManager().getPackageInfo("com.veltefen.xuser", 0);
                localIntent.setClassName("com.android.settings", "com.miui.securitycenter.permission.AppPermissionsEditor");
                localIntent.putExtra("extra_pkgname", activity.getPackageName());
                localIntent.putExtra("extra_package_uid", pInfo.applicationInfo.uid);
                activity.startActivity(localIntent);
                Toast.makeText(activity, "请打开“自动启动”开关", Toast.LENGTH_LONG).show();
                return;
            } catch (Exception e2) {
                // At this depth a SecurityException ends the chain with the dialog instead of
                // trying the remaining screens.
                if (e2 instanceof SecurityException) {
                    MsgBox(activity, "提示", "    请打开手机的“安全中心”，\n“授权管理”，\n“自启动管理”，\n并允许体重管家自启动");
                } else {
                    try {
                        // Unlike the earlier attempts, this intent carries no uid extra, so no
                        // package lookup can fail here.
                        Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                        localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                        localIntent.putExtra("extra_pkgname", activity.getPackageName());
                        activity.startActivity(localIntent);
                        Toast.makeText(activity, "请将“自启动”开关打开", Toast.LENGTH_LONG).show();
                    } catch (Exception e3) {
                        if (e3 instanceof SecurityException) {
                            MsgBox(activity, "提示", "    请打开手机的“安全中心”，\n“授权管理”，\n“自启动管理”，\n并允许体重管家自启动");
                        } else {
                            try {
                                Intent localIntent = new Intent(Intent.ACTION_MAIN);
                                localIntent.setClassName("com.android.settings", "com.miui.securitycenter.power.BackgroundApplicationsManager");
                                localIntent.putExtra("extra_pkgname", activity.getPackageName());
                                activity.startActivity(localIntent);
                                Toast.makeText(activity, "请将“自启动”开关打开", Toast.LENGTH_LONG).show();
                            } catch (Exception e4) {
                                if (e4 instanceof SecurityException) {
                                    MsgBox(activity, "提示", "    请打开手机的“安全中心”，\n“授权管理”，\n“自启动管理”，\n并允许体重管家自启动");
                                } else {
                                    // Last resort: an implicit intent with only an action and the
                                    // default category, so the system picks any matching handler.
                                    // A failure here is ignored silently, with no toast or dialog.
                                    Intent localIntent = new Intent();
                                    localIntent.setAction("miui.intent.action.OP_AUTO_START");
                                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    try {
                                        activity.startActivity(localIntent);
                                    } catch (Exception exx) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the platform's own app-details page for this app. It needs no vendor component and
     * shows no instruction toast.
     */
    public static void samsungAutoStartup(Activity activity) {
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            // Uri.fromParts("package", name, null) yields "package:<name>", which is the form the
            // details screen reads to pick the app.
            intent.setData(Uri.fromParts("package", XApp.getInstance().getPackageName(), null));
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static void openBootStartActivity(Activity activity) {
    }

    public static void htcAutoStartup(Activity activity) {
        // Opens the security settings screen through openSysActivity. The result is ignored.
        openSysActivity(activity, "com.android.settings", "com.android.settings.SecuritySettings", "");
    }

    /**
     * Opens the autostart management screen only if it resolves, and passes no extras. Unlike
     * miuiBootStartup, it has no fallbacks and shows no message.
     */
    public static void miuiAutoStart(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        try {
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            if (XApp.getInstance().getPackageManager().resolveActivity(intent, 0) != null) {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    public static void test(Activity activity) {
        // Opens the background applications manager through openSysActivity and ignores whether it
        // started.
        openSysActivity(activity, "com.android.settings", "com.miui.securitycenter.power.BackgroundApplicationsManager", "");
    }

    public static boolean openAppPermissionEditor(Activity activity) {
        // Opens the package installer's permission management screen. It returns false when that
        // screen does not resolve or launching throws.
        return openSysActivity(activity, "com.android.packageinstaller", "com.android.packageinstaller.permission.ui.ManagePermissionsActivity", "");
    }
}
