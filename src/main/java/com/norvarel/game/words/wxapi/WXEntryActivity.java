/*
 * Reuses LoginWXEntryActivity unchanged by subclassing it with an empty body in this package.
 */
package com.norvarel.game.words.wxapi;

import com.norvarel.open.biz.login.activity.LoginWXEntryActivity;

public class WXEntryActivity extends LoginWXEntryActivity {
}
