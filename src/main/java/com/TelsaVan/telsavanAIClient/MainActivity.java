package com.TelsaVan.telsavanAIClient;

import io.dcloud.uniapp.UniActivity;

/**
 * 应用入口，运行时的主 Activity
 */
public class MainActivity extends UniActivity {}
