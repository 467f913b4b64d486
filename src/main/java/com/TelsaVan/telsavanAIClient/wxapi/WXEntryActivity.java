package com.TelsaVan.telsavanAIClient.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

/**
 * 原生登录授权回调
 */
public class WXEntryActivity extends AbsWXCallbackActivity {}
