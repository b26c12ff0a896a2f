/*
 * Selects the build-specific configuration at startup from the Android package name the app is
 * installed under. startTypeApp first turns the printer message flag off and runs the base-class
 * startup. It then walks an if/else chain of exact package-name matches, and the matching branch
 * writes the shared static fields modeApp, Const.defPathDef and base64PublicKey. Because these
 * fields are static, the values last for the whole process. A package name that matches no branch,
 * like the manager package, leaves all three as they were before the call.
 */
package com.taldavik.accapp;

import android.support.v7.app.AppCompatActivity;

import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbprint.ArbPrinterBase;

/**
 * Конфигурация приложения
 */
public class TypeApp extends ArbDbTypeApp {
    /**
     * The context is used for the base startup and to read the package name. Each call repeats the
     * full selection. String.equals is exact and case-sensitive, so a package name that differs
     * only in case or by a suffix, such as a variant ending in .debug, matches no branch and
     * changes none of the mode, folder or key fields.
     */
    public static void startTypeApp(AppCompatActivity context) {

        // Turned off on every call so that only the HAWSBH branch below ends up with messages
        // shown. Because this runs before the chain, a repeated call under another package does
        // not keep an earlier true.
        ArbPrinterBase.isShowMes=false;
        // Runs before the package checks, so the matched branch makes its assignments after this
        // returns and overrides any value it gives the same static fields.
        ArbDbTypeApp.startTypeAppMain(context);

        // Branch selection depends only on this string, and each comparison calls equals on it as
        // the receiver. The chain is else-if, so at most one branch runs.
        String pack = context.getPackageName();
        // application for Account
        if (pack.equals("com.taldavik.account")) {
            // Mode value stored in the inherited static modeApp. Two packages map to Account (this
            // one and the accountting build) and two map to POS (the POS and HAWSBH builds), so
            // the mode alone does not identify the package.
            modeApp = ModeApp.Account;
            // Default folder path, written with doubled slashes as separators. Each branch uses a
            // different final folder, which keeps data of different builds apart even when they
            // share a mode.
            Const.defPathDef = "//GoldenAccount//Account & POS//";
            // Base64 text of the public key assigned to this build. Each key sits inside its
            // package's branch, so changing the key for one package only touches that branch.
            base64PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAk2U0+88fiwHh5r3wbkwRDaELuYstYMA9jEIj21k/PyWuGAXDmJ4V7Pj5zm+CC02keCm+hkaHnpiJ6AoNx8Q/4LDgAq965W5CfYJZyQe4RzzTQopJbhzRK1UytEXFgRdMKUDeMpJIiYZWsNCuiDwqlt3G1lIqqO7sXa9j+oQNn3i9Ys1CtlK8FRgXF2broF1ytpf5+rYbavgfkVe+P/c0kq7QpsZbHLe0UsyR0GXkqMr71GsjM38xPfVbL5KjtiP9PeCHAlAFIKPaNZlh80ZmnLSp1zc0B27bqve9QuCxDcL0DfwIB6ppWkPjYCm2XKobs9nkMjLlIAolxGR0YiMFRQIDAQAB";

        // application for Business
        } else if (pack.equals("com.taldavik.business")) {
            // The constant chosen here is Business1, and the admin package below selects Admin1.
            // Mode constants and package names do not line up one to one.
            modeApp = ModeApp.Business1;
            Const.defPathDef = "//GoldenAccount//Business//";
            base64PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsk+Fa89mDjwwMQHAKYYDzIBFktLmnLzggG+7R3xFAsfxhkW+Rh8rcHYzC+/8R5sm/PodpFY5F2nWRgsWahBaYfAj8OLzPh8fKCjRU8lULH5jK+Am8AKZwtZrMcA39vrHZcon4X5lLTh4fJD7UfxRhFM1CjMquGA256l2NihsJDnoOc8DQifpJr4o8NMP1bXY9txqXsjDgfeUwOjd2Vgh21uGfCDOfFu+1X+TbebCfrXZM19g9E/YfIbXTKvc9oUec9kBB4jVA5kcHyct7D/h8OPcplUJ7y2ZkSW1T2idCEyyLgg3udOTJGq9ai9QAHLGPIJjN7Q912BUotJZOOONJwIDAQAB";

        // application for Simplified
        } else if (pack.equals("com.taldavik.simplifiedacc")) {
            modeApp = ModeApp.Simplified;
            Const.defPathDef = "//GoldenAccount//Simplified//";
            base64PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiOwYNLZMStAKK3rsJpJpgCozMu24HgubA94UxTNCh7TgtmFXyC5w74PGADfVR1RE1pBzklX7PwyuRHqestdg9YeT2t0kAUy5Yt28jqQcL3fXFn1XcnbKjfNKK68Tk17HAKXgLxpvmhmhK1QH5VtrS8qqVUaJ226daKNv9goTbXoISTY2fykmvl3sDyk3u8k10XJKOoRusQZAjA0DTW1p8NkOdJYSWYAUJnRVxCiNrEMnsxmDwYGWfklyi7DMlGuj8FPjsdLr3tCHuQoTLzdHkYpmDG1iSEzCzb+0ngNXMKX8g1Oa/mZjgA1MCoe7toUhh3DGO8R4/QLr0ukF6TZA3wIDAQAB";

        // application for POS
        } else if (pack.equals("com.taldavik.pos")) {
            modeApp = ModeApp.POS;
            Const.defPathDef = "//GoldenAccount//POS//";
            base64PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiXGvOuYaYU8nl5PAlJI0StjuG+MNRF/WMWNCxZeRYek4GBXUarp/uwH7quKW6Ld9L6pnD5RZoZ7pIbUeLXR9HO5olJvyAk6NJMU7IpC4TnefL2Ia+PbcUoN/IeIhF8OnoVI03Z5KhpZs0iPKqT2z8QEVLoS7kgPVUNsh0VmTo4pwvgkakR11H87POq3eFmpZcKdIIWJ8AwzP9gH4FaF3OKiSx+Gm8lI1mOUaQ2Tan/SjIeklPTmV1MbZsMxGjeAUcuOGUiyA5hxUkBd96WxvnwosPs5joyJdY+RK3r7ImMXjqhfWM9LQACYckH3yqhg7KZnoOqG6rTX6m+lqsRY01wIDAQAB";

        // application for Waiter
        } else if (pack.equals("com.taldavik.waiter")) {
            modeApp = ModeApp.Waiter;
            Const.defPathDef = "//GoldenAccount//Waiter//";
            base64PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApVmHVwz1v5SkgNc8MMr09Nbot+UL3EwHwjnSCg5GBH15Dyi6f1MY8bI9YuLH2l6F0A17Uwaz/6SoAZfsNY7ssyfp6Y/+g27zDY/HaXFxIBZnWiIaQ0l5vV1fz6dV83bvOkAiaddjd6ggudQtcnZbvbFWUWMdTWaA6XadJ52laI56q5VAPl/sTgmouyNSQndpJzphvAP0bdyI2LKKDsB7QV4E1K1PQdgNqZVOO0DZaEqfOHywMVIuN2rMd5A1O/i8Z/mKmaQwCZDdUHpO49iybsc19RHJCow8xKDBCeVXNUlbyuncMrvMEDq/qXeEk7Z/c63gtyzJz0ixwCsKKZxh1wIDAQAB";

        // application for Admin
        } else if (pack.equals("com.taldavik.admin")) {
            // The admin package uses the Admin1 constant while its folder is plain Admin. The
            // folder and the mode are set independently in every branch.
            modeApp = ModeApp.Admin1;
            Const.defPathDef = "//GoldenAccount//Admin//";
            base64PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmDh6XUJ/xKQlcYuRBXAvDTZs7yYOgapBV5TXT2j0JPuvzXGVmq8XKrJwu2b8NtJJtCGjTv8mu50Rd0eo1njZQDbGYId6V4BuKcbTxcs4wBSaDQ4cqTvgEOWIqqcW4taeUaPTaX3kkU2bF4nM3KB+QT+kPJ7Q3NyljL6KhXUjjzabI6caHiLZvEqvL5Pia4vNUj23LDZo/k/GTjhfsHdXZ8YsSq6+XAQtmO7c68u9O1SDSoSkwxRwXgtcYNVBCVxiOKTV2HaoUa7OXP3hn4YaC4xj6Ruj9N/LlzRlDz6Xp5fzhiZvI00JOEnxkzBJkgpjnQlEuIPJ+Fq+CNYa6nlnrwIDAQAB";

        // application for Menu
        } else if (pack.equals("com.taldavik.menu")) {
            // The menu package selects the Catalogue mode and folder. Anything keyed on the mode
            // sees Catalogue, not a name taken from the package.
            modeApp = ModeApp.Catalogue;
            Const.defPathDef = "//GoldenAccount//Catalogue//";
            base64PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnn3DnNXnpgUU9U28yGem4cdwtCJkjZFVCLc+v8qVKc1nnfLR8McQsHwZxSxaAsPSJUbU/ps0ClmGt54e3Fi6795xB81QIVzEA5WPInqHWJVnNibFr5aU7tFMQ5pBbh1OERstcstZQpcP6InOtyZpXu0qDv9peF8i+wzK9up8LAB2z7vOGqCmmD9H/V1ZPGHbIEdkVZ56yWKksZtz3O+CeSmdbwRhvcJS1fUl4CDa5RpKyICk75s3DGLfw1wgi3rJebyuw33hN24cc1ZeigABQmBO2qzJXpWTJrg2su1sEl58/LMDdWgkrxuab0H5eBQbnnhySLfwR45mMBDMCPG+4wIDAQAB";

        // application for Distribution
        } else if (pack.equals("com.taldavik.distribution")) {
            modeApp = ModeApp.Distribution;
            Const.defPathDef = "//GoldenAccount//Distribution//";
            base64PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqgGKErb3Xs9Yy4xKonZu4EFawHSRQ+P9iCv/jSowcU+T0AuKlovPpFdsgVpCdzd50q87NEuOcPsXSijeQckPSwI7mMscvf+sHD9YxYgMt30Y5Q2nFjBZmfWWm8gCsuxGsAWqsB2jkdkK4qzfdmyhAQvcX/SQnn88USfHkhlvea7Iw34CY7zOHpwOhN3BStT83w1KWt4DB9qKceyICUHw9EzUykklr1fiwEh1zDgRDCdAXodXAuwBInjUxP3+EF8dCb6tsuFHoL8G6hUK9ALmW0jNAn+7sbKnMorUHKirhf0i1MnY6Zb1FlwqXlpcXFC8lDmMaTJH3yDwxMiWvy/HOQIDAQAB";

        // application for Human Resources
        } else if (pack.equals("com.taldavik.humanresources")) {
            modeApp = ModeApp.HR;
            Const.defPathDef = "//GoldenAccount//HR//";
            base64PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApiAjZi5EagI1ZgswBAk1ulzvQjK4etsdiFu7zJVH6g1z2llECcHjQbPLu28bX/1fJvFtpXXB8WaQP+dKJv4UR0hwbip7shXJGfDYv6dWc+d+vyiP57327HPvIecIZroakYKxiG6CgcCCWrJz+SGmW+94/Yl23BtuueWH60jWFnkkd/lP+M8g5hRquP99CjPybjXV0FjXz9jGKI1caJpKZmZDcXfu0FzLWpaRdcHK9QMokc3eE4FpkqNnoUyvjhqlbOAQCaufk+RjQhi2m728cGShhsEKFVwtW7rpr9LE7SHvb/erYLVuJ4VCJGOEyx+eNZmjD1h19/wU08jNk2+VUwIDAQAB";

        // application for Orders Screen
        } else if (pack.equals("com.taldavik.orders")) {
            // The orders-screen package selects ModeApp.Part, while its folder is named after the
            // orders screen.
            modeApp = ModeApp.Part;
            Const.defPathDef = "//GoldenAccount//Orders Screen//";
            base64PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjgpiqNzZow4O3cKwZZStmWfosB7843+9xBHnhC5cRXzSVOiALSJcXr5IK611+MqxnYBbqKRUziGf7Inu3mof8jl2RWcdH3r+px/2xuC3TSLfYTv5EVBKMFoA5PCm3gLfWnnAQBXCzVO0N8peDrJkKrQPbZXnKuuZ2BVzeRYPuBEfjLAeGyx+xbI5sX30AUMksg+o4xHTTvpkYypOCMQ6om3vBwCl4jzhkmNOEu9nFo42JaaANxfh0U7MnovX7hmYyk3CPPvC0spwF42eGaKNUnZBw+TlS+1cM62RcU8XABMn4z5tJAxcXgrYN6P4wmn59nsn14+F9wz3qhMpGaFL1QIDAQAB";

        // application for Display Screen
        } else if (pack.equals("com.taldavik.display")) {
            modeApp = ModeApp.Display;
            Const.defPathDef = "//GoldenAccount//Display Screen//";
            base64PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAil4hNCv2m1lNq+iBYMkqKRN5eyPfjk7RFnwiROq/Rj9Uy1Pybpj5oggvT1140tTRAXk4qUmo54QrrNXJQYkuw6c+v9IZIcR9zpC+FJCuN/ycq1dv9y8Ay1IYMZYbTTMi4hVe6VY9meiFc54OGwORzK4julNDpt8Jf21ao4SnRwGf+Klq+4/GsdrfV1ZnPhXuWYpy9XQ/6uxQCRytw0MVMWRogY1anulDLXOXIYHS5XR+ouzEUr+qteEP7wJk9kmcf+zIHCAeKW8ryUtfFXOzxswWdEY/laE+Af1olwLoEW2IbA1J4Cex6EyKwbra+41H5RMuNkQsqY1J3lb+/zvWxwIDAQAB";

        // application for Customer Screen
        } else if (pack.equals("com.taldavik.customer")) {
            modeApp = ModeApp.Customer;
            Const.defPathDef = "//GoldenAccount//Customer Screen//";
            base64PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAid3RhNk1r7Y/cVp+YIqUyTczBZGEVz+SZeBU4kRNF/WMmP7+Xz0PQTQxwf87MObAjsjuTVNYrPRGM6D4k5KXwT8Ddulys6NLjHnSHUoQ5pvjRmOZWr/L3DorY0d+cqqmOhCFmqCLLOohamUHlcmLWqmoMp8NVAhJm6B54J4Ko+JpXSw1VIkKZKjfWvByrV31asFkLw48EqPxU/0m/R+VttSIlB4LjHKsxSzDUli2i77pAcvwR6gcFSUkKL2Kv7O+JpCq0JI91uuibOFMz7+123ozRp0fVbSNq5299CIO+tpyN9u00bw8Z4xdabxj4R+lKs0D8Vofh6Pjzh87xNs6CwIDAQAB";

        // application for Pocket money
        } else if (pack.equals("com.taldavik.pocketmoney")) {
            modeApp = ModeApp.Pocket;
            Const.defPathDef = "//GoldenAccount//Pocket money//";
            base64PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnZqOtgrAgxYzmI9ywBj44DnVCPzYUiAZUZXZrDSCBhaWXcbcmHl3cPU30i9qD4bFv8huqlD1FMNn9/8hoQ95bVBGPPuQP8E6RW69IQZs7Uo45GhjUq4fpLMcRHZgiSuM2PjFy5c+o5NA1Y3pUADYk5Uch1sc6mtujH0l8oalkb9HwXxJSRh1wDLPv60c+H4TzmOzV+1Qy3/GtWTWeMtqrgZIa30AAQYy6coSXcCjtf4crMSS+38q/uY5AaosujFOsesRWHzJWimPmOoj5t9z155ayANncvT4Vg16mtEQbyQ7LdxGtS4bh7WUUPs8ih7BtQjqZBGRVkfm0XSrwhuOQwIDAQAB";

        // application for EMR
        } else if (pack.equals("com.taldavik.emc")) {
            // The package suffix here is emc, while the mode and folder are EMR. The equals test
            // needs the package spelling exactly as written.
            modeApp = ModeApp.EMR;
            Const.defPathDef = "//GoldenAccount//EMR//";
            base64PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlA+4aW5F8Ctg5Yq2FqRukiz4TAL9wHP3Ypi9rYQuTVGm3K+0y9V53x+OM0rgQ0m28oa4rL2+SitUvWkrckW4W7EvQ0cNuOQaEVH+1z8PVuTtMut66BpbjZLKEjWHQ4kB7fOXvRuLJ1l/E4OXUStX9+J2uNxltlta4XSAwn1JZPh6m0ncH2u6emZ9sXiSY4e+fldOQuy9x8cicf2nuiGVCDwsgB0wDIC8OPAezXCyk7J2vUNP56/IN7iYDRuQWb7u/AyKOL/0qtHV4bvOnyKV52krGzXu8Bv2zH2KoT0a44V6+eW+DUurVuUZL7+3eVR75PNh+DdEsLI+JAoQsotr8QIDAQAB";

        // application for Accountting
        } else if (pack.equals("com.taldavik.accountting")) {
            // Shares ModeApp.Account with com.taldavik.account but uses its own folder, so the
            // two keep separate files.
            modeApp = ModeApp.Account;
            Const.defPathDef = "//GoldenAccount//Accountting//";
            base64PublicKey = "";

        // application for HAWSBH
        } else if (pack.equals("com.taldavik.hawsbh")) {
            // This is the only branch that turns printer messages back on after the reset at the
            // top of the method.
            ArbPrinterBase.isShowMes=true;
            // No other branch writes this inherited flag. Under every other package it keeps
            // whatever value it had before this call.
            isHAWSBH=true;
            // Runs in POS mode like the POS package. Code that must tell the two apart has to
            // check isHAWSBH rather than modeApp, and the two builds still keep separate folders.
            modeApp = ModeApp.POS;
            Const.defPathDef = "//GoldenAccount//HAWSBH//";
            base64PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiXGvOuYaYU8nl5PAlJI0StjuG+MNRF/WMWNCxZeRYek4GBXUarp/uwH7quKW6Ld9L6pnD5RZoZ7pIbUeLXR9HO5olJvyAk6NJMU7IpC4TnefL2Ia+PbcUoN/IeIhF8OnoVI03Z5KhpZs0iPKqT2z8QEVLoS7kgPVUNsh0VmTo4pwvgkakR11H87POq3eFmpZcKdIIWJ8AwzP9gH4FaF3OKiSx+Gm8lI1mOUaQ2Tan/SjIeklPTmV1MbZsMxGjeAUcuOGUiyA5hxUkBd96WxvnwosPs5joyJdY+RK3r7ImMXjqhfWM9LQACYckH3yqhg7KZnoOqG6rTX6m+lqsRY01wIDAQAB";

        // application for Manager: nothing to configure
        } else if (pack.equals("com.taldavik.manager")) {
        }
    }
}
