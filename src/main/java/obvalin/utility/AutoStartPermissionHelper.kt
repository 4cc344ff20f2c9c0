/*
 * Opens a vendor settings screen where the user can let the app start on its own; the screen is
 * chosen by the lowercased Build.BRAND. getAutoStartPermission maps the brand to one opener. Each
 * opener returns silently unless isPackageInstalled finds the vendor package, then launches
 * explicit components through startComponent, which rethrows failures. The oppo and vivo openers
 * try three components in turn; the others try one. When the last attempt fails, a translated
 * error is shown and openAppSettings opens the app's system details page. No state is kept between
 * calls.
 */
package obvalin.utility

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import java.util.Locale
import obvalin.agent.sdk.R
import obvalin.appdata.Dependencies
import obvalin.appdata.Restring

/**
 * Use case
 * Call this at the place where you want to ask permission
 * AutoStartPermissionHelper.getInstance().getAutoStartPermission(context);
 */
class AutoStartPermissionHelper private constructor() {
    /**
     * Package and activity class names of the vendor screens that the openers launch by explicit
     * component.
     */
    private val miuiSecurityPackage = "com.miui.securitycenter"
    private val miuiAutostartActivity = "com.miui.permcenter.autostart.AutoStartManagementActivity"
    private val letvPackage = "com.letv.android.letvsafe"
    private val letvAutostartActivity = "com.letv.android.letvsafe.AutobootManageActivity"
    private val asusPackage = "com.asus.mobilemanager"
    private val asusPowerSaverActivity =
        "com.asus.mobilemanager.powersaver.PowerSaverSettings"
    private val huaweiPackage = "com.huawei.systemmanager"
    private val huaweiProtectActivity =
        "com.huawei.systemmanager.optimize.process.ProtectActivity"
    private val colorosPackage = "com.coloros.safecenter"
    private val oppoSafePackage = "com.oppo.safe"
    private val colorosStartupActivity =
        "com.coloros.safecenter.permission.startup.StartupAppListActivity"
    private val oppoStartupActivity =
        "com.oppo.safe.permission.startup.StartupAppListActivity"
    private val colorosStartupAppActivity =
        "com.coloros.safecenter.startupapp.StartupAppListActivity"
    private val iqooPackage = "com.iqoo.secure"
    private val vivoPermissionPackage = "com.vivo.permissionmanager"
    private val iqooWhiteListActivity =
        "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"
    private val vivoBgStartupActivity =
        "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"
    private val iqooBgStartupManager =
        "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"
    private val evenwellPackage = "com.evenwell.powersaving.g3"
    private val evenwellExceptionActivity =
        "com.evenwell.powersaving.g3.exception.PowerSaverExceptionActivity"
    /**
     * Brand strings are lowercase because they are compared with the lowercased Build.BRAND; a
     * brand added here must also be wired into both brand checks below.
     */
    private val xiaomiBrand = "xiaomi"
    private val letvBrand = "letv"
    private val asusBrand = "asus"
    private val honorBrand = "honor"
    private val oppoBrand = "oppo"
    private val vivoBrand = "vivo"
    private val nokiaBrand = "nokia"
    /**
     * Single-attempt pattern shared by the Letv, Asus, Huawei and Evenwell openers: does nothing
     * when the package is missing, otherwise a failed launch shows the error and falls back to app
     * settings.
     */
    private fun openMiuiAutostart(context: Context) {
        if (isPackageInstalled(context, miuiSecurityPackage)) {
            try {
                startComponent(context, miuiSecurityPackage, miuiAutostartActivity)
            } catch (e: Exception) {
                // This error path needs context to be an Activity, because it is cast for
                // Utils.showMessage.
                Utils.showMessage(context as Activity, Restring.getTranslatedString(context, R.string.some_error_occurred))
                openAppSettings(context)
                e.printStackTrace()
            }
        }
    }

    private fun openLetvAutoboot(context: Context) {
        if (isPackageInstalled(context, letvPackage)) {
            try {
                startComponent(context, letvPackage, letvAutostartActivity)
            } catch (e: Exception) {
                Utils.showMessage(context as Activity, Restring.getTranslatedString(context, R.string.some_error_occurred))
                openAppSettings(context)
                e.printStackTrace()
            }
        }
    }

    private fun openAsusPowerSaver(context: Context) {
        if (isPackageInstalled(context, asusPackage)) {
            try {
                startComponent(context, asusPackage, asusPowerSaverActivity)
            } catch (e: Exception) {
                Utils.showMessage(context as Activity, Restring.getTranslatedString(context, R.string.some_error_occurred))
                openAppSettings(context)
                e.printStackTrace()
            }
        }
    }

    /**
     * Reached for the brand "honor", which opens the Huawei system manager protect screen.
     */
    private fun openHuaweiProtect(context: Context) {
        if (isPackageInstalled(context, huaweiPackage)) {
            try {
                startComponent(context, huaweiPackage, huaweiProtectActivity)
            } catch (e: Exception) {
                Utils.showMessage(context as Activity, Restring.getTranslatedString(context, R.string.some_error_occurred))
                openAppSettings(context)
                e.printStackTrace()
            }
        }
    }

