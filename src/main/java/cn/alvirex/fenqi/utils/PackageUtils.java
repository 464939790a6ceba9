/*
 * Looks up the installed package's info for the fixed package name. When that lookup fails, it
 * builds a substitute from string resources.
 */
package cn.alvirex.fenqi.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.alvirex.fenqi.R;

public class PackageUtils {
    /**
     * 获取apk 信息类
     * @param mContext
     * @return 包信息
     */
    public static PackageInfo getPackageInfo(Context mContext) {
        PackageInfo pi = null;
        try {
            PackageManager pm = mContext.getPackageManager();
            pi = pm.getPackageInfo("cn.alvirex.fenqi", 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The fallback info sets only versionCode and packageName, and its other fields keep
            // their PackageInfo defaults. Integer.valueOf throws NumberFormatException if the
            // version_code resource is not numeric.
            pi = new PackageInfo();
            pi.versionCode = Integer.valueOf(mContext.getString(R.string.version_code));
            pi.packageName = mContext.getString(R.string.ymj_about_version);
        }
        return pi;
    }
}
