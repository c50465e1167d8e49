package com.zenvovel.YiJie;

/**
 * All behaviour comes from UnityPlayerNativeActivity; this class adds no members.
 */
public class UnityPlayerActivity extends UnityPlayerNativeActivity {}
