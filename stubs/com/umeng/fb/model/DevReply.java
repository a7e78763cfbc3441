// Stands in for the Umeng feedback SDK's developer reply (the stub server sends none).
package com.umeng.fb.model;

public class DevReply extends Reply {
}
