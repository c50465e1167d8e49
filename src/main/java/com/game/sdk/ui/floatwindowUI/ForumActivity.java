package com.game.sdk.ui.floatwindowUI;

/**
 * 论坛：the float menu's forum page, the same web window as ChargeWebActivity (extras "title" and
 * "url").
 */
public class ForumActivity extends ChargeWebActivity {
}
