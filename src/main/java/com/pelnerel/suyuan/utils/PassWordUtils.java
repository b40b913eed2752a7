/*
 * Validation helpers for login, registration and password-reset forms, plus checks for
 * 18-character ID numbers, yyyyMMdd dates and a sorted-int binary search. The three form
 * validators test fields in a fixed order, stop at the first failure, show one short toast through
 * ToastUtils and return false. They share the mobile-number rule in RegexUtils and the 6 to 20
 * length range measured by strLength. isIdCard runs the regex format check before isCradLast,
 * which relies on that check.
 */
package com.pelnerel.suyuan.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import java.text.SimpleDateFormat;

public class PassWordUtils {

    /**
     * 获取输入框内容
     * @param et
     * @return
     */
    public static String getText(EditText et) {
        // Trimming means input of only spaces becomes empty and then fails the isEmpty checks in
        // the validators.
        return et.getText().toString().trim();
    }

    /**
     * 校验登录输入框
     * @param userName
     * @param userPassWord
     * @return
     */
    public static boolean isNamePwd(String userName, String userPassWord) {
        // TextUtils.isEmpty treats null and "" alike, so this is true only when both strings have
        // content.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userPassWord)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断字符串的长度
     * @param value
     * @return
     */
    public static int strLength(String value) {
        int valueLength = 0;
        // Matches exactly one character in the range U+4E00 to U+9FA5; every other character,
        // including other scripts and symbols, counts as 1. For example, "ab中" gives 1 + 1 + 2 =
        // 4.
        String chinese = "[\u4e00-\u9fa5]";
        /* 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1 */
        for (int i = 0; i < value.length(); i++) {
            /* 获取一个字符 */
            String temp = value.substring(i, i + 1);
            /* 判断是否为中文字符 */
            if (temp.matches(chinese)) {
                /* 中文字符长度为2 */
                valueLength += 2;
            } else {
                /* 其他字符长度为1 */
                valueLength += 1;
            }
        }
        return valueLength;
    }

    /**
     * 判断修改密码输入框的类型
     * @param mContext
     * @param phone
     * @param firstPassword
     * @param secondPassWord
     * @return
     */
    public static boolean validateRetrieve(Context mContext, String phone, String firstPassword, String secondPassWord) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShortMsg(mContext, "手机号不能为空");
            return false;
        } else {
            if (!RegexUtils.isMobileExact(phone)) {
                ToastUtils.showShortMsg(mContext,"手机号码有误");
                return false;
            } else {
                if (TextUtils.isEmpty(firstPassword)) {
                    ToastUtils.showShortMsg(mContext,"密码不能为空");
                    return false;
                } else {
                    // The length is the weighted strLength, not String.length(): "密码12" scores 2 +
                    // 2 + 1 + 1 = 6 and passes, although it has only 4 characters.
                    if (strLength(firstPassword) < 6 || strLength(firstPassword) > 20) {
                        ToastUtils.showShortMsg(mContext,"密码长度不合法");
                        return false;
                    } else {
                        if (TextUtils.isEmpty(secondPassWord)) {
                            ToastUtils.showShortMsg(mContext,"确认密码不能为空");
                            return false;
                        } else {
                            // This comparison runs only after both fields are known to be
                            // non-empty, and it is exact and case-sensitive.
                            if (!firstPassword.equals(secondPassWord)) {
                                ToastUtils.showShortMsg(mContext,"两次密码输入不一致");
                                return false;
                            } else {
                                return true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 用来判断注册时的输入框
     * @param mContext
     * @param phone
     * @param userCode
     * @param firstPassword
     * @param secondPassWord
     * @return
     */
    public static boolean validateRegister(Context mContext, String phone, String userCode, String firstPassword, String secondPassWord) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShortMsg(mContext, "手机号不能为空");
            return false;
        } else {
            if (!RegexUtils.isMobileExact(phone)) {
                ToastUtils.showShortMsg(mContext,"手机号码有误");
                return false;
            } else {
                // Same order as validateRetrieve, with the verification-code emptiness check
                // placed between the phone and password checks; only emptiness of the code is
                // checked here.
                if (TextUtils.isEmpty(userCode)) {
                    ToastUtils.showShortMsg(mContext,"验证码不能为空");
                    return false;
                } else {
                    if (TextUtils.isEmpty(firstPassword)) {
                        ToastUtils.showShortMsg(mContext,"密码不能为空");
                        return false;
                    } else {
                        if (strLength(firstPassword) < 6 || strLength(firstPassword) > 20) {
                            ToastUtils.showShortMsg(mContext,"密码长度不合法");
                            return false;
                        } else {
                            if (TextUtils.isEmpty(secondPassWord)) {
                                ToastUtils.showShortMsg(mContext,"确认密码不能为空");
                                return false;
                            } else {
                                if (!firstPassword.equals(secondPassWord)) {
                                    ToastUtils.showShortMsg(mContext,"两次密码输入不一致");
                                    return false;
                                } else {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     *用来判断登录时的输入框
     * @param mContext
     * @param phone
     * @param mPassWord
     * @return 用法Boolean isRight = PassWordUtils.validateLogin()
     */
    public static boolean validateLogin(Context mContext, String phone, String mPassWord) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShortMsg(mContext, "手机号不能为空");
            return false;
        } else {
            if (!RegexUtils.isMobileExact(phone)) {
                ToastUtils.showShortMsg(mContext,"手机号码有误");
                return false;
            } else {
                if (TextUtils.isEmpty(mPassWord)) {
                    ToastUtils.showShortMsg(mContext,"密码不能为空");
                    return false;
                } else {
                    // Login has no confirmation field, so a password that passes the 6 to 20
                    // length check is enough for true.
                    if (strLength(mPassWord) < 6 || strLength(mPassWord) > 20) {
                        ToastUtils.showShortMsg(mContext,"密码长度不合法");
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        }
    }

    public static boolean isIdCard(String idCard) {
        //判断格式
        if (!isIDCard(idCard)) {
            return false;
        }
        //校验最后一位的值
        else if (!isCradLast(idCard.toUpperCase())) {
            return false;
        }
        return true;
    }

    /**
     * 判断是否为真的ID
     * @param idCard
     * @return
     */
    public static boolean isIDCard(String idCard) {
        // matches() must cover the whole string, so the input is exactly 17 digits followed by a
        // digit or x/X.
        String regex = "^(\\d{17}[0-9xX])$";
        return idCard.matches(regex);
    }

    /**
     * 判断最后一位是否正确
     * @param idNumber 18位身份证号码
     * @return
     */
    public static boolean isCradLast(String idNumber) {
        //前17位的加权因子
        int[] wi={7 ,9 ,10 ,5 ,8 ,4 ,2 ,1, 6 ,3, 7 ,9 ,10, 5 ,8 ,4 ,2};
        //对应的校验码
        int[] vi = {1, 0, 10, 9 ,8, 7, 6, 5, 4, 3, 2};
        int sum = 0;
        int mod = 0;
        for (int z = 0; z < wi.length; z++) {
            // Multiplies each of the first 17 digits by its weight. Only 17 weights exist, so the
            // check character is never included in the sum.
            sum += wi[z] * (Integer.parseInt("" + idNumber.toCharArray()[z]));
        }
        // mod is always 0 to 10, and each value indexes one of the 11 entries of vi. For example,
        // a sum of 189 gives 189 % 11 = 2, and vi[2] = 10.
        mod = sum % 11;
        String strCheck = idNumber.substring(idNumber.length() - 1, idNumber.length());
        // An X check character stands for 10, so in the example above the number must end in X.
        String strLast = strCheck.equalsIgnoreCase("X") ? "10" : strCheck;
        int last = Integer.parseInt(strLast);
        if (vi[mod] == last) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 校验日期
     * @param date
     * @return 有效返回true;否则false
     */
    @SuppressLint("SimpleDateFormat")
    public static boolean isValidDate(String date) {
        boolean convertSuccess = true;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        try {
            // Non-lenient parsing rejects out-of-range fields such as month 13 or day 32, instead
            // of rolling them into the next month or year.
            format.setLenient(false);
            format.parse(date); //日期越界也会抛出异常
        } catch (Exception e) {
            convertSuccess = false;
        }
        return convertSuccess;
    }


    /**
     * 在有序数组中二分查找
     * @param srcArray
     * @param desValue
     * @return 找到时返回下标，否则返回-1
     */
    public static int binarySearch(int[] srcArray, int desValue) {
        int low = 0;
        // An empty array gives high = -1, the loop never runs, and the result is -1.
        int high = srcArray.length - 1;
        while (low <= high) {
            // The array must be in ascending order. For [1,3,5,7] and target 5, middle 1 holds 3 <
            // 5, so low becomes 2; middle 2 then matches and 2 is returned. With duplicates, any
            // matching index may be returned.
            int middle = (low + high) / 2;
            if (desValue == srcArray[middle]) {
                return middle;
            } else if (desValue < srcArray[middle]) {
                high = middle - 1;
            } else {
                low = middle + 1;
            }
        }
        return -1;
    }




    /**
     * The values are kept in ascending order, which meets the sorted-input rule of binarySearch.
     */
    private static int[] arr = {11,12,13,14,15,21,22,23,31,32,
            33,34,35,36,37,41,42,43,44,45,
            46,50,51,52,53,54,61,62,63,64,65,
            71,81,82,91};
}