    /**
     * Runs if either the ColorOS or the Oppo package exists, but always starts with the ColorOS
     * startup list, then tries the Oppo safe list, then the ColorOS startupapp list. For example,
     * on a device with only com.oppo.safe, the first launch throws ActivityNotFoundException and
     * the second opens. The error message and the settings fallback appear only after all three
     * attempts fail.
     */
    private fun openOppoStartup(context: Context) {
        if (isPackageInstalled(context, colorosPackage) || isPackageInstalled(context, oppoSafePackage)) {
            try {
                startComponent(context, colorosPackage, colorosStartupActivity)
            } catch (e: Exception) {
                e.printStackTrace()
                try {
                    startComponent(context, oppoSafePackage, oppoStartupActivity)
                } catch (e1: Exception) {
                    e1.printStackTrace()
                    try {
                        startComponent(context, colorosPackage, colorosStartupAppActivity)
                    } catch (e2: Exception) {
                        Utils.showMessage(context as Activity, Restring.getTranslatedString(context, R.string.some_error_occurred))
                        openAppSettings(context)
                        e2.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Same three-step chain as the Oppo opener: the iQOO whitelist, then the vivo
     * background-startup manager, then the iQOO BgStartUpManager.
     */
    private fun openVivoBgStartup(context: Context) {
        if (isPackageInstalled(context, iqooPackage) || isPackageInstalled(context, vivoPermissionPackage)) {
            try {
                startComponent(context, iqooPackage, iqooWhiteListActivity)
            } catch (e: Exception) {
                e.printStackTrace()
                try {
                    startComponent(context, vivoPermissionPackage, vivoBgStartupActivity)
                } catch (e3: Exception) {
                    e3.printStackTrace()
                    try {
                        startComponent(context, iqooPackage, iqooBgStartupManager)
                    } catch (e2: Exception) {
                        Utils.showMessage(context as Activity, Restring.getTranslatedString(context, R.string.some_error_occurred))
                        openAppSettings(context)
                        e2.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Reached for the brand "nokia", which opens the Evenwell power-saver exception list.
     */
    private fun openEvenwellExceptions(context: Context) {
        if (isPackageInstalled(context, evenwellPackage)) {
            try {
                startComponent(context, evenwellPackage, evenwellExceptionActivity)
            } catch (e: Exception) {
                Utils.showMessage(context as Activity, Restring.getTranslatedString(context, R.string.some_error_occurred))
                openAppSettings(context)
                e.printStackTrace()
            }
        }
    }

    /**
     * Exact match on the lowercased brand: BRAND "Xiaomi" becomes "xiaomi" and opens the MIUI
     * autostart screen. Any brand outside the seven listed returns without doing anything.
     */
    fun getAutoStartPermission(context: Context) {
        val manufacturer = Build.BRAND.lowercase(Locale.getDefault())
        if (manufacturer == asusBrand) {
            openAsusPowerSaver(context)
        } else if (manufacturer == xiaomiBrand) {
            openMiuiAutostart(context)
        } else if (manufacturer == letvBrand) {
            openLetvAutoboot(context)
        } else if (manufacturer == honorBrand) {
            openHuaweiProtect(context)
        } else if (manufacturer == oppoBrand) {
            openOppoStartup(context)
        } else if (manufacturer == vivoBrand) {
            openVivoBgStartup(context)
        } else if (manufacturer == nokiaBrand) {
            openEvenwellExceptions(context)
        }
    }

    /**
     * Must list the same brands as getAutoStartPermission, so callers can check before offering the
     * screen.
     */
    fun isAutoStartPermissionAvailable(): Boolean {
        // A true result does not guarantee a screen opens, because every opener also needs its
        // vendor package to be installed.
        val manufacturer = Build.BRAND.lowercase(Locale.getDefault())
        return manufacturer == asusBrand || manufacturer == xiaomiBrand || manufacturer == letvBrand || manufacturer == honorBrand || manufacturer == oppoBrand || manufacturer == vivoBrand || manufacturer == nokiaBrand
    }

    /**
     * Fetches the full installed-application list with flags 0 and compares package names exactly.
     * Each call queries the package manager anew, so the Oppo and vivo checks may scan the list
     * twice.
     */
    private fun isPackageInstalled(context: Context, targetPackage: String): Boolean {
        val packages: List<ApplicationInfo> = context.packageManager.getInstalledApplications(0)
        for (packageInfo in packages) {
            if (packageInfo.packageName == targetPackage) return true
        }
        return false
    }

    /**
     * Opens the system app-details screen for the package taken from the agent data's provider
     * after removing ".provider". For example, "com.example.app.provider" becomes
     * "com.example.app". replace removes every occurrence of that text, not only a trailing one.
     */
    private fun openAppSettings(context: Context) {
        val intent = Intent()
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        val packageName = Dependencies.getAgentData(context).provider

        intent.data = Uri.fromParts("package", packageName.replace(".provider",""), null)
        context.startActivity(intent)
    }

    /**
     * Launches an explicit component with no extra intent flags. A failure, such as
     * ActivityNotFoundException for a missing activity, is printed and rethrown so the caller's
     * fallback chain can try the next component.
     */
    @Throws(Exception::class)
    private fun startComponent(context: Context, packageName: String, componentName: String) {
        try {
            val intent = Intent()
            intent.component = ComponentName(packageName, componentName)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }

    companion object {
        /**
         * Returns a new helper on each call; instances hold only constant strings, so any one
         * serves.
         */
        @JvmStatic
        fun getInstance(): AutoStartPermissionHelper {
            return AutoStartPermissionHelper()
        }
    }
}
