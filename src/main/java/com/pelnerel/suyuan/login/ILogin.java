/*
 * Contract for starting login with a request code, checking login state and clearing it.
 */
package com.pelnerel.suyuan.login;

import android.content.Context;

public interface ILogin {

	void login(Context context, int reqCode);

	boolean isLogin(Context context);
	
	void clearLoginStatus(Context context);

}
