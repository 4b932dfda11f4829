/*
 * Adds nothing to its base class; all of its behavior comes from WXEntryActivityBase.
 */
package com.solteto.xlddz.djyhf.baidu.wxapi;

import org.cocos2dx.plugins.WXEntryActivityBase;

public class WXEntryActivity extends WXEntryActivityBase {
}
