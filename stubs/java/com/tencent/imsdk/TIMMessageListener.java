// Stand-in for the Tencent IM SDK (com.tencent.imsdk): the v4 message listener. This stand-in delivers
// messages through V2TIMAdvancedMsgListener only, so none of these is ever registered.
package com.tencent.imsdk;

public interface TIMMessageListener {
}
