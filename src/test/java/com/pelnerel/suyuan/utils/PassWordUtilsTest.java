/*
 * Checks the form validators of PassWordUtils and its ID card check, which return false and show a
 * toast on refusal. Each refusal case is built so that the rules checked before it pass and the
 * next one fails, and assertRefused matches that rule's toast text. Accepted inputs are checked by
 * the return value alone.
 */
package com.pelnerel.suyuan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The validation rules of the login, register and reset-password forms: first failure wins. */
@RunWith(RobolectricTestRunner.class)
public class PassWordUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads only the latest toast, so each refusal must be checked right after its own call.
     */
    private void assertRefused(boolean result, String message) {
        assertFalse(result);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginRulesInOrder() {
        assertRefused(PassWordUtils.validateLogin(context, "", ""), "手机号不能为空");
        assertRefused(PassWordUtils.validateLogin(context, "12345678901", ""), "手机号码有误");
        assertRefused(PassWordUtils.validateLogin(context, "13800138000", ""), "密码不能为空");
        // Five and twenty-one characters are both refused, while the four Chinese characters below
        // pass, so length is not a plain character count.
        assertRefused(PassWordUtils.validateLogin(context, "13800138000", "12345"), "密码长度不合法");
        assertRefused(PassWordUtils.validateLogin(context, "13800138000", "123456789012345678901"), "密码长度不合法");
        assertTrue(PassWordUtils.validateLogin(context, "13800138000", "密码密码"));
    }

    @Test
    public void registerRulesInOrder() {
        // A ten-digit number fails the phone format before the empty code is looked at.
        assertRefused(PassWordUtils.validateRegister(context, "1380013800", "", "", ""), "手机号码有误");
        assertRefused(PassWordUtils.validateRegister(context, "13800138000", "", "123456", "123456"), "验证码不能为空");
        assertRefused(PassWordUtils.validateRegister(context, "13800138000", "1234", "", ""), "密码不能为空");
        assertRefused(PassWordUtils.validateRegister(context, "13800138000", "1234", "123456", ""), "确认密码不能为空");
        assertRefused(PassWordUtils.validateRegister(context, "13800138000", "1234", "123456", "654321"), "两次密码输入不一致");
        assertTrue(PassWordUtils.validateRegister(context, "13800138000", "1234", "123456", "123456"));
    }

    @Test
    public void retrieveRulesInOrder() {
        assertRefused(PassWordUtils.validateRetrieve(context, "", "123", "456"), "手机号不能为空");
        // Two Chinese characters are refused here, while three pass in the last case.
        assertRefused(PassWordUtils.validateRetrieve(context, "13800138000", "中文", "中文"), "密码长度不合法");
        assertRefused(PassWordUtils.validateRetrieve(context, "13800138000", "abcdef", "abcdeg"), "两次密码输入不一致");
        assertTrue(PassWordUtils.validateRetrieve(context, "19912345678", "中文密", "中文密"));
    }

    @Test
    public void idCardNeedsEighteenCharactersAndItsCheckDigit() {
        // A lowercase x is accepted as the last character; changing it to 1 or to a bracket fails.
        assertTrue(PassWordUtils.isIdCard("11010519491231002x"));
        assertFalse(PassWordUtils.isIdCard("110105194912310021"));
        assertFalse(PassWordUtils.isIdCard("11010519491231002("));
    }
}
