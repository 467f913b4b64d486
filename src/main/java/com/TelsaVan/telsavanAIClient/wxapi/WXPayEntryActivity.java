package com.TelsaVan.telsavanAIClient.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

/**
 * 微信原生支付
 */
public class WXPayEntryActivity extends AbsWXPayCallbackActivity {}
